package com.lorvirix.axon.model.researchstack.view;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * The map of a location step.
 */
public class LocationStepMapFragment extends SupportMapFragment {
}
