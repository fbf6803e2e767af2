/*
 * Reads one notification row's hour and the shared minutes from preferences, shows them in a
 * TimePicker, and writes both back when Done is tapped. The picker's 12- or 24-hour mode follows
 * the app's time-format setting. Leaving without Done keeps the stored values and returns no OK
 * result.
 */
package com.ralretra.forecastpro.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TimePicker;

import com.ralretra.forecastpro.R;
import com.ralretra.forecastpro.database.PreferenceHelper;

/**
 * Picks the time of one daily notification (extra key_time_type_notify: 0 morning, 1 afternoon,
 * 2 night). The hour is kept per row, the minutes are shared by all three.
 */
public class TimePickerActivity extends AppCompatActivity {

    /**
     * Indexed by the intent's type, so only 0 to 2 are valid; both arrays must keep the same
     * order.
     */
    private static final String[] HOUR_KEYS = {"key_notiff_hour_morning", "key_notiff_hour_afternoon", "key_notiff_hour_night"};
    private static final int[] DEFAULT_HOURS = {6, 12, 18};

    private TimePicker timePicker;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_picker);
        type = getIntent().getIntExtra("key_time_type_notify", 0);

        timePicker = findViewById(R.id.time_picker_notify);
        // The setting is a string: only "true" (any case) gives a 12-hour view, and a missing
        // value gives 24 hours.
        timePicker.setIs24HourView(!Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this)));
        timePicker.setCurrentHour(PreferenceHelper.getIntSPR(HOUR_KEYS[type], this, DEFAULT_HOURS[type]));
        timePicker.setCurrentMinute(PreferenceHelper.getIntSPR("key_notiff_minutes", this, 0));

        findViewById(R.id.btn_done_time_picker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving the minutes changes all three notification times at once.
                PreferenceHelper.saveIntSPR(HOUR_KEYS[type], timePicker.getCurrentHour(), TimePickerActivity.this);
                PreferenceHelper.saveIntSPR("key_notiff_minutes", timePicker.getCurrentMinute(), TimePickerActivity.this);
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
