/*
 * Bridges Dart's method calls to Android BLE scanning and to one CardReaderConnection.
 * registerWith builds both channels and gives the same connection to the event channel as its
 * stream handler and to the plug-in. What the connection produces after a method call therefore
 * reaches Dart as events. Scan results travel the other way, as "scanResult" calls on the method
 * channel.
 */
package card.reader.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * The class the Flutter host registers. Dart calls its methods on "card.reader.ble/methods" and
 * listens on "card.reader.ble/events", where the CardReaderConnection streams the reader's data.
 */
public class CardReaderPlugin implements MethodChannel.MethodCallHandler {
    /**
     * scanCallback also uses this channel to call back into Dart.
     */
    private final MethodChannel channel;
    private final CardReaderConnection connection;
    /**
     * Fetched once from the activity's BluetoothManager and reused by every method.
     */
    private final BluetoothAdapter adapter;

    /**
     * Each advertising device goes to Dart as "scanResult" with its address and its parsed
     * advertisement as AdvertisementData bytes.
     */
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            Map<String, Object> arguments = new HashMap<>();
            arguments.put("address", result.getDevice().getAddress());
            // The raw record bytes go through AdvertisementParser and come out as the serialized
            // message, which Dart decodes.
            arguments.put("advertisementData", AdvertisementParser.parseAdvertisement(result.getScanRecord().getBytes()).toByteArray());
            channel.invokeMethod("scanResult", arguments);
        }
    };

    private CardReaderPlugin(Activity activity, MethodChannel channel, CardReaderConnection connection) {
        this.channel = channel;
        this.connection = connection;
        this.adapter = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public static void registerWith(PluginRegistry.Registrar registrar) {
        MethodChannel channel = new MethodChannel(registrar.messenger(), "card.reader.ble/methods");
        CardReaderConnection connection = new CardReaderConnection(registrar.activity());
        new EventChannel(registrar.messenger(), "card.reader.ble/events").setStreamHandler(connection);
        channel.setMethodCallHandler(new CardReaderPlugin(registrar.activity(), channel, connection));
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "startScan":
                // startScan and stopScan must get this same callback object, or stopScan would not
                // match the running scan.
                adapter.getBluetoothLeScanner().startScan(scanCallback);
                break;
            case "stopScan":
                adapter.getBluetoothLeScanner().stopScan(scanCallback);
                break;
            case "connect":
                // The argument is the device's address string.
                connection.connect(adapter.getRemoteDevice((String) call.arguments));
                break;
            case "sendApdu":
                // The APDU arrives as a hex string, such as "FF CA 00 00 00".
                connection.sendApdu((String) call.arguments);
                break;
            case "disconnect":
                connection.disconnect();
                break;
            default:
                // The return skips result.success, so an unknown name such as "readBattery" is
                // answered only as not implemented.
                result.notImplemented();
                return;
        }
        // Success means only that the request was passed on. connect, for example, answers before
        // GATT connects, and its outcome arrives later as events or toasts.
        result.success(null);
    }
}
