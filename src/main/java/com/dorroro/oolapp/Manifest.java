/*
 * Holds the app's custom permission name as a string constant.
 */
package com.dorroro.oolapp;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.dorroro.oolapp.permission.C2D_MESSAGE";
    }
}
