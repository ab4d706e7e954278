package com.selvanor.studentsapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.database.FirebaseDatabase;
import com.selvanor.studentsapp.R;
import com.selvanor.studentsapp.activity.MapsActivity;
import com.selvanor.studentsapp.model.Route;
import com.selvanor.studentsapp.util.AppConstants;
import com.selvanor.studentsapp.util.PreferencesManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks the user for a route. The chosen route's bus is shown, and confirming stores the route and
 * its bus in the preferences and in the user's record, then reloads the tracking screen.
 */
public class SelectRouteFragment extends DialogFragment {
    private static final String ARG_ROUTES = "routes";
    private static final String ARG_INSTITUTE_KEY = "instituteKey";
    private Route selectedRoute;

    public static SelectRouteFragment newInstance(ArrayList<Route> routes, String instituteKey) {
        SelectRouteFragment fragment = new SelectRouteFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_ROUTES, routes);
        args.putString(ARG_INSTITUTE_KEY, instituteKey);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_route, container, false);
        // A route must be chosen before the screen can track anything.
        setCancelable(false);

        final ArrayList<Route> routes = (ArrayList<Route>) requireArguments().getSerializable(ARG_ROUTES);
        final ArrayList<String> routeNames = new ArrayList<>();
        for (Route route : routes) {
            routeNames.add(route.getRouteName());
        }

        final AutoCompleteTextView routeNameAutoComTv = view.findViewById(R.id.routeNameAutoComTv);
        final AutoCompleteTextView busNameAutoComTv = view.findViewById(R.id.busNameAutoComTv);
        routeNameAutoComTv.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_dropdown_item_1line, routeNames));
        routeNameAutoComTv.setOnClickListener(v -> routeNameAutoComTv.showDropDown());
        // The position is one of the shown (possibly filtered) list, so the route is found by name.
        routeNameAutoComTv.setOnItemClickListener((parent, v, position, id) -> {
            selectedRoute = routes.get(routeNames.indexOf(parent.getItemAtPosition(position)));
            busNameAutoComTv.setText(selectedRoute.getBusName());
        });

        view.findViewById(R.id.confirmRouteBtn).setOnClickListener(v -> {
            if (selectedRoute != null) {
                saveRoute(selectedRoute);
            }
        });
        return view;
    }

    /**
     * The user's record is in students_tb or staffs_tb by user type. The screen reloads at once;
     * the database client sends the write when it can.
     */
    private void saveRoute(Route route) {
        PreferencesManager preferencesManager = new PreferencesManager(requireContext());
        Map<String, Object> routeValues = new HashMap<>();
        routeValues.put(AppConstants.PREF_USER_ROUTE_ID, route.getRouteKey());
        routeValues.put(AppConstants.PREF_USER_ROUTE_NAME, route.getRouteName());
        routeValues.put(AppConstants.PREF_BUS_TRACKING_KEY, route.getBusKey());
        routeValues.put(AppConstants.PREF_USER_BUS_NAME, route.getBusName());
        routeValues.put(AppConstants.PREF_USER_BUS_NUMBER, route.getBusNumber());
        for (Map.Entry<String, Object> value : routeValues.entrySet()) {
            preferencesManager.setStringValue(value.getKey(), (String) value.getValue());
        }

        String userTable = preferencesManager.getStringValue(AppConstants.PREF_USER_TYPE)
                .equalsIgnoreCase(getString(R.string.user_type_student)) ? AppConstants.PREF_STR_STUDENTS_TB : AppConstants.PREF_STR_STAFFS_TB;
        FirebaseDatabase.getInstance().getReference(userTable)
                .child(requireArguments().getString(ARG_INSTITUTE_KEY))
                .child(preferencesManager.getStringValue(AppConstants.PREF_USER_KEY))
                .updateChildren(routeValues);

        dismiss();
        ((MapsActivity) requireActivity()).refreshScreen();
    }
}
