package com.ralretra.forecastpro.models.address;

import java.util.List;

/** One part of an address, e.g. long_name "France" with types ["country", "political"]. */
public class Components {
    public String long_name;
    public List<String> types;
}
