/*
 * Runs the plug-in end to end under Robolectric as a printed walkthrough rather than a checked
 * test. It registers the plug-in through Dart and feeds one scan record. It then drives scan,
 * connect, a card placed on the reader, an APDU, disconnect and a refused APDU. Every Dart call
 * goes through step, which prints the call and its answer and then runs the main looper, so
 * callbacks and toasts appear before the next step.
 */
package card.reader.ble;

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

import c.a.a.e_2;
import io.flutter.plugin.common.MethodCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * The example: does the Flutter host's part (an activity, a registrar, Dart's end of the channels)
 * and runs the whole flow against one advertising reader, printing what reaches Dart and each
 * toast. Run it with the README's command; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class CardReaderExample {
    private static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * Counts the toasts already printed, so idle prints only new ones.
     */
    private int toasts;

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BluetoothAdapter adapter = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // true makes Dart print every call and event it receives.
        Dart dart = new Dart(true);
        CardReaderPlugin.registerWith(dart.registrar(activity));
        dart.listen();

        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("ACR1255U-J1-Example");
        // Three structures. First, type 9 name "ACR1255": length 8 is the type byte plus 7
        // characters. Second, manufacturer data with company id bytes 2F 07 (key 0x072F, 1839) and
        // value 01 02. Third, type 10 with status byte 1, followed by the 0 terminator.
        byte[] record = {8, 9, 'A', 'C', 'R', '1', '2', '5', '5', 5, (byte) 0xFF, 0x2F, 0x07, 0x01, 0x02, 2, 10, 1, 0};
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(record), -60, 0));

        step(dart, "startScan", null);
        // The scan result was recorded in dart.calls during startScan's idle, and each one is
        // decoded back from its bytes.
        for (MethodCall call : dart.calls) {
            Map<?, ?> arguments = (Map<?, ?>) call.arguments;
            AdvertisementData data = AdvertisementData.newBuilder().mergeFrom((byte[]) arguments.get("advertisementData")).build();
            System.out.println("   " + arguments.get("address") + ": name " + data.getName() + ", status message " + hex(data.getStatus().toByteString()));
            for (Map.Entry<Integer, ByteString> entry : data.getManufacturerDataMap().entrySet()) {
                System.out.println("   manufacturer " + entry.getKey() + ": " + hex(entry.getValue()));
            }
            for (Map.Entry<String, ByteString> entry : data.getServiceDataMap().entrySet()) {
                System.out.println("   service " + entry.getKey() + ": " + hex(entry.getValue()));
            }
        }
        step(dart, "stopScan", null);
        step(dart, "connect", ADDRESS);
        System.out.println("GATT connected");
        // GATT connects only when simulated here; connect by itself only starts it.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle();
        System.out.println("A card is placed on the reader");
        e_2.reader(device).placeCard(new byte[]{0x04, (byte) 0xA2, 0x3B, 0x11});
        idle();
        step(dart, "sendApdu", "FF CA 00 00 00");
        step(dart, "disconnect", null);
        // After disconnect this call is refused, as CardReaderPluginTest checks, and the toast
        // printed shows the refusal.
        step(dart, "sendApdu", "FF CA 00 00 00");
    }

    private void step(Dart dart, String method, Object arguments) {
        System.out.println("Dart -> " + method + (arguments != null ? " " + arguments : ""));
        System.out.println("   " + dart.call(method, arguments));
        idle();
    }

    private static String hex(ByteString bytes) {
        return CardReaderConnection.bytesToHex(bytes.toByteArray());
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        // Only the latest toast's text is printed, so if one idle showed two toasts, the first is
        // not printed.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
