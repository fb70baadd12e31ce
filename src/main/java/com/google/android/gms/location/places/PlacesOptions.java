/*
 * Holds the Places API options as final fields, each copied once from a PlacesOptions$Builder when
 * the object is constructed.
 */
package com.google.android.gms.location.places;

import android.support.annotation.Nullable;

import com.google.android.gms.common.api.Api$ApiOptions$Optional;

/**
 * An object to specify options for the Places API.
 */
public final class PlacesOptions implements Api$ApiOptions$Optional {
    @Nullable
    public final String afb;
    @Nullable
    public final String afc;
    public final int afd;

    /**
     * Package-private, so callers outside this package cannot call this constructor; after these
     * three copies the values cannot change.
     */
    PlacesOptions(PlacesOptions$Builder builder) {
        this.afb = PlacesOptions$Builder.access$4500(builder);
        this.afc = PlacesOptions$Builder.access$5000(builder);
        this.afd = PlacesOptions$Builder.access$5800(builder);
    }
}
