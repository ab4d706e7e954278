/*
 * Fills the detail screen once, in onCreate, from strings that were saved in preferences earlier;
 * values are not reread while the screen stays open. Each text view gets a format resource with
 * the stored value put in, and the timings and stop list are reformatted for display.
 */
package com.selvanor.studentsapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.selvanor.studentsapp.R;
import com.selvanor.studentsapp.util.AppConstants;
import com.selvanor.studentsapp.util.PreferencesManager;

/**
 * Shows the bus details that the tracking screen stored in preferences: bus name and number,
 * driver, route, source and destination, departure timings and the stop list.
 */
public class BusDetailActivity extends AppCompatActivity {
    PreferencesManager preferencesManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_detail);
        preferencesManager = new PreferencesManager(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar's navigation icon behaves like the system Back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // showValue does the lookup and the formatting in one call; for example, the stored bus
        // name becomes the single argument of the detail_bus_name format.
        showValue(R.id.busNameTv, R.string.detail_bus_name, AppConstants.PREF_USER_BUS_NAME);
        showValue(R.id.busNumberTv, R.string.detail_bus_number, AppConstants.PREF_USER_BUS_NUMBER);
        showValue(R.id.driverNameTv, R.string.detail_driver_name, AppConstants.PREF_DRIVER_NAME);
        showValue(R.id.routeNameTv, R.string.detail_route_name, AppConstants.PREF_USER_ROUTE_NAME);
        ((TextView) findViewById(R.id.sourceDestinationTv)).setText(getString(R.string.detail_source_destination,
                preferencesManager.getStringValue(AppConstants.PREF_BUS_SOURCE),
                preferencesManager.getStringValue(AppConstants.PREF_BUS_DESTINATION)));
        // Timings are stored joined by "," and stops joined by "%".
        ((TextView) findViewById(R.id.timingsTv)).setText(getString(R.string.detail_timings,
                preferencesManager.getStringValue(AppConstants.PREF_BUS_TIMINGS).replace(",", ", ")));
        ((TextView) findViewById(R.id.busStopsTv)).setText(
                preferencesManager.getStringValue(AppConstants.PREF_BUS_STOPS_LIST).replace("%", "\n"));
    }

    /**
     * The view's text is the format resource with the value stored under key as its only argument,
     * and that value is used exactly as getStringValue returns it.
     */
    private void showValue(int viewId, int formatId, String key) {
        ((TextView) findViewById(viewId)).setText(getString(formatId, preferencesManager.getStringValue(key)));
    }
}
