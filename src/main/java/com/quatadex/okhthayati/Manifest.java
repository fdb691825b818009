/*
 * Holds the app's custom cloud-to-device messaging permission name as a constant.
 */
package com.quatadex.okhthayati;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.quatadex.okhthayati.permission.C2D_MESSAGE";
    }
}
