package com.beldelia.bitcoinminer;

/**
 * State that the app's screens share.
 */
public class StaticVariable {

    /**
     * The mined balance, restored from MainActivity's preferences when its view is set up.
     */
    public static float coin;
}
