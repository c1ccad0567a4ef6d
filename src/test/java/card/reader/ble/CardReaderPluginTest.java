/*
 * Drives the plug-in through the same Dart helper under Robolectric, with a fresh activity and
 * registration before each test. Each action is followed by idling the main looper so callbacks
 * the connection posts run before the asserts; without it, events and toasts would not have
 * arrived yet. Tests check what Dart sees: scanResult calls, events carrying the reader's answers
 * as hex text, and toasts for authentication and refusals.
 */
package card.reader.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Looper;

import com.google.protobuf.ByteString;

import c.a.a.c_2;
import c.a.a.e_2;
import io.flutter.plugin.common.MethodCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * What Dart does, through the plug-in as registerWith joins it and the reader stand-in.
 * Readers are devices that outlast a test, so each test takes its own address.
 */
@RunWith(RobolectricTestRunner.class)
public class CardReaderPluginTest {
    /**
     * A four-byte card UID, which comes back in events followed by 90 00.
     */
    private static final byte[] UID = {0x04, (byte) 0xA2, 0x3B, 0x11};
    /**
     * false keeps Dart quiet; it still records calls and events.
     */
    private final Dart dart = new Dart(false);
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        CardReaderPlugin.registerWith(dart.registrar(activity));
        // Dart listens from the start, so every event from the test's actions is recorded.
        dart.listen();
    }

    /** Dart connects; GATT connects; everything the reader answers runs. */
    private c_2 connect(String address, String name, byte[] masterKey) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        c_2 reader = e_2.reader(device);
        // null leaves the reader on its own key; a key given here is one the connection does not
        // authenticate with, as the refused-key test shows.
        if (masterKey != null) {
            reader.setMasterKey(masterKey);
        }
        // connect answers success at once, before GATT connects.
        assertEquals("success", dart.call("connect", address));
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle();
        return reader;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scanReportsEachAdvertisementToDart() throws Exception {
        // Four structures: name "ACR" (type 9), manufacturer data with company id 4C 00 and byte
        // 7, 16-bit service data 0x180F with byte 100, and type 10 status 5.
        byte[] record = {4, 9, 'A', 'C', 'R', 4, (byte) 0xFF, 0x4C, 0x00, 0x07, 4, 0x16, 0x0F, 0x18, 100, 2, 10, 5, 0};
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:01");
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(record), -50, 0));

        assertEquals("success", dart.call("startScan", null));
        // Runs the scan result the shadow scanner delivers, which lands in dart.calls.
        idle();

        assertEquals(1, dart.calls.size());
        MethodCall call = dart.calls.get(0);
        assertEquals("scanResult", call.method);
        Map<?, ?> arguments = (Map<?, ?>) call.arguments;
        assertEquals("00:11:22:33:44:01", arguments.get("address"));
        AdvertisementData data = AdvertisementData.newBuilder().mergeFrom((byte[]) arguments.get("advertisementData")).build();
        assertEquals("ACR", data.getName());
        assertEquals(Collections.singletonMap(0x004C, ByteString.copyFrom(new byte[]{7})), data.getManufacturerDataMap());
        assertEquals(ByteString.copyFrom(new byte[]{100}), data.getServiceDataMap().get("0000180f-0000-1000-8000-00805f9b34fb"));
        assertEquals(StatusMessage.newBuilder().setStatus(5).build(), data.getStatus());
        assertEquals("success", dart.call("stopScan", null));
        // stopScan removed the callback that startScan registered, which works only because the
        // plug-in passes the same callback object to both.
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void connectAuthenticatesAndStreamsThePlacedCardsUid() {
        c_2 reader = connect("00:11:22:33:44:02", "ACR1255U-J1-0001", null);
        assertTrue(ShadowToast.showedToast("Card Reader Authenticated"));
        // The E1 00 00 40 01 answer to notify-on is not forwarded.
        assertTrue(dart.events.isEmpty());

        reader.placeCard(UID);
        idle();
        // Event text gives each byte as two hex digits plus a space: the UID, then 90 00.
        assertEquals(Collections.singletonList("04 A2 3B 11 90 00 "), dart.events);

        // Power saving (255) makes the code ask d() for the card status, which is 2 again.
        reader.powerSave();
        idle();
        assertEquals(Arrays.asList("04 A2 3B 11 90 00 ", "04 A2 3B 11 90 00 "), dart.events);
    }

    @Test
    public void sendApduAnswersReachDartOnlyWhileItListens() {
        connect("00:11:22:33:44:03", "ACR1255U-J1-0002", null);

        // The reader answers 63 00 to this APDU.
        dart.call("sendApdu", "00 A4 04 00");
        idle();
        assertEquals(Collections.singletonList("63 00 "), dart.events);

        // After cancel, the answer to the same APDU no longer reaches events.
        dart.cancel();
        dart.call("sendApdu", "00 A4 04 00");
        idle();
        assertEquals(1, dart.events.size());
    }

    @Test
    public void aRefusedKeyOrAnotherReaderLeavesItUnauthenticated() {
        // First a reader with a different master key, then one named "ACR122U"; neither connection
        // shows the "Card Reader Authenticated" toast.
        connect("00:11:22:33:44:04", "ACR1255U-J1-0003", "another key 0123".getBytes(StandardCharsets.US_ASCII));
        connect("00:11:22:33:44:05", "ACR122U", null);
        assertFalse(ShadowToast.showedToast("Card Reader Authenticated"));

        // Refused with a toast and no event.
        dart.call("sendApdu", "FF CA 00 00 00");
        idle();
        assertEquals("Not Authen!", ShadowToast.getTextOfLatestToast());
        assertTrue(dart.events.isEmpty());
    }

    @Test
    public void disconnectClosesGattAndMakesSendApduRefuseAgain() {
        connect("00:11:22:33:44:06", "ACR1255U-J1-0004", null);

        assertEquals("success", dart.call("disconnect", null));
        // The first GATT opened for that address is the one disconnect must have closed.
        BluetoothGatt gatt = shadowOf(adapter.getRemoteDevice("00:11:22:33:44:06")).getBluetoothGatts().get(0);
        assertTrue(shadowOf(gatt).isClosed());
        dart.call("sendApdu", "FF CA 00 00 00");
        idle();
        assertEquals("Not Authen!", ShadowToast.getTextOfLatestToast());
        assertTrue(dart.events.isEmpty());
    }

    @Test
    public void anUnknownMethodIsNotImplemented() {
        // This name is not in the plug-in's switch, so it answers notImplemented rather than
        // success.
        assertEquals("notImplemented", dart.call("readBattery", null));
    }
}
