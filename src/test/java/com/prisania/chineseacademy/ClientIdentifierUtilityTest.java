/*
 * Checks the device identifiers ClientIdentifierUtility reads once an app activity exists: the
 * Android ID from secure settings, a GUID that stays the same across calls, an empty OAID, and a
 * client ID that falls back to the Android ID.
 */
package com.prisania.chineseacademy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.provider.Settings;
import com.prisania.DPUnityPlayerActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClientIdentifierUtilityTest {
    @Test
    public void readsTheDeviceIdentifiers() {
        DPUnityPlayerActivity activity = Robolectric.buildActivity(DPUnityPlayerActivity.class).create().get();
        // The ID is written before initialize, so it is the value read.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        ClientIdentifierUtility.initialize();

        assertEquals("a1b2c3", ClientIdentifierUtility.getAndroidID());
        String guid = ClientIdentifierUtility.getGUID();
        assertFalse(guid.isEmpty());
        // A second call returns the same GUID, not a new one.
        assertEquals(guid, ClientIdentifierUtility.getGUID());
        assertEquals("", ClientIdentifierUtility.getOAID());
        // no IMEI or OAID here: the Android ID is the client ID
        assertEquals("a1b2c3", ClientIdentifierUtility.getClientId());
    }
}
