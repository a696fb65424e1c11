/*
 * Holds the C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.norraria.android.justcloud;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.norraria.android.justcloud.permission.C2D_MESSAGE";
    }
}
