/*
 * A common activity base that creates a loading dialog and registers the activity with
 * TemperatureUnit and DistanceUnit in onCreate. onDestroy dismisses the dialogs and unregisters
 * from both, so the register and unregister calls must stay paired. It also hides the soft
 * keyboard when a touch ends outside a focused EditText, and passes onActivityResult to every
 * non-null fragment. BaseView instances created with this activity call onAttached, and the
 * weather callbacks are empty defaults.
 */
package com.ralretra.forecastpro.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralretra.forecastpro.utils.WeatherUtils;
import com.ralretra.forecastpro.weather.units.DistanceUnit;
import com.ralretra.forecastpro.weather.units.DistanceUnitListener;
import com.ralretra.forecastpro.weather.units.TemperatureUnit;
import com.ralretra.forecastpro.weather.units.TemperatureUnitListener;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements ActivityView,
        TemperatureUnitListener,
        DistanceUnitListener {

    private ProgressDialog progressDialog;

    private MaterialDialog loadingDialog;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is read before the touch is dispatched, so the check applies only when an EditText
        // already had focus at the start of the touch.
        final View view = getCurrentFocus();
        final boolean returnVal = super.dispatchTouchEvent(ev);
        if (view instanceof EditText) {

            View w = getCurrentFocus();
            final int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen point into the focused view's parent coordinates. For
            // example, raw x 500, screen x 100 and left 40 give x 440, which lies outside a view
            // whose right edge is 300.
            final float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            final float y = ev.getRawY() + w.getTop() - scrcoords[1];
            // Acts only on ACTION_UP and only when the point lies outside the view's bounds, so a
            // tap inside the field keeps the keyboard open.
            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w
                    .getBottom())) {

                try {

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Any exception here is caught and ignored, and the dispatch result computed
                    // above is still returned.
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                            .getWindowToken(), 0);
                } catch (final Exception e) {
                }
            }
        }
        return returnVal;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createDialog();

        TemperatureUnit.register(this);
        DistanceUnit.register(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Fragments receive the result before super does, and null entries in the fragment list
        // are skipped.
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> list = fragmentManager.getFragments();
        for (Fragment fragment : list) {
            if (fragment == null)
                continue;
            fragment.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void createDialog() {
        // Created once in onCreate and dismissed in onDestroy.
        loadingDialog = WeatherUtils.createOkDialog(this);
    }

    public void onAttached() {
        // Called by each BaseView created with this activity as its context.
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    public void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // Errors from dismiss are swallowed so the teardown in onDestroy carries on.
            try {
                loadingDialog.dismiss();

            } catch (Exception e) {

            }
        }
    }

    public Context asContext() {
        // Returns the activity itself for callers that only need a Context.
        return BaseActivity.this;
    }

    @Override
    public void onDistanceUnitChanged() {

    }

    @Override
    public void onTemperatureUnitChanged() {

    }

    @Override
    protected void onDestroy() {
        // The dialogs are dismissed before their references are cleared, and the unit
        // registrations are removed before super.onDestroy.
        hideProgress();
        dismissDialog();

        loadingDialog = null;
        progressDialog = null;

        TemperatureUnit.unregister(this);
        DistanceUnit.unregister(this);
        super.onDestroy();
    }
}
