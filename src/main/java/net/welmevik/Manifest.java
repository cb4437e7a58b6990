package net.welmevik;

/**
 * automatically generated assist class to allow compile-time checking and
 * labeling of project resources.
 *
 */
public final class Manifest {
    /**
     * Permission name built from the package name, as used for GCM message delivery.
     */
    public static final class permission {
        public static final String C2D_MESSAGE=
            "net.welmevik.permission.C2D_MESSAGE";
    }
}
