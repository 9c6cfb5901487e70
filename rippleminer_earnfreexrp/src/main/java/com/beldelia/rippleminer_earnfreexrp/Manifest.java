/*
 * Holds this package's C2D_MESSAGE permission name as a constant under Manifest.permission.
 */
package com.beldelia.rippleminer_earnfreexrp;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.beldelia.rippleminer_earnfreexrp.permission.C2D_MESSAGE";
    }
}
