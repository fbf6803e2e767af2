/*
 * Decides on each broadcast whether to restart the LockScreen service or stop it. When phone-state
 * permission is held, it first updates the ringing and inCall flags from the telephony call state.
 * It starts LockScreen only for a screen-on or boot-completed action while the network is up, no
 * call is ringing or active, and the KEY_LOCK_SCREEN setting is on. In every other case it calls
 * WeatherUtils.stopLockScreen.
 */
package com.ralretra.forecastpro.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.utility.DebugLog;
import com.ralretra.forecastpro.database.PreferenceHelper;
import com.ralretra.forecastpro.utils.PermissionHelper;
import com.ralretra.forecastpro.utils.WeatherUtils;

public class ReceiverLockScreen extends BroadcastReceiver {

    /**
     * Without phone-state permission these are not updated and keep their previous values, which
     * are false on a new instance.
     */
    public volatile boolean ringing = false;
    public volatile boolean inCall = false;

    @Override
    public void onReceive(Context context, Intent mIntent) {
        String intentAction = mIntent.getAction();

        if (PermissionHelper.getInstance().hasPhoneStatePermission(context)) {
            TelephonyManager telephony = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Ringing sets only ringing, off-hook sets inCall and clears ringing, and idle clears
            // both.
            switch (telephony.getCallState()) {
                case TelephonyManager.CALL_STATE_RINGING: {
                    // telephony ringing
                    ringing = true;
                    DebugLog.loge("CALL_STATE_RINGING");
                    break;
                }
                case TelephonyManager.CALL_STATE_OFFHOOK: {
                    // telephony In Call
                    inCall = true;
                    ringing = false;
                    DebugLog.loge("CALL_STATE_OFFHOOK");
                    break;
                }
                case TelephonyManager.CALL_STATE_IDLE: {
                    // telephony is not In Call. Probably idle.
                    DebugLog.loge("CALL_STATE_IDLE");
                    ringing = false;
                    inCall = false;
                    break;
                }
                default:
                    break;
            }
        }

        // All four conditions are required; a screen-on broadcast during a call therefore stops
        // the lock screen instead of starting it.
        if (WeatherUtils.isNetworkConnected(context)
                && (intentAction.equals(Intent.ACTION_SCREEN_ON)
                || intentAction.equals(Intent.ACTION_BOOT_COMPLETED))
                && !inCall && !ringing
                && PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
            try {
                Intent serviceIntent = new Intent(context, LockScreen.class);
                // Stopping first means a running instance is destroyed and the start below creates
                // a new one.
                context.stopService(serviceIntent);
                serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startService(serviceIntent);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        } else {
            WeatherUtils.stopLockScreen(context);
        }

    }

}
