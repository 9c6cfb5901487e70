/*
 * Holds the string name of an app-specific C2D_MESSAGE permission as a constant.
 */
package com.beldelia.bitcoinminer;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.beldelia.bitcoinminer.permission.C2D_MESSAGE";
    }
}
