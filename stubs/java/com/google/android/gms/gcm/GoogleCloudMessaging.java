// Stand-in for Google Play services' GoogleCloudMessaging: only the token scope the app asks for.
package com.google.android.gms.gcm;

public final class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
