/*
 * Pairs a bonded heart-rate strap on the shadowed Bluetooth adapter, opens the record screen and
 * sends strap messages straight into the handler of the service's strap client. Readings must show
 * on the screen and be stored once per reading while recording. They must also reappear after a
 * lost-connection message has cleared them.
 */
package com.garrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Set;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import org.junit.Test;

import com.garrovik.prefs.StravaPreference;
import com.garrovik.run.R;
import com.garrovik.service.StravaActivityService;

/** Job 32: readings of a paired strap reach the record screen and are stored with the ride. */
public class RecordHeartRateTest extends RecordTestBase {

    @Test
    public void strapReadingsShowAndAreStored() throws Exception {
        pairStrap();
        NewRideActivity screen = openRecordScreen(MARIA, MARIA_PASSWORD);
        // the stand-in strap never connects: no reading yet, and the panel offers a rescan
        assertTrue(texts(screen), texts(screen).contains("[--][bpm][Heart rate]"));
        assertTrue(screen.findViewById(R.id.new_ride_hr_manage_status_image).isClickable());
        startRide(screen);
        fix(52.5200, 13.4050);
        strapPacket(142, 80);
        assertTrue(texts(screen), texts(screen).contains("[142][bpm][Heart rate]"));
        // One packet arrived while recording, so the repository holds one heart-rate row for this
        // activity.
        assertEquals(1, app.getRepository().getHeartRateCount(service.getActivityGuid()));
    }

    /** When the strap loses its connection and comes back with the same beat, the screen shows the beat again, not "--". */
    @Test
    public void sameReadingAfterLostConnectionShowsAgain() throws Exception {
        pairStrap();
        NewRideActivity screen = openRecordScreen(MARIA, MARIA_PASSWORD);
        // This reading arrives before any ride starts, and the screen still shows it.
        strapPacket(142, 80);
        assertTrue(texts(screen), texts(screen).contains("[142][bpm][Heart rate]"));
        // the strap client reports the connection lost (message 5), then the next beat
        strapHandler().obtainMessage(5).sendToTarget();
        settle(100);
        assertTrue(texts(screen), texts(screen).contains("[--][bpm][Heart rate]"));
        strapPacket(142, 80);
        assertTrue(texts(screen), texts(screen).contains("[142][bpm][Heart rate]"));
    }

    /** A paired strap on an enabled adapter, with strap readings turned on in the settings. */
    private void pairStrap() {
        // Newer Android levels require BLUETOOTH_CONNECT before bonded devices can be listed, so
        // it is granted first.
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT");
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        BluetoothDevice strap = bluetooth.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(strap).setName("HXM012345");
        shadowOf(bluetooth).setBondedDevices(Set.of(strap));
        // Bonding alone is not enough: strap readings must also be switched on in the preferences.
        StravaPreference.getPreferences().edit().putBoolean(StravaPreference.ZEPHYR_ENABLED.getKey(), true).commit();
    }

    /** The handler the strap client reports to. */
    private Handler strapHandler() throws Exception {
        // Reaches the service's private strap client by reflection; the handler it holds is where
        // the client posts its messages.
        Field field = StravaActivityService.class.getDeclaredField("zephyrConnection");
        field.setAccessible(true);
        return ((ZephyrManager) field.get(service)).handler;
    }

    /** A data packet as the strap client hands it to its handler: battery in byte 11, beats per minute in byte 12. */
    private void strapPacket(int bpm, int battery) throws Exception {
        byte[] packet = new byte[60];
        packet[11] = (byte) battery;
        packet[12] = (byte) bpm;
        // Sent as message 6 with the packet as obj; the short settle lets the handler and the
        // screen update before the caller asserts.
        strapHandler().obtainMessage(6, packet).sendToTarget();
        settle(100);
    }
}
