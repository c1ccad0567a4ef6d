/*
 * Stand-in for the card reader maker's BLE library (see c_2): detects the reader on a GATT
 * connection by its device name, an ACR1255U-J1 giving an a_2 and any other a plain c_2, and hands
 * it to its listener on the main looper.
 */
package c.a.a;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class e_2 {
    /** The readers by Bluetooth address: each is one device, whose card and key outlast a connection. */
    private static final Map<String, c_2> READERS = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private a_2 listener;

    public interface a_2 {
        void a(c_2 reader);
    }

    /** The reader that is this device, for the user's hand (see c_2). */
    public static c_2 reader(BluetoothDevice device) {
        c_2 reader = READERS.get(device.getAddress());
        if (reader == null) {
            String name = device.getName();
            reader = name != null && name.startsWith("ACR1255U-J1") ? new c.a.a.a_2() : new c_2();
            READERS.put(device.getAddress(), reader);
        }
        return reader;
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** Only a connected GATT has a reader to detect. */
    public void a(BluetoothGatt gatt, d_2 callback) {
        if (callback.state != BluetoothProfile.STATE_CONNECTED) {
            return;
        }
        final c_2 reader = reader(gatt.getDevice());
        handler.post(() -> {
            if (listener != null) {
                listener.a(reader);
            }
        });
    }
}
