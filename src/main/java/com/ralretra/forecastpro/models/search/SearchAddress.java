package com.ralretra.forecastpro.models.search;

import java.util.List;

/** The places one search text found; key is the text without diacritics. */
public class SearchAddress {
    public String key;
    public List<SearchAddressEntity> results;
}
