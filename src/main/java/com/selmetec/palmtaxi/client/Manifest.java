/*
 * Holds the permission name BaseActivity requires of senders to its push receiver.
 */
package com.selmetec.palmtaxi.client;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE =
                "com.selmetec.palmtaxi.client.permission.C2D_MESSAGE";
    }
}
