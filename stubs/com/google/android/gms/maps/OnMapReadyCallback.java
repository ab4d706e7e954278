// Stand-in for the map renderer: a plain callback type, nothing is drawn.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
