/*
 * Display calls RadarPresenter makes on its screen, combined with the layer-choice callback, the
 * MVP view base and drawer navigation, so one activity implements them all.
 */
package com.ralretra.forecastpro.activities.radar;

import com.ralretra.forecastpro.base.MvpView;
import com.ralretra.forecastpro.fragments.RadarDrawerFragment;
import com.ralretra.forecastpro.models.AppSettings;
import com.ralretra.forecastpro.models.location.Address;

public interface RadarView extends RadarTypeListener, MvpView, RadarDrawerFragment.NavigationListener {

    void showAddress(Address address);

    void showRadarUrl(String url);

    void showSettings(AppSettings settings);

    void setNavigationButtonsVisible(boolean visible);
}
