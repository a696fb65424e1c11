/*
 * Declares the same C2D_MESSAGE permission string, with the justcloud package value.
 */
package com.norraria.lib;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.norraria.android.justcloud.permission.C2D_MESSAGE";
    }
}
