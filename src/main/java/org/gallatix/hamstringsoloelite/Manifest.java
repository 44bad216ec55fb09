/*
 * Exposes the package's C2D_MESSAGE permission name as a string constant.
 */
package org.gallatix.hamstringsoloelite;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "org.gallatix.hamstringsoloelite.permission.C2D_MESSAGE";
    }
}
