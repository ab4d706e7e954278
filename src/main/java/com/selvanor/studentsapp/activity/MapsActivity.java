/*
 * Shows a student's assigned bus live on a map, and runs the navigation drawer, the
 * request-to-wait bell and the SOS menu around it. onResume checks the location permission; a
 * grant loads the map, and onMapReady then either opens a route picker or attaches a persistent
 * Firebase listener to the bus's tracking node. Each snapshot is copied into PreferencesManager,
 * which acts as the shared state later read by the bell, SOS, marker and menu code. While the bus
 * drives, the first snapshots load the stop list before updateUI draws the path, markers and
 * next-stop text; once stops and arrival times are in place, later snapshots go straight to
 * updateUI. The listener is removed in onPause and onDestroy and attached again through the
 * permission path on every resume.
 */
package com.selvanor.studentsapp.activity;

import android.Manifest;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selvanor.studentsapp.MyApplication;
import com.selvanor.studentsapp.R;
import com.selvanor.studentsapp.customclass.BadgeDrawerToggle;
import com.selvanor.studentsapp.customclass.CustomInfoWindow;
import com.selvanor.studentsapp.customclass.LatLngInterpolator;
import com.selvanor.studentsapp.customclass.MarkerAnimation;
import com.selvanor.studentsapp.database.DBHelper;
import com.selvanor.studentsapp.fragment.SelectRouteFragment;
import com.selvanor.studentsapp.model.BusStops;
import com.selvanor.studentsapp.model.LiveBusDetail;
import com.selvanor.studentsapp.model.Route;
import com.selvanor.studentsapp.model.UserSosData;
import com.selvanor.studentsapp.receiver.ConnectivityReceiver;
import com.selvanor.studentsapp.util.AppConstants;
import com.selvanor.studentsapp.util.AppUtility;
import com.selvanor.studentsapp.util.PreferencesManager;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity itself receives the map-ready, map-click, drawer-item and connectivity callbacks,
 * so it passes itself as the listener to each of those sources.
 */
public class MapsActivity extends AppCompatActivity
        implements OnMapReadyCallback,GoogleMap.OnMapClickListener, NavigationView.OnNavigationItemSelectedListener, ConnectivityReceiver.ConnectivityReceiverListener {
    /**
     * Request code checked in onRequestPermissionsResult. Only the Grant button of the rationale
     * dialog there requests with it, because the main permission request goes through Dexter.
     */
    private static final int LOCATION_PERMISSION_CONSTANT = 103;
    /**
     * Set in onMapReady and used by every method here that draws, moves the camera or clears the
     * map.
     */
    private GoogleMap mMap;
    /**
     * marker is the bus; originMarker and destinationMarker are the two terminal stops. A non-null
     * marker makes updateUI animate the existing bus marker instead of building the map again.
     */
    private Marker originMarker,destinationMarker,marker;
    private CardView refreshCardView,stopInfoCardView;
    private TextView nextStopLabelTv,nextStopTv,arrivalTimeTv,busNameTv,busNumberTv,notificationTv,privacyTv,termsTv,notificationTimeTv,delayTimeTv;
    NavigationView navigationView;
    BadgeDrawerToggle badgeDrawerToggle;
    TextView notificationActionCount,titleTv;
    /**
     * Reference to the live tracking node and its listener, kept as fields so that onPause,
     * onDestroy and the refresh card detach exactly the listener that checkBusUpdates attached.
     */
    DatabaseReference checkUpdateReference;
    ValueEventListener checkUpdateValueEventListener;
    /**
     * Stops of the current trip, read by position using the next-stop order id from the tracking
     * data, so position i must hold the stop whose order is i. It is refilled by
     * getUpdatedBusStopsList or getDefaultBusStopList.
     */
    ArrayList<BusStops> busStopsArrayList = new ArrayList<>();
    private static final String TAG = "mapsactivity";
    /**
     * Reload dialog shown by the refresh card; the next callback of the new tracking listener
     * dismisses it, whether that is data or a cancellation.
     */
    ProgressDialog refreshBar;
    ExtendedFloatingActionButton fab_bell;
    FloatingActionButton sosBtn;
    private LinearLayout nearestStopLayout,bottomLinkLayout,navHomeLayout,navBusDetailLayout,navSettingLayout,navLogoutLayout,navNotificationLayout,profileDataLayout,notificationLayout;
    private RelativeLayout busNameLayout;
    private TextView nearStopTv,navHeaderTitleTv,navHeaderSubTitleTv,navHeaderSubTitle2Tv,notificationCountTv;
    Toolbar toolbar;
    /**
     * Read once here; the markers read the bus name from preferences afresh each time instead.
     */
    String bus_name;
    PreferencesManager preferencesManager;
    SwipeRefreshLayout mSwipeRefreshLayout;
    BroadcastReceiver mBroadcastReceiver;
    SupportMapFragment mapFragment;
    ArrayList<Route> routeArrayList = new ArrayList<>();
    /**
     * False until the full bus path has been drawn once; after that, updateUI only adds the newest
     * segment. onPause resets it, so the first update after the screen returns draws the whole
     * path again.
     */
    Boolean isRouteDrawn = false;
    /**
     * Set at the end of addMarker. Together with isBusArrivalTimeUpdated it decides whether a
     * driving snapshot goes straight to updateUI or first reloads the stop list. Both flags are
     * cleared when a snapshot shows the bus not driving.
     */
    private boolean isMarkerAdded = false;
    /**
     * True once addMarker has run while tracking was enabled, meaning the stop list came from the
     * arrival-time table. While it is false, getUpdatedBusStopsList fetches that table again.
     */
    private boolean isBusArrivalTimeUpdated = false;
    FusedLocationProviderClient fusedLocationProviderClient;

    /**
     * An empty stored route name makes onMapReady open the route picker instead of starting
     * tracking.
     */
    String routeName;

    /**
     * Only wires up views and click listeners. No tracking starts here; the map and the Firebase
     * listener are set up from onResume through the permission check.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);

        /*cancelling all the pending notification */
        NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancelAll();

        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        preferencesManager = new PreferencesManager(MapsActivity.this);
        bus_name = preferencesManager.getStringValue(AppConstants.PREF_USER_BUS_NAME);
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        // Listens for local broadcasts carrying the notification action. It is registered in
        // onResume and unregistered in onPause, so the badge and the recent-notification panel
        // only update while this screen is in front.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if(intent.getAction().equalsIgnoreCase(AppConstants.STR_NOTIFICATION_FILTER)) {
                    showRecentNotification();
                    showNotificationBadge();
                }
            }
        };

        // Must run before the listeners below are attached, because it assigns every view they
        // use; attaching them earlier would dereference null fields.
        initView();

        titleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent busDetailIntent = new Intent(MapsActivity.this,BusDetailActivity.class);
                startActivity(busDetailIntent);
            }
        });

        profileDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent profileIntent = new Intent(MapsActivity.this,ProfileActivity.class);
                startActivity(profileIntent);
            }
        });


        /*
        * on click of bell button request to wait
        * */
        fab_bell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /*
                * only once until the next stop changes, and only while tracking is enabled
                  */

                if(!preferencesManager.getBooleanValue(AppConstants.IS_REQUESTTOWAIT_ENABLED)) {

                    // The bus position is taken from the last tracking snapshot stored in
                    // preferences, not from a new read, so getMyLocation measures the distance to
                    // where the bus was at that snapshot.
                    if(preferencesManager.getBooleanValue(AppConstants.PREF_TRACK_ENABLED)) {
                        LatLng busLatLng = AppUtility.strToLatlng(preferencesManager.getStringValue(AppConstants.PREF_BUS_LOCATION));
                        Location busLocation = new Location("gps");
                        busLocation.setLongitude(busLatLng.longitude);
                        busLocation.setLatitude(busLatLng.latitude);

                        Boolean is_track_enabled = preferencesManager.getBooleanValue(AppConstants.PREF_TRACK_ENABLED);
                        // Order id of the next stop, as last stored by updateUI. getMyLocation
                        // uses it as an index into busStopsArrayList, so the bell only works after
                        // the stop list has been loaded.
                        String next_stop_order = preferencesManager.getStringValue(AppConstants.PREF_NEXT_STOP_ORDER);
                        getMyLocation(busLocation,is_track_enabled,next_stop_order,view);
                    }
                }

            }
        });

        // Clicking the recent-notification panel goes through navigationItemSelected, which also
        // attaches the stored notification type when the clicked view is this panel.
        notificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigationItemSelected(v);
            }
        });

        privacyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtility.callBrowserIntent(MapsActivity.this,AppConstants.PRIVACY_LINK);
            }
        });
        termsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtility.callBrowserIntent(MapsActivity.this,AppConstants.TERMS_LINK);
            }
        });


        // Each drawer row highlights itself and sets the home row back to white before delegating
        // to navigationItemSelected; onResume makes home the highlighted row again when the user
        // returns.
        navHomeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                navHomeLayout.setBackgroundColor(getResources().getColor(R.color.nav_bg));
                navigationItemSelected(v);

            }
        });
        navNotificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navHomeLayout.setBackgroundColor(getResources().getColor(R.color.white));
                navNotificationLayout.setBackgroundColor(getResources().getColor(R.color.nav_bg));
                navigationItemSelected(v);
            }
        });
        navBusDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navHomeLayout.setBackgroundColor(getResources().getColor(R.color.white));
                navBusDetailLayout.setBackgroundColor(getResources().getColor(R.color.nav_bg));
                navigationItemSelected(v);
            }
        });
        navSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navHomeLayout.setBackgroundColor(getResources().getColor(R.color.white));
                navSettingLayout.setBackgroundColor(getResources().getColor(R.color.nav_bg));
                navigationItemSelected(v);
            }
        });

        navLogoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navHomeLayout.setBackgroundColor(getResources().getColor(R.color.white));
                navLogoutLayout.setBackgroundColor(getResources().getColor(R.color.nav_bg));
                navigationItemSelected(v);
            }
        });


        // The current tracking listener is detached first, so that after the delay checkBusUpdates
        // attaches a single fresh listener rather than a second one on the same node.
        refreshCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkUpdateReference != null) {
                    checkUpdateReference.removeEventListener(checkUpdateValueEventListener);
                }

                refreshBar = new ProgressDialog(MapsActivity.this);
                refreshBar.setIndeterminate(true);
                refreshBar.setMessage("Reloading the screen..");
                refreshBar.show();
                // The Handler is created on the main thread, so checkBusUpdates runs there 1000 ms
                // later, after the reload dialog is already showing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkBusUpdates();
                    }
                },1000);
            }
        });

    }

    /**
     * Shows the stored latest notification and its time in the drawer panel. The stored time is
     * split on spaces: the first token goes to getNotificationDay and the second is shown as is,
     * giving text of the form "<day> at <time>". When no notification text is stored, the panel
     * keeps its current visibility.
     */
    private void showRecentNotification(){
        String recent_notification = preferencesManager.getStringValue(AppConstants.PREF_RECENT_NOTIFICATION);
        String recent_notification_time = preferencesManager.getStringValue(AppConstants.PREF_RECENT_NOTIFICATION_TIME);

        if(recent_notification != null && !recent_notification.isEmpty()){
            String strings[] = recent_notification_time.split(" ");

            String notificationDay = AppUtility.getNotificationDay(strings[0]);
            String notificationTime = strings[1];
            String notification_time = notificationDay+" at "+notificationTime;
            notificationLayout.setVisibility(View.VISIBLE);
            notificationTv.setText(recent_notification);
            notificationTimeTv.setText(notification_time);
        }
    }

    /**
     * Binds the views and fills the drawer header from stored profile values. It must run after
     * preferencesManager is created, because the title and header texts are read from it here.
     */
    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        String institute_name = preferencesManager.getStringValue(AppConstants.PREF_USER_INSTITUTE_NAME);
        getSupportActionBar().setTitle(institute_name);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);

        // The toggle is registered as the drawer listener and synced so the toolbar icon matches
        // the drawer state. Its badge starts off and is only switched on by showNotificationBadge.
        badgeDrawerToggle = new BadgeDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.addDrawerListener(badgeDrawerToggle);

        badgeDrawerToggle.setBadgeEnabled(false);
        badgeDrawerToggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);
        View headerView = navigationView.getHeaderView(0);
        profileDataLayout = headerView.findViewById(R.id.profileDataLayout);

        navHeaderTitleTv = headerView.findViewById(R.id.navHeaderTitleTv);
        navHeaderSubTitleTv = headerView.findViewById(R.id.navHeaderSubTitleTv);
        navHeaderSubTitle2Tv = headerView.findViewById(R.id.navHeaderSubTitle2Tv);



        // The custom footer rows are found inside the NavigationView's child at index 1, so the
        // layout must keep that custom view at that position.
        View bottomView = navigationView.getChildAt(1);
        navHomeLayout = bottomView.findViewById(R.id.navHomeLayout);
        navNotificationLayout = bottomView.findViewById(R.id.navNotificationLayout);
        navBusDetailLayout = bottomView.findViewById(R.id.navBusDetailLayout);
        navSettingLayout = bottomView.findViewById(R.id.navSettingLayout);
        navLogoutLayout = bottomView.findViewById(R.id.navLogoutLayout);

        notificationCountTv = bottomView.findViewById(R.id.notificationCountTv);
        notificationLayout = bottomView.findViewById(R.id.notificationLayout);
        notificationTv = bottomView.findViewById(R.id.notificationTv);
        notificationTimeTv = bottomView.findViewById(R.id.notificationTimeTv);

        privacyTv = bottomView.findViewById(R.id.privacyTv);
        termsTv = bottomView.findViewById(R.id.termsTv);


        navHeaderTitleTv.setText(": "+preferencesManager.getStringValue(AppConstants.PREF_USER_NAME));
        navHeaderSubTitleTv.setText(": "+preferencesManager.getStringValue(AppConstants.PREF_USER_INSTITUTE_NAME));
        navHeaderSubTitle2Tv.setText(": "+preferencesManager.getStringValue(AppConstants.PREF_USER_ROUTE_NAME));

        // A notification that arrived while this screen was not showing is remembered in
        // preferences, so the badge comes back when the activity is created.
        if(preferencesManager.getBooleanValue(AppConstants.PREF_NOTIFICATION_ARRIVED)){
            showNotificationBadge();
        }

        refreshCardView = findViewById(R.id.refreshCardView);

        titleTv = findViewById(R.id.titleTv);
        nearestStopLayout = findViewById(R.id.nearestStopLayout);
        busNameLayout = findViewById(R.id.busNameLayout);
        stopInfoCardView = findViewById(R.id.stopInfoCardView);
        nextStopLabelTv = findViewById(R.id.nextStopLabelTv);
        nextStopTv = findViewById(R.id.nextStopTv);
        arrivalTimeTv = findViewById(R.id.arrivalTimeTv);
        delayTimeTv = findViewById(R.id.delayTimeTv);
        busNameTv = findViewById(R.id.busNameTv);
        busNumberTv = findViewById(R.id.busNumberTv);
        fab_bell = findViewById(R.id.bellFab);
    }

    /**
     * Clears both the stored flag and the visible badge, so the badge does not come back on the
     * next onCreate. It runs when the user opens the notification list.
     */
    private void hideNotificationBadge() {
        preferencesManager.setBooleanValue(AppConstants.PREF_NOTIFICATION_ARRIVED,false);
        badgeDrawerToggle.setBadgeEnabled(false);
        notificationCountTv.setText("");
    }

    /**
     * Shows a fixed "1+" instead of a real count. It does not write PREF_NOTIFICATION_ARRIVED; in
     * this class only hideNotificationBadge writes that flag.
     */
    private void showNotificationBadge() {
        badgeDrawerToggle.setBadgeEnabled(true);
        notificationCountTv.setText("1+");
    }



    /**
     * Registers the connectivity listener, resets the drawer highlight to home, registers the
     * notification receiver, refreshes the recent notification and runs the permission check
     * again. That check ends in getMapAsync, so every resume leads to a new tracking subscription.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // register connection status listener
        MyApplication.getInstance().setConnectivityListener(this);
        navHomeLayout.setBackgroundColor(getResources().getColor(R.color.nav_bg));
        navNotificationLayout.setBackgroundColor(getResources().getColor(R.color.white));
        navBusDetailLayout.setBackgroundColor(getResources().getColor(R.color.white));
        navSettingLayout.setBackgroundColor(getResources().getColor(R.color.white));
        navLogoutLayout.setBackgroundColor(getResources().getColor(R.color.white));

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConstants.STR_NOTIFICATION_FILTER);
        // Matched by the unregisterReceiver call in onPause; registering in onResume keeps the two
        // calls balanced for each time the screen is shown.
        LocalBroadcastManager.getInstance(MapsActivity.this).registerReceiver(mBroadcastReceiver,intentFilter);
        showRecentNotification();
        requestLocationPermission();

    }

    /**
     * Runs two separate checks. If GPS is off, a dialog that cannot be cancelled asks the user to
     * enable it, and both its buttons close this screen; the Dexter permission request runs either
     * way. A grant loads the map asynchronously. A permanent denial shows a toast and finishes the
     * screen after one second. A plain denial does nothing, so the map stays unloaded.
     */
    private void requestLocationPermission() {
        /*
        Check GPS
         */
        // checking if GPS is enabled or not.
        LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ) {
            enableLocationDialog();
        }

        Dexter.withActivity(this)
                .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(new PermissionListener() {
                    @Override public void onPermissionGranted(PermissionGrantedResponse response) {
                        mapFragment.getMapAsync(MapsActivity.this);
                    }

                    @Override public void onPermissionDenied(PermissionDeniedResponse response) {
                        if(response.isPermanentlyDenied()){
                            Toast.makeText(MapsActivity.this, "Go to app setting and give location permission..", Toast.LENGTH_SHORT).show();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            },1000);
                        }
                    }


                    @Override public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        // Continuing the request lets the system permission dialog appear again
                        // without showing a custom explanation first.
                        token.continuePermissionRequest();
                    }
                }).check();

    }

    /**
     * The dialog cannot be cancelled, so the user has to choose; both choices finish this
     * activity, and the GPS check runs again the next time the screen is opened.
     */
    private void enableLocationDialog() {

        MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(MapsActivity.this, R.style.AlertDialogTheme);
        materialAlertDialogBuilder.setTitle("Please turn on location service.." );
        materialAlertDialogBuilder.setCancelable(false);
        materialAlertDialogBuilder.setPositiveButton("Enable Location", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
                finish();
            }
        });

        materialAlertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        materialAlertDialogBuilder.show();
    }

    /**
     * Acts only on LOCATION_PERMISSION_CONSTANT, the code used by the Grant button below. A grant
     * loads the map. A denial where a rationale may still be shown opens this explanation dialog
     * again. Any other denial points the user to the app settings through a snackbar.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_CONSTANT) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                mapFragment.getMapAsync(MapsActivity.this);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(MapsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
                builder.setTitle("Need Location Permission");
                builder.setMessage("This app needs location permission");
                builder.setPositiveButton("Grant", (dialog, which) -> {
                    dialog.cancel();
                    ActivityCompat.requestPermissions(MapsActivity.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_CONSTANT);
                });
                builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
                builder.show();
            } else {
                showSettingsDialog();
            }
        }
    }
    /**
     * A long snackbar anchored to the toolbar whose action opens this app's system settings page.
     */
    private void showSettingsDialog() {
        Snackbar snackbar = Snackbar.make(toolbar, "This app needs Location permission. You can grant them in app settings.",Snackbar.LENGTH_LONG).setAction("Go to settings", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSettings();
            }
        });
        snackbar.show();
    }

    // navigating user to app settings
    private void openSettings() {
        // The "package" URI built from this app's package name tells the settings screen which
        // app's details to open. The activity then finishes, so coming back from settings does not
        // land on this screen.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
        finish();
    }

    /**
     * Enables the my-location layer only when a location permission is held, then chooses a path.
     * Offline, it shows only the device's last location. Online with no stored route name, it
     * opens the route picker; otherwise it starts the live subscription. An early return leaves
     * mMap set but nothing drawn.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            // Consider calling
            //    ActivityCompat#requestPermissions
            // here to request the missing permissions, and then overriding
            //   public void onRequestPermissionsResult(int requestCode, String[] permissions,
            //                                          int[] grantResults)
            // to handle the case where the user grants the permission. See the documentation
            // for ActivityCompat#requestPermissions for more details.
            return;
        }
        mMap.setMyLocationEnabled(true);
        mMap.setOnMapClickListener(this);

        if(ConnectivityReceiver.isConnected()) {
            routeName = preferencesManager.getStringValue(AppConstants.PREF_USER_ROUTE_NAME);
            if (routeName.isEmpty()) {
                selectRouteDialog();
            } else {
                checkBusUpdates();
            }
        }else{
            showOfflineMode();
        }

    }

    /**
     * Reads the institute's routes once and shows them in a SelectRouteFragment dialog. Any
     * fragment already tagged "dialog" is removed first, so repeated calls do not stack pickers.
     * When the institute has no routes, only the progress dialog closes.
     */
    private void selectRouteDialog() {

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Fetching Routes...");
        progressDialog.show();
        String institute_key = preferencesManager.getStringValue(AppConstants.PREF_USER_INSTITUTE_KEY);

        /*get the route list */
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference(AppConstants.PREF_STR_ROUTES_TB);
        databaseReference.child(institute_key).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                routeArrayList.clear();
                progressDialog.dismiss();
                for(DataSnapshot dataSnapshot1: dataSnapshot.getChildren()){
                    Route route = dataSnapshot1.getValue(Route.class);
                    // The database key is not part of the stored value, so it is copied onto each
                    // Route by hand for the picker to use.
                    route.setRouteKey(dataSnapshot1.getKey());
                    routeArrayList.add(route);

                }
                if(routeArrayList != null && routeArrayList.size() > 0){

                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    // Adding the transaction to the back stack lets the Back button dismiss the
                    // picker.
                    ft.addToBackStack(null);
                    SelectRouteFragment fragment = SelectRouteFragment.newInstance(routeArrayList,institute_key);
                    fragment.show(ft,"dialog");

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Attaches a persistent listener to this institute's bus tracking node, so every change there
     * triggers onDataChange. Each snapshot is first copied to preferences, and then the driving
     * flag and the two progress flags choose the UI path. A read error closes the screen.
     */
    private void checkBusUpdates() {
        final String institute_key = preferencesManager.getStringValue(AppConstants.PREF_USER_INSTITUTE_KEY);
        final String bus_key = preferencesManager.getStringValue(AppConstants.PREF_BUS_TRACKING_KEY);


        checkUpdateReference = FirebaseDatabase.getInstance().getReference(AppConstants.PREF_STR_BUSTRACK_TB).child(institute_key).child(bus_key);
        checkUpdateValueEventListener =  new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The stop card becomes visible for every snapshot, whether the bus is driving or
                // not.
                stopInfoCardView.setVisibility(View.VISIBLE);
                LiveBusDetail busTrackDetail = dataSnapshot.getValue(LiveBusDetail.class);
                Boolean isDriving = busTrackDetail.getDriving();

                // enableSOS, getMyLocation, addMarker and displayMapObject read these stored
                // values, so the copying has to happen before the UI methods below run.
                preferencesManager.setBooleanValue(AppConstants.PREF_IS_DRIVING,busTrackDetail.getDriving());
                preferencesManager.setBooleanValue(AppConstants.PREF_TRACK_ENABLED,busTrackDetail.getTrackEnabled());
                preferencesManager.setBooleanValue(AppConstants.PREF_TRIP_COMPLETED,busTrackDetail.getTripCompleted());
                preferencesManager.setStringValue(AppConstants.PREF_BUS_TIMINGS,busTrackDetail.getDepartureTime());
                preferencesManager.setStringValue(AppConstants.PREF_DRIVER_NAME,busTrackDetail.getDriverName());
                preferencesManager.setStringValue(AppConstants.PREF_BUS_SOURCE,busTrackDetail.getStartPoint());
                preferencesManager.setStringValue(AppConstants.PREF_BUS_DESTINATION,busTrackDetail.getEndPoint());
                preferencesManager.setStringValue(AppConstants.PREF_BUS_DRIVING_DIRECTION,busTrackDetail.getDirection());
                preferencesManager.setStringValue(AppConstants.PREF_BUS_LOCATION,busTrackDetail.getBusLocation());

                if(refreshBar != null){
                    refreshBar.dismiss();
                }

                // Rebuilds the options menu so the SOS title colour is worked out again from the
                // current SOS state.
                if(isDriving) {
                    invalidateOptionsMenu();

                    // A snapshot goes straight to updateUI only after the stop markers are placed
                    // and the arrival times are loaded. Otherwise the header text is set while no
                    // markers exist yet, and the stop list is reloaded; the loaders then call
                    // updateUI themselves.
                    if(isMarkerAdded && isBusArrivalTimeUpdated) {
                        updateUI(busTrackDetail);
                    }else{
                        if(!isMarkerAdded){
                            titleTv.setVisibility(View.VISIBLE);
                            // Direction "1" is shown as a pickup running from the end point to the
                            // start point, and "-1" as a drop running from the start point to the
                            // end point; any other value leaves the title text unchanged.
                            if(busTrackDetail.getDirection().equalsIgnoreCase("1")){
                                titleTv.setText("PickUp ( "+busTrackDetail.getEndPoint()+" -> "+busTrackDetail.getStartPoint()+" )");
                            }else if(busTrackDetail.getDirection().equalsIgnoreCase("-1")){
                                titleTv.setText("Drop ( "+busTrackDetail.getStartPoint()+" -> "+busTrackDetail.getEndPoint()+" )");
                            }

                            nextStopTv.setText(busTrackDetail.getNextStopName());
                            busNameTv.setText("Bus Name : "+busTrackDetail.getBusName());
                            busNumberTv.setText(busTrackDetail.getBusNumber());

                        }



                        getUpdatedBusStopsList(busTrackDetail);
                    }

                }else{
                    // The bus has stopped. Clearing both flags makes the next driving snapshot
                    // reload the stops and markers, and resetting the bell and SOS flags lets the
                    // rider use them again on the next trip.
                    isMarkerAdded = false;
                    isBusArrivalTimeUpdated = false;
                    preferencesManager.setBooleanValue(AppConstants.IS_REQUESTTOWAIT_ENABLED,false);
                    preferencesManager.setBooleanValue(AppConstants.PREF_SOS_PRESSED,false);
                    fab_bell.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.secondaryColor)));
                    invalidateOptionsMenu();
                    showNextTripUpdate(busTrackDetail);
                }

            }

            // A failed read closes the screen after dismissing any reload dialog, so no stale map
            // is left showing.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                if(refreshBar != null){
                    refreshBar.dismiss();
                }
                Toast.makeText(MapsActivity.this, "unable to connect to server", Toast.LENGTH_SHORT).show();
                finish();
            }
        };

        // The listener is attached only after the field holds it, because onPause, onDestroy and
        // the refresh handler must pass this same object to removeEventListener.
        checkUpdateReference.addValueEventListener(checkUpdateValueEventListener);

    }

    /**
     * Updates the stop card, the path and the bus marker from one snapshot. With tracking on and
     * the destination not reached, it labels the stop, stores the next-stop data for the bell and
     * shows the arrival time. With tracking off, it only says where the bus is heading. The stop
     * list must already be loaded, because the next stop is read from it by order id.
     */
    private void updateUI(LiveBusDetail busDetail) {
        nearestStopLayout.setVisibility(View.VISIBLE);
        Boolean isDriving = busDetail.getDriving();

        if(isDriving) {
            Boolean is_destination_reached = busDetail.getDestinationReached();
            Boolean is_track_enabled = busDetail.getTrackEnabled();
            Boolean is_trip_completed = busDetail.getTripCompleted();
            String direction = busDetail.getDirection();

            preferencesManager.setBooleanValue(AppConstants.PREF_TRACK_ENABLED,is_track_enabled);

            if(is_track_enabled) {
                // When the destination is reached but the trip is not yet completed, the card is
                // left as it was.
                if(is_destination_reached){
                    if(is_trip_completed){

                        nextStopLabelTv.setVisibility(View.VISIBLE);
                        nextStopLabelTv.setText("Destination : ");
                        nextStopTv.setText(busDetail.getNextStopName());
                        arrivalTimeTv.setText("Trip completed");
                        delayTimeTv.setVisibility(View.GONE);
                    }
                }else{
                    // The list is read by stop order, so for example nextStopOrderId "3" reads the
                    // fourth entry; stop coordinates are joined as "lat,lng" before being parsed.
                    BusStops busStops = busStopsArrayList.get(Integer.parseInt(busDetail.nextStopOrderId));
                    Location busLocation = AppUtility.strToLocation(busDetail.getBusLocation());
                    Location nextStopLoc = AppUtility.strToLocation(busStops.getLatitude()+","+busStops.getLongitude());

                    // distanceTo returns metres, so when the bus is within 50 m of the stop it is
                    // labelled as the current stop rather than the next one.
                    if(busLocation.distanceTo(nextStopLoc) < 50){
                        nextStopLabelTv.setVisibility(View.VISIBLE);
                        nextStopLabelTv.setText("Current Stop : ");
                    }else{
                        nextStopLabelTv.setText("Next Stop : ");
                        nextStopLabelTv.setVisibility(View.VISIBLE);
                    }

                    nextStopTv.setText(busDetail.getNextStopName());

                    // Stored for the bell. The fab click reads the stop order, requestToWait reads
                    // the bell count, and getNextStopArrivalTime compares the order with the stop
                    // where the bell was last rung.
                    preferencesManager.setStringValue(AppConstants.PREF_NEXT_STOP_ORDER,busDetail.getNextStopOrderId());
                    preferencesManager.setStringValue(AppConstants.PREF_NEXT_STOP,busDetail.getNextStopName());
                    preferencesManager.setStringValue(AppConstants.PREF_STR_BELL_COUNTS,busDetail.getBellCounts());

                    // The bell tint follows the stored request flag: app blue after a successful
                    // request for this stop, and the secondary colour otherwise.
                    if (preferencesManager.getBooleanValue(AppConstants.IS_REQUESTTOWAIT_ENABLED)) {
                        fab_bell.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.app_blue)));
                    } else {
                        fab_bell.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.secondaryColor)));
                    }
                    // Must run after the next-stop order has been stored above, because it reads
                    // that order back from preferences.
                    getNextStopArrivalTime();

                }


            }else{
                nextStopLabelTv.setVisibility(View.GONE);

                // With tracking off, direction "-1" means the bus is still heading to the start
                // point for a drop trip; any other direction is treated as heading to the end
                // point to begin pickup.
                if(direction.equalsIgnoreCase("-1")) {
                    nearestStopLayout.setVisibility(View.VISIBLE);
                    nextStopTv.setText("Drop from : "+busDetail.getStartPoint());
                    arrivalTimeTv.setText("Bus is coming to the source point");
                }else{
                    nearestStopLayout.setVisibility(View.VISIBLE);
                    nextStopTv.setText("Pickup from : "+busDetail.getEndPoint());
                    arrivalTimeTv.setText("Bus is on the way to start pickup");
                }

            }

            // The bus path is a list of points separated by ':'; nothing is drawn unless it has at
            // least three entries. The full-path task skips the first entry.
            String path = busDetail.getBusPath();
            String[] points = path.split(":");
            if(points.length > 2){
                PolylineOptions options = new PolylineOptions().width(10).color(Color.BLACK).geodesic(true);

                // After the full path has been drawn once, each update adds only a segment between
                // the last two points. For example, with 10 entries, points[8] and points[9] form
                // the new polyline on top of the earlier ones.
                if(isRouteDrawn){
                    for(int i = points.length - 2; i < points.length; i++) {
                        LatLng point = AppUtility.strToLatlng(points[i]);
                        options.add(point);

                    }
                    mMap.addPolyline(options);
                }else {
                    // The flag is set before the task finishes, so a snapshot that arrives while
                    // it runs adds a segment instead of starting a second full draw.
                    isRouteDrawn = true;
                    DrawLineAsyncTask drawLineAsyncTask = new DrawLineAsyncTask();
                    drawLineAsyncTask.execute(path);
                }
            }



            LatLng busLatLng;

            // While the trip is running and the path is long enough, the last path point is used
            // as the bus position; otherwise the reported bus location is used. Either way
            // PREF_BUS_LOCATION is updated, and the bell and SOS distance checks read it.
            if(points.length > 2 && !is_destination_reached){
                busLatLng = AppUtility.strToLatlng(points[points.length-1]);
                preferencesManager.setStringValue(AppConstants.PREF_BUS_LOCATION,points[points.length-1]);
            }
            else{
                busLatLng = AppUtility.strToLatlng(busDetail.getBusLocation());
                preferencesManager.setStringValue(AppConstants.PREF_BUS_LOCATION,busDetail.getBusLocation());
            }

            // With no bus marker yet, the map is built from scratch. With a marker, the map is
            // rebuilt only while arrival times are not loaded and tracking is on; otherwise the
            // marker glides to the new point with spherical interpolation and the camera follows
            // at zoom 16.
            if(marker != null){

                if(!isBusArrivalTimeUpdated && busDetail.getTrackEnabled()){
                        displayMapObject(busLatLng);
                }else{


                    BusStops busMarkerData = new BusStops();
                    busMarkerData.setBusStopName(preferencesManager.getStringValue(AppConstants.PREF_USER_BUS_NAME));
                    // The tag is set again to a BusStops that holds the bus name, matching what
                    // displayMapObject attaches to the bus marker.
                    marker.setTag(busMarkerData);
                    MarkerAnimation.animateMarkerToGB(marker, busLatLng, new LatLngInterpolator.Spherical());
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(),16));
                }

            }else{
                displayMapObject(busLatLng);
            }

        }
    }

    /**
     * Removes every map object, including polylines already drawn, then adds the bus marker with
     * an 84x96 icon and zooms to 14. While the bus is driving, it also lays the stop markers
     * through addMarker.
     */
    private void displayMapObject(LatLng busLatLng) {
        mMap.clear();
        /*Bus Marker*/
        MarkerOptions markerOptions = new MarkerOptions();
        BitmapDrawable bitmapdraw = (BitmapDrawable) getResources().getDrawable(R.drawable.bus_marker);
        Bitmap bus_icon = Bitmap.createScaledBitmap(bitmapdraw.getBitmap(), 84, 96, false);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bus_icon));
        markerOptions.position(busLatLng);
        marker = mMap.addMarker(markerOptions);

        BusStops busMarkerData = new BusStops();
        busMarkerData.setBusStopName(preferencesManager.getStringValue(AppConstants.PREF_USER_BUS_NAME));
        marker.setTag(busMarkerData);

        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(),14));

        if (preferencesManager.getBooleanValue(AppConstants.PREF_IS_DRIVING)){
            addMarker();
        }
    }

    /**
     * Places the stop markers from the local database. Direction "1" makes the last stored stop
     * the origin and the first the destination; any other direction does the reverse. The two ends
     * get a 65 px white icon and the stops between them a 50 px black one. Each marker carries its
     * BusStops as its tag. At least one stop must be stored, because get(0) and get(size-1) are
     * read without a check.
     */
    private void addMarker() {
        DBHelper.init(this);
        ArrayList<BusStops> allBusStops = DBHelper.getAllBusStops();
        // Arrival times count as loaded only when tracking is on. With tracking off the flag stays
        // false, so the next snapshot with tracking on fetches the arrival table.
        if(preferencesManager.getBooleanValue(AppConstants.PREF_TRACK_ENABLED)){
            isBusArrivalTimeUpdated = true;
        }

        //Set Custom InfoWindow Adapter
        CustomInfoWindow adapter = new CustomInfoWindow(this);
        mMap.setInfoWindowAdapter(adapter);

        BusStops busStopsOrigin;
        BusStops busStopsDestination;

        if(preferencesManager.getStringValue(AppConstants.PREF_BUS_DRIVING_DIRECTION).equalsIgnoreCase("1")){
            busStopsOrigin = allBusStops.get(allBusStops.size()-1);
            busStopsDestination = allBusStops.get(0);

        }else{
            busStopsOrigin = allBusStops.get(0);
            busStopsDestination = allBusStops.get(allBusStops.size()-1);

        }

        BitmapDrawable bitmapdraw=(BitmapDrawable)getResources().getDrawable(R.drawable.marker_white);
        Bitmap bus_stop_icon = Bitmap.createScaledBitmap(bitmapdraw.getBitmap(), 65, 65, false);
        originMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(Double.valueOf(busStopsOrigin.getLatitude()),Double.valueOf(busStopsOrigin.getLongitude()))).title(busStopsOrigin.getBusStopName()));
        originMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bus_stop_icon));
        originMarker.setTitle(busStopsOrigin.getBusStopName());
        originMarker.setTag(busStopsOrigin);

        destinationMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(Double.valueOf(busStopsDestination.getLatitude()),Double.valueOf(busStopsDestination.getLongitude()))).title(busStopsDestination.getBusStopName()));
        destinationMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bus_stop_icon));
        destinationMarker.setTitle(busStopsDestination.getBusStopName());
        destinationMarker.setTag(busStopsDestination);


        BusStops busStops;
        // Covers only the stops between the two ends. For example, with 5 stops i takes 3, 2 and
        // 1, skipping 0 and 4, which already have terminal markers; with 2 or fewer stops the loop
        // body never runs.
        for(int i = allBusStops.size() - 2 ; i >= 1;i--){
            busStops = allBusStops.get(i);
            BitmapDrawable bitmapdraw2=(BitmapDrawable)getResources().getDrawable(R.drawable.marker_black);
            Bitmap bus_stop = Bitmap.createScaledBitmap(bitmapdraw2.getBitmap(), 50, 50, false);
            Marker busStopMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(Double.valueOf(busStops.getLatitude()),Double.valueOf(busStops.getLongitude()))).title(busStops.getBusStopName()));
            busStopMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bus_stop));
            busStopMarker.setTag(busStops);


        }

        // Set last, after every stop marker is on the map; from then on checkBusUpdates sends
        // snapshots straight to updateUI once the arrival times are also loaded.
        isMarkerAdded = true;

    }

    /**
     * Builds the full path polyline on a background thread, then adds it to the map in
     * onPostExecute, which runs on the main thread where Google Maps calls must be made. Points
     * are taken from index 1 onward and only when there are more than two entries; a shorter path
     * gives empty options.
     */
    private class DrawLineAsyncTask extends AsyncTask<String, Void, PolylineOptions> {
        @Override
        protected PolylineOptions doInBackground(String ...params){
            PolylineOptions options = new PolylineOptions().width(10).color(Color.BLACK).geodesic(true);


            String[] points = params[0].split(":");
            if(points.length > 2) {
                for (int i = 1; i < points.length; i++) {
                    LatLng point = AppUtility.strToLatlng(points[i]);
                    options.add(point);
                }
            }
            return options;
        }

        @Override
        protected void onPostExecute(PolylineOptions polylineOptions){
            super.onPostExecute(polylineOptions);
            mMap.addPolyline(polylineOptions);
        }
    }

    /**
     * Stops live updates and local broadcasts while the screen is hidden, and onResume starts both
     * again. Resetting isRouteDrawn makes the first update after resuming draw the whole path.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isRouteDrawn = false;
        LocalBroadcastManager.getInstance(MapsActivity.this).unregisterReceiver(mBroadcastReceiver);

        if(checkUpdateReference != null) {
            checkUpdateReference.removeEventListener(checkUpdateValueEventListener);
        }
    }

    /**
     * Raises the bus's bell counter by writing the stored count plus one as a string: for example,
     * a stored "4" is written as "5", and an empty count as "1". Only when the write succeeds does
     * the bell turn blue and the request flag get stored. That flag blocks further rings until
     * getNextStopArrivalTime sees a different next stop.
     */
    private void requestToWait(View view) {
        if(!preferencesManager.getBooleanValue(AppConstants.IS_REQUESTTOWAIT_ENABLED)) {
            String institute_key = preferencesManager.getStringValue(AppConstants.PREF_USER_INSTITUTE_KEY);
            String bus_key = preferencesManager.getStringValue(AppConstants.PREF_BUS_TRACKING_KEY);

            DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference(AppConstants.PREF_STR_BUSTRACK_TB);
            String bellCounts = preferencesManager.getStringValue(AppConstants.PREF_STR_BELL_COUNTS);
            int total_count = 1;
            if(bellCounts.length() > 0){
                total_count = Integer.parseInt(bellCounts)+1;
            }

            HashMap<String, Object> objectHashMap = new HashMap<>();
            // updateChildren changes only this one child, leaving the rest of the bus's tracking
            // node untouched.
            objectHashMap.put(AppConstants.PREF_STR_BELL_COUNTS, String.valueOf(total_count));

            databaseReference.child(institute_key).child(bus_key).updateChildren(objectHashMap).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    fab_bell.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.app_blue)));
                    Snackbar.make(view, "Request to wait is success..", Snackbar.LENGTH_LONG)
                            .setAction("OK", null).show();

                    preferencesManager.setBooleanValue(AppConstants.IS_REQUESTTOWAIT_ENABLED,true);

                }
            });
        }
    }

    /**
     * Used when the bus is not driving. It clears the map, hides the stop row, shows the next
     * departure worked out from the departure time, and places a single bus marker at the reported
     * location.
     */
    private void showNextTripUpdate(LiveBusDetail busDetail) {
        mMap.clear();
        nearestStopLayout.setVisibility(View.GONE);
        titleTv.setVisibility(View.VISIBLE);
        String nextTripTime = AppUtility.getNextTripTime(busDetail.getDepartureTime());
        titleTv.setText("Next trip is at "+nextTripTime+"\nPlease Check Bus Detail for more info.");
        initializeMarker(busDetail.getBusLocation());

        busNameTv.setText("Bus Name : "+busDetail.getBusName());
        busNumberTv.setText(busDetail.getBusNumber());
    }

    /**
     * With tracking on and arrival times not yet loaded, this fetches the arrival stop list and
     * replaces both the local database table and the in-memory list. Otherwise it reuses the local
     * database. Either falls back to the route's default stops when it gives nothing.
     */
    private void getUpdatedBusStopsList(LiveBusDetail busTrackDetail) {

        DBHelper.init(this);
        Boolean is_track_enabled = preferencesManager.getBooleanValue(AppConstants.PREF_TRACK_ENABLED);

        if(busTrackDetail.getDriving()) {
            if (!isBusArrivalTimeUpdated && is_track_enabled) {
                final String institute_key = preferencesManager.getStringValue(AppConstants.PREF_USER_INSTITUTE_KEY);
                final String bus_key = preferencesManager.getStringValue(AppConstants.PREF_BUS_TRACKING_KEY);

                DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference(AppConstants.PREF_STR_ARRIVAL_BUSSTOP_TB);
                databaseReference.child(institute_key).child(bus_key).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        busStopsArrayList.clear();
                        // The local table is emptied before being refilled, so addMarker, which
                        // reads from it, sees exactly the fetched stops.
                        DBHelper.deleteBusStopsTable();
                        String bus_stops_list = "";
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            BusStops busStops = child.getValue(BusStops.class);
                            DBHelper.addStops(busStops);
                            // Names are joined with '%' and the trailing '%' is cut off below; for
                            // example, stops A and B are stored as "A%B".
                            bus_stops_list = bus_stops_list + busStops.getBusStopName() + "%";
                            busStopsArrayList.add(busStops);
                        }

                        // No arrival times for this bus: the route's default stops are used.
                        if (busStopsArrayList.isEmpty()) {
                            getDefaultBusStopList(busTrackDetail);
                            return;
                        }
                        String stops_list = bus_stops_list.substring(0, bus_stops_list.length() - 1);
                        preferencesManager.setStringValue(AppConstants.PREF_BUS_STOPS_LIST, stops_list);

                        updateUI(busTrackDetail);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                        // A cancelled read is only logged; the card and the map keep whatever they
                        // showed before.
                        Log.d(TAG, "onCancelled: getUpdatedBusStopsList");

                    }
                });
            } else {

                busStopsArrayList.clear();
                // A non-empty stored name list is taken to mean the local table was filled; when
                // the list is empty, the table is not read and the default stops are loaded
                // instead.
                if(!preferencesManager.getStringValue(AppConstants.PREF_BUS_STOPS_LIST).isEmpty()) {
                    busStopsArrayList = DBHelper.getAllBusStops();
                }

                if(busStopsArrayList.size() <= 0){
                    getDefaultBusStopList(busTrackDetail);
                }else{
                    updateUI(busTrackDetail);
                }
            }
        }
    }

    /**
     * This loads the route's default stops, using the stored route id, into the local database,
     * the in-memory list and the stored name list, then refreshes the UI if the route has stops.
     */
    private void getDefaultBusStopList(LiveBusDetail busDetail) {

        final String institute_key = preferencesManager.getStringValue(AppConstants.PREF_USER_INSTITUTE_KEY);
        final String route_key = preferencesManager.getStringValue(AppConstants.PREF_USER_ROUTE_ID);

        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference(AppConstants.PREF_STR_BUSSTOP_TB);
        databaseReference.child(institute_key).child(route_key).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                busStopsArrayList.clear();
                String bus_stops_list = "";
                // Emptying the table first keeps the database, the list and the stored names
                // describing the same set of stops.
                DBHelper.deleteBusStopsTable();
                for(DataSnapshot child: dataSnapshot.getChildren()){
                    BusStops busStops = child.getValue(BusStops.class);
                    DBHelper.addStops(busStops);
                    busStopsArrayList.add(busStops);
                    bus_stops_list = bus_stops_list+busStops.getBusStopName()+"%";

                }

                // A route without stops stores an empty list and has nothing to draw.
                if (busStopsArrayList.isEmpty()) {
                    // Storing an empty list makes getUpdatedBusStopsList skip the local table the
                    // next time and ask for the default stops again.
                    preferencesManager.setStringValue(AppConstants.PREF_BUS_STOPS_LIST, "");
                    return;
                }
                // Removes the trailing '%'; for example, "A%B%C%" becomes "A%B%C". This is reached
                // only when at least one stop exists, so the string is never empty here.
                String stops_list = bus_stops_list.substring(0,bus_stops_list.length()-1);
                preferencesManager.setStringValue(AppConstants.PREF_BUS_STOPS_LIST,stops_list);
                updateUI(busDetail);

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

                Log.d(TAG, "onCancelled: getUpdatedBusStopsList");

            }
        });

    }

    /**
     * Adds a bus marker titled "Goes to <route name>" and zooms to 14, with no stop markers and no
     * tag. Because it sets the marker field, the first driving update after this either rebuilds
     * the map (when tracking is on) or moves this same marker (when tracking is off).
     */
    private void initializeMarker(String bus_location) {


        LatLng busLatLng = AppUtility.strToLatlng(bus_location);

        String route_name = preferencesManager.getStringValue(AppConstants.PREF_USER_ROUTE_NAME);
        String title = "Goes to "+route_name;

        /*Bus Marker*/
        MarkerOptions markerOptions = new MarkerOptions();
        BitmapDrawable bitmapdraw = (BitmapDrawable) getResources().getDrawable(R.drawable.bus_marker);
        Bitmap bus_icon = Bitmap.createScaledBitmap(bitmapdraw.getBitmap(), 84, 96, false);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bus_icon));
        markerOptions.position(busLatLng);
        markerOptions.title(title);
        marker = mMap.addMarker(markerOptions);
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(),14));

    }

    /**
     * With a location permission, asks for the device's last known location. The listener is tied
     * to this activity's lifecycle, so it is dropped if the activity stops first. On success it
     * clears the map, centres on the device at zoom 14, and shows the no-internet text in place of
     * the bus name.
     */
    private void showOfflineMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            // Consider calling
            //    ActivityCompat#requestPermissions
            // here to request the missing permissions, and then overriding
            //   public void onRequestPermissionsResult(int requestCode, String[] permissions,
            //                                          int[] grantResults)
            // to handle the case where the user grants the permission. See the documentation
            // for ActivityCompat#requestPermissions for more details.
            return;
        }

        fusedLocationProviderClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {

                nextStopLabelTv.setVisibility(View.GONE);

                titleTv.setVisibility(View.GONE);
                stopInfoCardView.setVisibility(View.VISIBLE);

                busNameTv.setText(getResources().getString(R.string.no_internet));
                if(mMap != null) {
                    mMap.clear();
                    // the last known location may be unavailable
                    if(location != null) {
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 14));
                    }
                }
            }
        });



    }

    /**
     * Rings the bell only when the rider's last known location is at least BELL_WORKING_MIN_RANGE
     * metres from the bus and at most BELL_WORKING_MAX_RANGE metres from the next stop. The next
     * stop is looked up by order id, so busStopsArrayList must already be loaded. Before ringing,
     * the stop order is stored as the nearest stop, so getNextStopArrivalTime can tell when the
     * bus has moved on.
     */
    private void getMyLocation(Location busLocation,Boolean is_track_enabled,String nextStopOrderId,View view) {

        if(is_track_enabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                // Consider calling
                //    ActivityCompat#requestPermissions
                // here to request the missing permissions, and then overriding
                //   public void onRequestPermissionsResult(int requestCode, String[] permissions,
                //                                          int[] grantResults)
                // to handle the case where the user grants the permission. See the documentation
                // for ActivityCompat#requestPermissions for more details.
                return;
            }


            // The stop's coordinates are joined as "lat,lng", the same form strToLatlng receives
            // for the stored bus location.
            LatLng nextStopLatLng = AppUtility.strToLatlng(busStopsArrayList.get(Integer.parseInt(nextStopOrderId)).getLatitude() + "," + busStopsArrayList.get(Integer.parseInt(nextStopOrderId)).getLongitude());
            Location nextBustopLocation = new Location("gps");
            nextBustopLocation.setLongitude(nextStopLatLng.longitude);
            nextBustopLocation.setLatitude(nextStopLatLng.latitude);

            fusedLocationProviderClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {

                    // getLastLocation can return null when the device has no cached fix; in that
                    // case no message is shown and nothing is sent.
                    if (location != null && nextBustopLocation != null && busLocation != null) {


                        double bus_distance = location.distanceTo(busLocation);
                        double busstop_distance = location.distanceTo(nextBustopLocation);

                        // Being too close to the bus is checked first, so a rider right beside the
                        // bus is told so even when the stop is within range.
                        if(bus_distance >= AppConstants.BELL_WORKING_MIN_RANGE) {
                            if (busstop_distance <= AppConstants.BELL_WORKING_MAX_RANGE) {
                                preferencesManager.setStringValue(AppConstants.PREF_NEAREST_STOP_ORDER, nextStopOrderId);

                                requestToWait(view);

                            } else {
                                Snackbar.make(view, "Sorry you are far away to the bus..", Snackbar.LENGTH_LONG)
                                        .setAction("OK", null).show();
                            }
                        }else{
                            Snackbar.make(view, "You are near to the bus..", Snackbar.LENGTH_LONG)
                                    .setAction("OK", null).show();
                        }
                    }
                }
            });

        }
    }

    /**
     * When the next stop differs from the stop where the bell was last rung, the request flag is
     * cleared and the bell colour reset, so the rider can ring again for the new stop. It then
     * shows the next stop's arrival time, plus a delay line when getTimeDifferenceMinutes returns
     * a positive number: for example, "7" shows "Delay : 7 min", while "0" or a negative value
     * hides the line.
     */
    private void getNextStopArrivalTime() {

        String next_stop_order_str = preferencesManager.getStringValue(AppConstants.PREF_NEXT_STOP_ORDER);
        String nearest_stop_order_str = preferencesManager.getStringValue(AppConstants.PREF_NEAREST_STOP_ORDER);

        if(next_stop_order_str.length() >= 0 && !nearest_stop_order_str.equalsIgnoreCase(next_stop_order_str)){
            preferencesManager.setBooleanValue(AppConstants.IS_REQUESTTOWAIT_ENABLED,false);
            // Context.getColor(int) exists only from API 23, which is why the two branches differ.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                fab_bell.setBackgroundColor(getColor(R.color.secondaryColor));
            }else{
                fab_bell.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.secondaryColor)));
            }
        }

        int next_stop_order = Integer.parseInt(next_stop_order_str);

        BusStops busStops = busStopsArrayList.get(next_stop_order);



        if(busStops.getArrivalTime().length() > 0) {
            arrivalTimeTv.setVisibility(View.VISIBLE);
            String difference = AppUtility.getTimeDifferenceMinutes(busStops.getArrivalTime());
            int min = Integer.parseInt(difference);
            if (min > 0) {
                String str = "Delay : " + String.valueOf(min) + " min";
                delayTimeTv.setVisibility(View.VISIBLE);
                delayTimeTv.setText(str);
            }else{
                delayTimeTv.setVisibility(View.GONE);
            }

            // For direction "-1", a next stop with order "0" hides the label and says the bus is
            // about to start instead of giving an arrival time.
            if(busStops.getBusStopOrder().equalsIgnoreCase("0") && preferencesManager.getStringValue(AppConstants.PREF_BUS_DRIVING_DIRECTION).equalsIgnoreCase("-1")) {
                nextStopLabelTv.setVisibility(View.GONE);
                arrivalTimeTv.setText("Bus is about to start..");
            }else{
                nextStopLabelTv.setVisibility(View.VISIBLE);
                // Direction "1" words the time as an arrival at the stop, and any other direction
                // as reaching the stop.
                if(preferencesManager.getStringValue(AppConstants.PREF_BUS_DRIVING_DIRECTION).equalsIgnoreCase("1")) {
                    arrivalTimeTv.setText("Bus will arrive at " + busStops.getArrivalTime());
                }else{
                    arrivalTimeTv.setText("Bus will reach at " + busStops.getArrivalTime());
                }
            }



        }else{
            arrivalTimeTv.setVisibility(View.GONE);
        }
    }


    /**
     * Any tap re-centres the camera on the tapped point at zoom 12, a wider view than the 14 and
     * 16 used to follow the bus.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));

    }

    /**
     * Back closes an open drawer first and only leaves the screen when the drawer is already
     * closed.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }




    /**
     * The first menu item is styled as SOS, so the SOS entry must stay first in the menu resource.
     * Its title uses the error colour while an SOS was sent within the last 60 minutes, and the
     * secondary colour otherwise: for example, a difference of 45 keeps the error colour and 61
     * switches back. invalidateOptionsMenu from the tracking listener and after a successful SOS
     * runs this again.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.navigation, menu);

        MenuItem item = menu.getItem(0);
        SpannableString s = new SpannableString(getResources().getString(R.string.action_sos));
        Boolean isSosPressed = preferencesManager.getBooleanValue(AppConstants.PREF_SOS_PRESSED);
        String sosPresedTime = preferencesManager.getStringValue(AppConstants.PREF_SOS_PRESSED_TIME);
        if(isSosPressed) {
            if(Integer.parseInt(AppUtility.getTimeDifferenceMinutes(sosPresedTime)) > 60) {
                s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.secondaryColor)), 0, s.length(), 0);
            }else{
                s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.error_color)), 0, s.length(), 0);
            }
        }else{
            s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.secondaryColor)), 0, s.length(), 0);
        }
        item.setTitle(s);

        return true;
    }

    /**
     * An SOS is sent only when the rider's last known location is within SOS_MIN_RANGE metres of
     * the stored bus location; farther away, or with no location, nothing happens. True is
     * returned at once, because the location arrives later.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == R.id.action_sos){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                // Consider calling
                //    ActivityCompat#requestPermissions
                // here to request the missing permissions, and then overriding
                //   public void onRequestPermissionsResult(int requestCode, String[] permissions,
                //                                          int[] grantResults)
                // to handle the case where the user grants the permission. See the documentation
                // for ActivityCompat#requestPermissions for more details.
                return true;
            }


            fusedLocationProviderClient.getLastLocation().addOnSuccessListener(MapsActivity.this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {

                    if (location != null) {
                        LatLng busLatLng = AppUtility.strToLatlng(preferencesManager.getStringValue(AppConstants.PREF_BUS_LOCATION));
                        Location busLocation = new Location("gps");
                        busLocation.setLongitude(busLatLng.longitude);
                        busLocation.setLatitude(busLatLng.latitude);

                        double bus_distance = location.distanceTo(busLocation);
                        if (bus_distance <= AppConstants.SOS_MIN_RANGE) {
                            enableSOS(location);
                        }
                    }
                }
            });

            return true;
        }

        // Lets the drawer toggle handle the toolbar home button before falling back to the default
        // handling.
        if (badgeDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends one SOS per trip, and only while the stored driving flag is set and the trip is not
     * completed. The flag and time are stored only after the write succeeds, and the flag is
     * cleared again when a snapshot shows the bus not driving.
     */
    private void enableSOS(Location location) {

        Boolean is_driving = preferencesManager.getBooleanValue(AppConstants.PREF_IS_DRIVING);
        Boolean is_trackenabled = true;
        Boolean is_trip_completed = preferencesManager.getBooleanValue(AppConstants.PREF_TRIP_COMPLETED);

        final String institute_key = preferencesManager.getStringValue(AppConstants.PREF_USER_INSTITUTE_KEY);
        final String bus_tracking_key = preferencesManager.getStringValue(AppConstants.PREF_BUS_TRACKING_KEY);
        final String user_key = preferencesManager.getStringValue(AppConstants.PREF_USER_KEY);

        Boolean isSosPressed = preferencesManager.getBooleanValue(AppConstants.PREF_SOS_PRESSED);

        if(is_driving && is_trackenabled && !is_trip_completed){
            if(!isSosPressed) {

                DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();

                // push() here only creates a unique, time-ordered key on the client; nothing is
                // written at that location.
                String push_key = databaseReference.push().getKey();
                String current_date = AppUtility.getCurrentDate();

                UserSosData userInfo = getUserData(location);

                Map<String, Object> objectMap = new HashMap<>();
                // Both paths go into one updateChildren call, so they succeed or fail together.
                // The live node is keyed by user, so a second SOS overwrites the first; the dated
                // log is keyed by the push id, so each SOS is kept.
                objectMap.put(AppConstants.PREF_STR_BUSTRACK_TB+"/" + institute_key+"/"+bus_tracking_key+"/"+AppConstants.PREF_STR_SOS+"/"+user_key, userInfo);
                objectMap.put(AppConstants.PREF_STR_SOS_TB+"/" + institute_key+"/"+bus_tracking_key+"/"+current_date+"/users/"+push_key, userInfo);

                databaseReference.updateChildren(objectMap, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                        // A failed write is not marked as sent, so the user can try again.
                        if(databaseError != null) {
                            Toast.makeText(MapsActivity.this, "SOS failed..", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        preferencesManager.setBooleanValue(AppConstants.PREF_SOS_PRESSED,true);
                        // Only the second space-separated token of the date-time, the time part,
                        // is stored; onCreateOptionsMenu passes it to getTimeDifferenceMinutes.
                        String[] dateTime = userInfo.getDateTime().split(" ");
                        preferencesManager.setStringValue(AppConstants.PREF_SOS_PRESSED_TIME,dateTime[1]);
                        Toast.makeText(MapsActivity.this, "SOS is successfull..", Toast.LENGTH_SHORT).show();
                        invalidateOptionsMenu();
                    }
                });

            }
        }else{
            Toast.makeText(this, "SOS will work when bus track is enabled..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the SOS record from stored profile values, the given location written as "lat,lng",
     * and the current date-time; the user type is lower-cased.
     */
    private UserSosData getUserData(Location location) {
        UserSosData userSosData= new UserSosData();

        userSosData.setBloodgroup(preferencesManager.getStringValue(AppConstants.PREF_USER_BG));
        userSosData.setBusName(preferencesManager.getStringValue(AppConstants.PREF_USER_BUS_NAME));
        userSosData.setBusNumber(preferencesManager.getStringValue(AppConstants.PREF_USER_BUS_NUMBER));
        userSosData.setDepartment(preferencesManager.getStringValue(AppConstants.PREF_USER_DEPT));
        userSosData.setEmergency(preferencesManager.getStringValue(AppConstants.PREF_USER_ALT_PHONE));
        userSosData.setLocation(String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude()));
        userSosData.setName(preferencesManager.getStringValue(AppConstants.PREF_USER_NAME));
        userSosData.setPhone(preferencesManager.getStringValue(AppConstants.PREF_USER_PHONE));
        userSosData.setRouteId(preferencesManager.getStringValue(AppConstants.PREF_USER_ROUTE_ID));
        userSosData.setRouteName(preferencesManager.getStringValue(AppConstants.PREF_USER_ROUTE_NAME));
        userSosData.setSemester(preferencesManager.getStringValue(AppConstants.PREF_USER_SEM));
        userSosData.setUserId(preferencesManager.getStringValue(AppConstants.PREF_USER_ID));
        userSosData.setUserKey(preferencesManager.getStringValue(AppConstants.PREF_USER_KEY));
        userSosData.setUserType(preferencesManager.getStringValue(AppConstants.PREF_USER_TYPE).toLowerCase());

        String currentDate = AppUtility.getCurrentDateTime();
        userSosData.setDateTime(currentDate);
        return userSosData;
    }

    /**
     * Handles the NavigationView's own menu items, which match the custom footer rows handled by
     * navigationItemSelected. Home only closes the drawer. This path opens notifications without
     * checking the connection.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_home) {
        } else if (id == R.id.nav_notification) {
            hideNotificationBadge();
            Intent notificationIntent = new Intent(MapsActivity.this,NotificationTabActivity.class);
            startActivity(notificationIntent);

        } else if (id == R.id.nav_busdetail) {
            Intent busDetailIntent = new Intent(MapsActivity.this,BusDetailActivity.class);
            startActivity(busDetailIntent);

        } else if (id == R.id.nav_settings) {
            Intent settingIntent = new Intent(MapsActivity.this,SettingsActivity.class);
            startActivity(settingIntent);


        } else if (id == R.id.nav_logout) {
            logout();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Handles clicks on the custom drawer rows and on the recent-notification panel by view id.
     * Notifications open only while connected; opening them clears the badge, and a click on the
     * panel adds the stored type of the latest notification as the "notification_type" extra. The
     * drawer closes afterwards.
     */
    public Boolean navigationItemSelected(View item) {
        // Handle navigation view item clicks here.
        int id = item.getId();

        if (id == R.id.navHomeLayout) {
        } else if (id == R.id.navNotificationLayout || id == R.id.notificationLayout) {
            if(ConnectivityReceiver.isConnected()) {
                hideNotificationBadge();
                Intent notificationIntent = new Intent(MapsActivity.this, NotificationTabActivity.class);


                if(id == R.id.notificationLayout) {
                    String notificationType = preferencesManager.getStringValue(AppConstants.PREF_RECENT_NOTIFICATION_TYPE);
                    notificationIntent.putExtra("notification_type",notificationType);
                }
                startActivity(notificationIntent);
            }

        } else if (id == R.id.navBusDetailLayout) {
            Intent busDetailIntent = new Intent(MapsActivity.this,BusDetailActivity.class);
            startActivity(busDetailIntent);

        } else if (id == R.id.navSettingLayout) {
            Intent settingsIntent = new Intent(MapsActivity.this,SettingsActivity.class);
            startActivity(settingsIntent);


        } else if (id == R.id.navLogoutLayout) {
            logout();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Asks for confirmation first. "No" gives the highlight back to home, since clicking the
     * logout row had moved it there.
     */
    private void logout() {

        MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(MapsActivity.this, R.style.AlertDialogTheme);
        materialAlertDialogBuilder.setTitle("Do you realy want to exit ? " );
        materialAlertDialogBuilder.setCancelable(false);
        materialAlertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                callLoginScreen();
            }
        });

        materialAlertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                navHomeLayout.setBackgroundColor(getResources().getColor(R.color.nav_bg));
                navLogoutLayout.setBackgroundColor(getResources().getColor(R.color.white));
                dialog.dismiss();
            }
        });
        materialAlertDialogBuilder.show();
    }

    /**
     * Clears the logged-in flag and starts the login screen with NEW_TASK and CLEAR_TASK, which
     * removes this activity and the rest of its task, so Back cannot return to the map.
     */
    private void callLoginScreen() {
        preferencesManager.setBooleanValue(AppConstants.PREF_IS_LOGGEDIN,false);
        Toast.makeText(this, "Logged out successfully.", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(MapsActivity.this,LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }


    /**
     * Restarts this screen with its own intent. The new instance repeats the permission, map and
     * subscription setup, and the old one detaches its listener as it is paused and destroyed.
     */
    public void refreshScreen() {
        finish();
        startActivity(getIntent());
    }

    /**
     * Called through the listener registered in onResume: getting a connection back restarts the
     * screen, and losing it switches to the offline view.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if(isConnected){
            refreshScreen();
        }else{
            showOfflineMode();
        }
    }

    /**
     * Detaches the tracking listener, so the database no longer calls back into this destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(checkUpdateReference != null) {
            checkUpdateReference.removeEventListener(checkUpdateValueEventListener);
        }
    }
}
