/*
 * Stand-in for the card reader maker's BLE library (see c_2): the GATT callback, which passes each
 * connection state change on to its listener.
 */
package c.a.a;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;

public class d_2 extends BluetoothGattCallback {
    private a_2 listener;
    int state = BluetoothProfile.STATE_DISCONNECTED;

    public interface a_2 {
        void a(BluetoothGatt gatt, int state, int oldState);
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        int oldState = state;
        state = newState;
        if (listener != null) {
            listener.a(gatt, newState, oldState);
        }
    }
}
