/*
 * Runs every MinerAppTest job against this app under Robolectric, with BTC as the unit expected
 * after each balance.
 */
package com.beldelia.bitcoinminer;

import com.beldelia.testkit.MinerAppTest;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Bitcoin app's jobs.
 */
@RunWith(RobolectricTestRunner.class)
public class BitcoinMinerTest extends MinerAppTest {

    public BitcoinMinerTest() {
        super("BTC");
    }
}
