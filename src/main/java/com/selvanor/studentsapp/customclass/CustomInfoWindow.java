package com.selvanor.studentsapp.customclass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.selvanor.studentsapp.R;
import com.selvanor.studentsapp.model.BusStops;

/**
 * The info window of the map's markers: the name held by the marker's BusStops tag and, for a
 * stop with an arrival time, that time.
 */
public class CustomInfoWindow implements GoogleMap.InfoWindowAdapter {
    private final Context context;

    public CustomInfoWindow(Context context) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // The default frame is kept; only the contents are custom.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_info_window, null);
        TextView stopNameTv = view.findViewById(R.id.stopNameTv);
        TextView stopArrivalTimeTv = view.findViewById(R.id.stopArrivalTimeTv);

        BusStops busStops = (BusStops) marker.getTag();
        stopNameTv.setText(busStops.getBusStopName());
        String arrivalTime = busStops.getArrivalTime();
        if (arrivalTime != null && !arrivalTime.isEmpty()) {
            stopArrivalTimeTv.setText(context.getString(R.string.arrival_time, arrivalTime));
        } else {
            stopArrivalTimeTv.setVisibility(View.GONE);
        }
        return view;
    }
}
