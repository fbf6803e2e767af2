/*
 * Hides the soft keyboard when a touch ends outside the focused text field, and passes activity
 * results on to the attached fragments. A static field holds the instance whose onCreate or
 * onResume ran last, and getCurrent reads it. The back key goes through finishOnce, which uses a
 * flag so that finish runs at most once until onStop clears the flag. The request and Volley error
 * callbacks are empty, so subclasses override only the ones they need.
 */
package com.ralretra.forecastpro.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralretra.forecastpro.network.RequestType;
import com.ralretra.forecastpro.network.ResultListener;

public class BaseActivity extends AppCompatActivity implements Response.ErrorListener, ResultListener {
    /**
     * Nothing in this class clears this field, so getCurrent can still return an activity that has
     * already finished.
     */
    private static BaseActivity currentActivity;
    private boolean finishRequested = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is read before dispatch, so the keyboard check runs only when an EditText was
        // focused as the touch arrived.
        View view = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);

        // hide the keyboard when touching outside the focused text field
        if (view instanceof EditText) {
            // Focus is read again after dispatch, because the touch may have moved or cleared it.
            view = getCurrentFocus();
            if (view == null) return ret;
            int scrcoords[] = new int[2];
            view.getLocationOnScreen(scrcoords);
            // The raw screen point is moved into the parent's coordinates so it can be compared
            // with getLeft and getRight. For example, raw x 300 with left 20 and screen x 50 gives
            // 300 + 20 - 50 = 270.
            float x = ev.getRawX() + view.getLeft() - scrcoords[0];
            float y = ev.getRawY() + view.getTop() - scrcoords[1];

            // The keyboard is hidden only when a finger lifts outside the focused field. Failures
            // of the hiding call are swallowed.
            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < view.getLeft() || x >= view.getRight()
                    || y < view.getTop() || y > view.getBottom())) {

                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                }
            }
        }
        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        currentActivity = this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Null fragment entries are skipped, and any exception while forwarding is swallowed
            // so that super still runs.
            for (Fragment fm : getSupportFragmentManager().getFragments()) {
                if (fm != null) {
                    fm.onActivityResult(requestCode, resultCode, data);
                }
            }
        } catch (Exception e) {
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onError(RequestType requestType, int errorCode, String errorMessage) {

    }

    @Override
    public void onSuccess(RequestType requestType, String response, String extra) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;
    }

    @Override
    protected void onStop() {
        super.onStop();
        finishRequested = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean superValue;
        if (KeyEvent.KEYCODE_BACK != keyCode) {
            superValue = super.onKeyDown(keyCode, event);
        } else {
            // Back does not reach super here, so repeated presses before onStop call finish only
            // once.
            finishOnce();
            superValue = false;
        }
        return superValue;
    }

    public Context getActivityContext() {
        return this;
    }

    public static BaseActivity getCurrent() {
        return currentActivity;
    }

    /**
     * Synchronized together with the flag check, so concurrent callers still produce a single
     * finish call.
     */
    protected synchronized void finishOnce() {
        if (!finishRequested) {
            finishRequested = true;
            super.finish();
        }

    }
}
