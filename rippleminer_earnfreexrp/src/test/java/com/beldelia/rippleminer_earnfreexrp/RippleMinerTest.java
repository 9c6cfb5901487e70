/*
 * Runs every MinerAppTest job against this app under Robolectric, with XRP as the unit expected
 * after each balance.
 */
package com.beldelia.rippleminer_earnfreexrp;

import com.beldelia.testkit.MinerAppTest;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Ripple app's jobs.
 */
@RunWith(RobolectricTestRunner.class)
public class RippleMinerTest extends MinerAppTest {

    public RippleMinerTest() {
        super("XRP");
    }
}
