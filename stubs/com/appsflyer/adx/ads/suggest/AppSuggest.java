// Stand-in for the in-house cross-promotion model com.appsflyer.adx.ads.suggest.AppSuggest: a suggested app.
package com.appsflyer.adx.ads.suggest;

import java.io.Serializable;

public class AppSuggest implements Serializable {
    private final String packageName;

    public AppSuggest(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
