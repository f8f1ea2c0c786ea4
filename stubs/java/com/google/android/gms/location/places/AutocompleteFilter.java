// Stand-in for Google Play services' AutocompleteFilter: accepted and ignored (the app passes null).
package com.google.android.gms.location.places;

public final class AutocompleteFilter {
}
