package com.ralretra.forecastpro.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.ralretra.forecastpro.utils.WeatherUtils;

/**
 * Keeps a ReceiverLockScreen registered for screen-on, which only a receiver registered in code
 * can hear. The lock screen itself is the LockScreen service.
 */
public class ServiceLockScreen extends Service {

    private ReceiverLockScreen receiver;

    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new ReceiverLockScreen();
        registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        WeatherUtils.stopLockScreen(this);
        super.onDestroy();
    }
}
