/*
 * Checks that OverflowPagerIndicator.getserver, after the native-lib library is loaded, returns
 * whatever address the mivilix.server system property holds.
 */
package com.mivilix;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.mivilix.overflowindicator.OverflowPagerIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeLibTest {

    @Test
    public void nativeStandInGivesTheServerAddressFromItsSetting() {
        System.loadLibrary("native-lib");
        System.setProperty("mivilix.server", "http://127.0.0.1:1234/");
        try {
            assertEquals("http://127.0.0.1:1234/", OverflowPagerIndicator.getserver());
        } finally {
            // Cleared afterwards so port 1234 does not stay set for later tests in the same JVM.
            System.clearProperty("mivilix.server");
        }
    }
}
