/*
 * Presents a location question whose answer is a map point, stored in the step result as a
 * "latitude:longitude" string. getBodyView inflates the layout, or shows an app-settings prompt
 * when fine-location permission is missing, and registers a listener that adds a map fragment when
 * the view attaches and removes it on detach. When the map is ready, configureMapListeners
 * restores a saved answer or the last known device location and then enables the search box. Map
 * taps and geocoded searches both go through updateMapLocation, which moves the single marker and
 * writes the result. getBodyAnswerState later judges that stored result together with the
 * permission state.
 */
package com.lorvirix.axon.model.researchstack.steps.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lorvirix.axon.R;
import com.lorvirix.axon.model.researchstack.view.LocationStepMapFragment;
import com.lorvirix.axon.model.researchstack.view.MDEditText;
import com.lorvirix.axon.utils.AxonUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.researchstack.backbone.result.StepResult;
import org.researchstack.backbone.step.Step;
import org.researchstack.backbone.ui.step.body.BodyAnswer;
import org.researchstack.backbone.ui.step.body.StepBody;
import org.researchstack.backbone.utils.LocaleUtils;
import org.researchstack.backbone.utils.TextUtils;

/**
 * getBodyView must run before getBodyAnswerState or getStepResult, since it sets parent, context
 * and inputMethodManager, which those calls read.
 */
public class RSLocationBody implements StepBody {


    public Context context;
    public ViewGroup parent;
    /**
     * Stays null when permission was missing at view creation, and is enabled only once the map is
     * ready.
     */
    public MDEditText searchBox;
    /**
     * Left null when permission is missing, which is why every color update checks for null.
     */
    @Nullable
    public TextView question;
    /**
     * A value of 1 makes an invalid answer return a message and emphasis color instead of plain
     * INVALID.
     */
    public int viewType;
    public RSLocationStep step;
    public StepResult<String> result;
    public InputMethodManager inputMethodManager;
    /**
     * The same id is used by initLoader and destroyLoader in triggerSearch, so both must refer to
     * this one constant.
     */
    public final int SEARCH_ADDRESS_LOADER = 506;
    /**
     * Suffixed with the step identifier in getBodyView, so each location step gets its own
     * fragment tag.
     */
    public final String MAP_FRAGMENT_TAG = "map_fragment";

    public RSLocationBody(Step step, StepResult result) {
        // The step must be an RSLocationStep, or this cast throws.
        this.step = (RSLocationStep) step;

        // A null result is replaced with a fresh StepResult so later methods can read and write it
        // without null checks.
        if (result == null) {
            result = new StepResult(step);
        }

        this.result = result;

        // Starts as empty; updateMapLocation and a restored answer post false later.
        isStepEmpty.postValue(true);
    }


    private void attachMapFragment(FragmentActivity fragmentActivity, String mapFragmentTag) {
        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();

        LocationStepMapFragment mapFragment = (LocationStepMapFragment) fragmentManager
                .findFragmentByTag(mapFragmentTag);

        // An existing fragment under this tag is reused unless it is detached; otherwise a new one
        // is added to map_fragment_container.
        if (mapFragment == null || mapFragment.isDetached()) {
            mapFragment = new LocationStepMapFragment();

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.map_fragment_container, mapFragment, mapFragmentTag)
                    .commit();

        }
        // Runs for both the reused and the new fragment, so listeners are wired every time the
        // view attaches.
        mapFragment.getMapAsync(map -> {
            configureMapListeners(map);
        });
    }

    /**
     * The permission is checked on the first line, which is what lets setMyLocationEnabled be
     * called here.
     */
    @SuppressLint("MissingPermission")
    private void configureMapListeners(GoogleMap map) {
        // Returning here also avoids touching searchBox, which is null if permission was missing
        // when the view was built.
        if (needsToRequestPermissions()) {
            return;
        }
        map.getUiSettings().setMapToolbarEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);

        map.setMyLocationEnabled(true);

        map.setOnMapClickListener(latLng -> updateMapLocation(map, latLng, true));

        String answer = result.getResult();
        if (!TextUtils.isEmpty(answer)) {
            isStepEmpty.postValue(false);
            // For example "12.5:-3.25" splits into "12.5" and "-3.25", giving LatLng(12.5, -3.25),
            // and the camera jumps there without animation.
            String[] latLngSplit = answer.split(":");
            updateMapLocation(map, new LatLng(Double.valueOf(latLngSplit[0]), Double.valueOf(latLngSplit[1])), false);
        }

        // When the result map holds any entry, only its "answer" value is restored. The device
        // location is used only when the map is empty and the step asks for it.
        if (result.getResults().size() > 0) {
            if (result.getResults().get("answer") != null) {
                String[] latLngSplit = (result.getResults().get("answer")).split(":");
                updateMapLocation(map, new LatLng(Double.parseDouble(latLngSplit[0]), Double.parseDouble(latLngSplit[1])), false);
            }
        } else if (step.useCurrentLocation()) {
            LocationManager locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            // Passing false allows a disabled provider to be chosen; its last known location may
            // then be null, and no marker is placed.
            String bestProvider = locManager.getBestProvider(new Criteria(), false);
            Location currentLocation = locManager.getLastKnownLocation(bestProvider);

            if (currentLocation != null) {
                updateMapLocation(map,
                        new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()),
                        true);
            }
        }

        // Search is enabled only here because a search result needs this map instance to be shown.
        searchBox.setEnabled(true);
        searchBox.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Disabled while the lookup runs so a second search cannot start; onLoadFinished
                // enables it again.
                searchBox.setEnabled(false);

                inputMethodManager.hideSoftInputFromWindow(parent.getWindowToken(), 0);

                triggerSearch(searchBox.getText().toString(), map);
                return true;
            }
            return false;
        });
    }

    /**
     * Removing the fragment by the same tag means the next attach finds nothing and adds a fresh
     * fragment.
     */
    private void detachMapFragment(FragmentActivity fragmentActivity, String mapFragmentTag) {
        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();

        LocationStepMapFragment mapFragment = (LocationStepMapFragment) fragmentManager
                .findFragmentByTag(mapFragmentTag);

        if (mapFragment != null) {
            fragmentManager.beginTransaction().remove(mapFragment).commit();
        }
    }

    /**
     * An optional step is always valid; otherwise permission must be granted and a non-empty
     * answer stored.
     */
    private boolean isFieldConsideredValid() {
        boolean hasAnswer = !needsToRequestPermissions() &&
                !((result == null || TextUtils.isEmpty(result.getResult())));
        return step.isOptional() || hasAnswer;
    }


    private boolean needsToRequestPermissions(){
        return ContextCompat.checkSelfPermission(parent.getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED;
    }

    private void triggerSearch(String address, GoogleMap map) {

        final LoaderManager loaderManager = ((FragmentActivity) context).getSupportLoaderManager();

        // initLoader hands back any existing loader with this id, so destroying it after each load
        // is what makes the next search build a new loader whose callbacks hold the current map.
        Loader  loader = loaderManager.initLoader(SEARCH_ADDRESS_LOADER, null,
                new LoaderManager.LoaderCallbacks<LatLng>() {
                    @NonNull
                    @Override
                    public Loader<LatLng> onCreateLoader(int id, @Nullable Bundle args) {
                        return new SearchAddressTaskLoader((Application) context.getApplicationContext());
                    }

                    @Override
                    public void onLoadFinished(@NonNull Loader<LatLng> loader, LatLng data) {

                        // Null comes back when the geocoder finds no match or hits an I/O error.
                        if (data != null) {
                            updateMapLocation(map, data, true);
                        } else {
                            Toast.makeText(context, LocaleUtils.getLocalizedString(context, R.string.cannot_find_location),
                                    Toast.LENGTH_SHORT).show();
                        }

                        searchBox.setEnabled(true);
                        // Without this, a later initLoader would return the finished loader along
                        // with its old callbacks.
                        loaderManager.destroyLoader(SEARCH_ADDRESS_LOADER);
                    }

                    @Override
                    public void onLoaderReset(@NonNull Loader<LatLng> loader) {
                    }
                });

        // The cast holds because onCreateLoader only ever builds a SearchAddressTaskLoader.
        SearchAddressTaskLoader searchAddressTaskLoader = (SearchAddressTaskLoader) loader;
        // The address must be set before forceLoad, since loadInBackground reads it.
        searchAddressTaskLoader.setAddress(address);
        loader.forceLoad();
    }

    private void updateMapLocation(@NonNull GoogleMap map, @NonNull LatLng location,
                                   boolean animateCamera) {
        isStepEmpty.postValue(false);

        // Map calls are posted to the main looper because loader results may arrive from
        // elsewhere. The result below is written at once, without waiting for the redraw.
        new Handler(Looper.getMainLooper()).post(() -> {
            // Clearing first keeps exactly one marker on the map.
            map.clear();
            map.addMarker(new MarkerOptions().position(location));

            if (animateCamera) {
                map.animateCamera(CameraUpdateFactory.
                        newLatLngZoom(location, step.getDefaultZoomLevel()));
            } else {
                map.moveCamera(CameraUpdateFactory.
                        newLatLngZoom(location, step.getDefaultZoomLevel()));
            }
        });

        // For example 40.0 and -3.5 are stored as "40.0:-3.5", the form that configureMapListeners
        // splits on ":" when restoring.
        result.setResult(location.latitude + ":" + location.longitude);
    }

    private void updateTextColorCompat(@Nullable TextView tv, @ColorRes int colorResId) {
        // Skipped when the question view was never bound or no context has been set yet.
        if (tv != null && context != null) {
            tv.setTextColor(ContextCompat.getColor(context, colorResId));
        }
    }

    @Override
    public BodyAnswer getBodyAnswerState() {

        if (isFieldConsideredValid())
        {
            // A valid answer resets the question color, undoing an earlier emphasis.
            updateTextColorCompat(question, R.color.md_step_text_entry_color);
            return BodyAnswer.VALID;
        }

        // Only view type 1 colors the question and returns a message; any other type returns plain
        // INVALID.
        if (viewType == 1) {
            updateTextColorCompat(question, R.color.emphasis);
            return new BodyAnswer(false, R.string.md_location_step_empty);
        }

        return BodyAnswer.INVALID;
    }

    @Override
    public View getBodyView(int viewType, LayoutInflater inflater, ViewGroup parent) {
        View layout = inflater.inflate(R.layout.md_body_location_step, parent, false);
        this.parent = parent;
        this.viewType = viewType;

        // Kept for the loader, toast, settings intent and location manager used after this method
        // returns.
        context = parent.getContext();

        inputMethodManager = (InputMethodManager) parent.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);


        LinearLayout locationContainer = layout.findViewById(R.id.location_container);
        LinearLayout errorContainer = layout.findViewById(R.id.location_error_container);
        Button btnOpenAppSettings = layout.findViewById(R.id.button_open_app_settings);
        // Opens this app's system details page so the user can grant the permission, then finishes
        // the current activity.
        btnOpenAppSettings.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts( "package", context.getPackageName(), null );
            intent.setData(uri);
            context.startActivity(intent);
            AxonUtils.getActivity(context).finish();
        });
        // Permission is checked only while building the view, so granting it later does not
        // rebuild this layout.
        if (needsToRequestPermissions()){
            locationContainer.setVisibility(View.GONE);
            errorContainer.setVisibility(View.VISIBLE);
        }
        else {
            question = layout.findViewById(R.id.question);

            question.setText(step.getQuestion());
            question.setTextColor(step.getPrincipalTextColor());

            searchBox = layout.findViewById(R.id.location_search);
            searchBox.styleView(step.getColorSecondary());
            if (step.getPlaceholder() != null && !step.getPlaceholder().isEmpty()) {
                searchBox.setHint(step.getPlaceholder());
            }
            // Stays disabled until configureMapListeners has a ready map.
            searchBox.setEnabled(false);

            ImageButton clearButton = layout.findViewById(R.id.clear_button);
            clearButton.setOnClickListener(v -> searchBox.setText(""));

            Resources resources = parent.getResources();

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            params.leftMargin = resources
                    .getDimensionPixelSize(R.dimen.md_step_margin_left);

            params.rightMargin = resources
                    .getDimensionPixelSize(R.dimen.md_step_margin_right);


            layout.setLayoutParams(params);
            }
            // The map is attached even without permission; configureMapListeners then returns
            // early, and no listeners are set.
            if (parent.getContext() instanceof FragmentActivity) {
            layout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                public String mapFragmentTag = MAP_FRAGMENT_TAG + step.getIdentifier();

                @Override
                public void onViewAttachedToWindow(View v) {
                    attachMapFragment((FragmentActivity) context, mapFragmentTag);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    detachMapFragment((FragmentActivity) context, mapFragmentTag);
                }
            });
        } else {
            AxonUtils.assertDebugMode("Context must be a fragment activity");
        }

        return layout;
    }

    @Override
    public StepResult getStepResult(boolean skipped) {
        // A skipped step stores a null answer, dropping any point chosen earlier.
        if (skipped) {
            result.setResult(null);
        }

        // Uses the parent saved in getBodyView, so calling this before the view exists fails.
        inputMethodManager.hideSoftInputFromWindow(parent.getWindowToken(), 0);

        return result;
    }

    /**
     * Resolves a typed address to coordinates on a background thread, through the loader that
     * triggerSearch starts.
     */
    public static class SearchAddressTaskLoader extends AsyncTaskLoader<LatLng> {

        /**
         * The application context can be held for the whole lookup because it is not tied to the
         * activity.
         */
        public Application context;
        public String address;

        public SearchAddressTaskLoader(Application context) {
            super(context);
            this.context = context;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        @Override
        public LatLng loadInBackground() {
            // Uses the device's default locale when matching the address text.
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());

            try {
                // At most one match is asked for. No match (an empty or null list) or an
                // IOException all yield null, which shows the cannot-find toast.
                List<Address> addresses = geocoder.getFromLocationName(address, 1);
                if (addresses != null && addresses.size() > 0) {
                    // This local variable shadows the address field, which is not read again after
                    // the lookup.
                    Address address = addresses.get(0);
                    return new LatLng(address.getLatitude(), address.getLongitude());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }
    }
}
