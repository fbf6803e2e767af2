/*
 * Serves as a base for the weather screens: it supplies empty network, error and unit-change
 * callbacks for subclasses to override, and reads the display preferences they need. In onCreate
 * it registers itself with the temperature, distance and time-format notifiers. onDestroy removes
 * those same three registrations before calling the superclass, so each registration is paired
 * with one removal over the fragment's life.
 */
package com.ralretra.forecastpro.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralretra.forecastpro.MainActivity;
import com.ralretra.forecastpro.activities.BaseActivity;
import com.ralretra.forecastpro.database.PreferenceHelper;
import com.ralretra.forecastpro.network.RequestType;
import com.ralretra.forecastpro.network.ResultListener;
import com.ralretra.forecastpro.weather.WeatherManager;
import com.ralretra.forecastpro.weather.units.DistanceUnit;
import com.ralretra.forecastpro.weather.units.DistanceUnitListener;
import com.ralretra.forecastpro.weather.units.TemperatureUnit;
import com.ralretra.forecastpro.weather.units.TemperatureUnitListener;
import com.ralretra.forecastpro.weather.units.TimeFormat;
import com.ralretra.forecastpro.weather.units.TimeFormatListener;

public class BaseWeatherFragment extends Fragment implements Response.ErrorListener, ResultListener, TemperatureUnitListener,DistanceUnitListener,TimeFormatListener {
    /**
     * Taken once, when the fragment is constructed, from MainActivity's static instance rather
     * than from the activity the fragment is later attached to.
     */
    public MainActivity mainActivity = MainActivity.getInstance();
    private WeatherManager weatherManager;

    public BaseWeatherFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onTimeFormatChanged() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.weatherManager = new WeatherManager(this);
        TemperatureUnit.register(this);
        DistanceUnit.register(this);
        TimeFormat.register(this);
    }

    @Override
    public void onDestroy() {
        TemperatureUnit.unregister(this);
        DistanceUnit.unregister(this);
        TimeFormat.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String extra) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }

    @Override
    public void onError(RequestType requestType, int errorType, String errMessage) {
    }

    @Override
    public Context getContext() {
        return BaseActivity.getCurrent();
    }

    @Override
    public void onTemperatureUnitChanged() {
    }

    @Override
    public void onDistanceUnitChanged() {
    }

    /**
     * Each flag is stored as a string, and Boolean.parseBoolean gives true only for "true" in any
     * letter case. A null or any other text therefore reads as false.
     */
    public boolean isTimeFormat12H() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this.getContext()));
    }

    public boolean isFahrenheit() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this.getContext()));
    }

    public boolean isKmDistance() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", this.getContext()));
    }

    public void showToast(String mgs) {
        Toast.makeText(MainActivity.getInstance(), "" + mgs, Toast.LENGTH_LONG).show();
    }


}
