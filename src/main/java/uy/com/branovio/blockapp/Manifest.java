/*
 * Exposes one permission name string as a compile-time constant, nested under a lowercase
 * permission class.
 */
package uy.com.branovio.blockapp;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "uy.com.appmaker.blockapp.permission.C2D_MESSAGE";
    }
}
