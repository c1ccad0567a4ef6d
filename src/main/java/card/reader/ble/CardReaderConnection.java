/*
 * Connects an Android device to a card reader over Bluetooth LE and streams the reader's responses
 * to a Flutter event channel. connect opens the GATT link with a c.a.a.d_2 callback, whose
 * listener hands the gatt and that callback to gattManager. The listener on gattManager keeps a
 * reader only if it is an a_2, then registers listeners on it and calls a(true). Those listeners
 * drive a chain: state 0 sends the authentication challenge, a zero auth response sets
 * authenticated and calls onAuthenticated, and onAuthenticated sends the notify-on command and
 * forwards incoming data to the event sink as hex. Every listener re-posts its work with
 * runOnUiThread, so the fields it touches change on the UI thread.
 */
package card.reader.ble;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.widget.Toast;

import c.a.a.a_2;
import c.a.a.c_2;
import io.flutter.plugin.common.EventChannel;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class CardReaderConnection implements EventChannel.StreamHandler {
    /**
     * The on and off commands differ only in the last byte, 01 versus 00. The on command is sent
     * after authentication and the off command in disconnect.
     */
    private static final byte[] NOTIFY_ON_COMMAND = {(byte) 0xE0, 0x00, 0x00, 0x40, 0x01};
    private static final byte[] NOTIFY_OFF_COMMAND = {(byte) 0xE0, 0x00, 0x00, 0x40, 0x00};
    private Activity activity;
    private BluetoothGatt gatt;
    private c_2 cardReader;
    c.a.a.e_2 gattManager;
    private c.a.a.d_2 gattCallback;
    private EventChannel.EventSink eventSink;
    private Boolean connected;
    /**
     * Gates sendApdu. It is set only by the auth-response listener and cleared by that listener or
     * by disconnect.
     */
    private Boolean authenticated = false;

    /**
     * Each ASCII digit is decoded on its own with Byte.decode to a value from 0 to 15. The high
     * value is shifted four bits and XORed with the low one, which equals OR because the bits
     * never overlap: '3' and 'F' give 0x3F. A non-hex byte makes Byte.decode throw
     * NumberFormatException.
     */
    private static byte combineHexNibbles(byte highDigit, byte lowDigit) {
        return (byte) ((Byte.decode("0x" + new String(new byte[]{highDigit})) << 4)
                ^ Byte.decode("0x" + new String(new byte[]{lowDigit})));

    }

    /**
     * Emits two uppercase digits and a space for each byte, trailing space included, so {0x0A,
     * 0xFF} gives "0A FF ", and null gives "". Masking stops a negative byte from printing as
     * ffffffff.
     */
    public static String bytesToHex(byte[] bytes) {
        String ret = "";
        if (bytes != null) {
            for (int i = 0; i < bytes.length; i++) {
                int b = bytes[i] & 0xFF;
                String hex = Integer.toHexString(b);
                if (hex.length() == 1) {
                    hex = "0" + hex;
                }
                ret += hex.toUpperCase(Locale.US) + " ";
            }
        }
        return ret;
    }

    /**
     * Any nonzero error yields "error" whatever the response holds. With no error, an empty or
     * null response yields "".
     */
    private String formatApduResponse(byte[] response, int error) {
        if (error == 0) {
            if (response != null && response.length > 0) {
                return bytesToHex(response);
            }
            return "";
        } else {
            return "error";
        }
    }

    private static boolean isHexDigit(byte c) {
        return ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'F') || (c >= 'a' && c <= 'f'));
    }

    /**
     * Returns null instead of throwing for null, empty, odd-length or non-hex input. Spaces and
     * newlines are removed first, so "E0 00\n00" becomes three bytes.
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (null == hexString || hexString.isEmpty()) {
            return null;
        }

        hexString = hexString.replace(" ", "");
        hexString = hexString.replace("\n", "");

        // Emptiness is checked again because input made only of spaces or newlines is empty once
        // stripped.
        if (hexString.isEmpty() || hexString.length() % 2 != 0 || !isHexString(hexString)) {
            return null;
        }

        return parseHexBytes(hexString);
    }

    /**
     * Unlike hexStringToBytes, spaces are kept and bad input throws: null gives
     * NullPointerException, odd length gives IllegalArgumentException, and a non-hex pair gives
     * NumberFormatException. Empty input gives an empty array.
     */
    public static byte[] parseHexBytes(String hexString) {
        if (hexString == null) {
            throw new NullPointerException("string was null");
        }

        int stringLength = hexString.length();

        if (stringLength == 0) {
            return new byte[0];
        } else if (stringLength % 2 == 1) {
            throw new java.lang.IllegalArgumentException("string length should be an even number");
        }

        byte[] bytes = new byte[stringLength / 2];
        byte[] stringBytes = hexString.getBytes();

        for (int i = 0; i < stringLength; i += 2) {
            if (isHexDigit(stringBytes[i]) && isHexDigit(stringBytes[i + 1])) {
                bytes[i / 2] = combineHexNibbles(stringBytes[i], stringBytes[i + 1]);
            } else {
                throw new NumberFormatException("string contained invalid value");
            }
        }

        return bytes;
    }

    /**
     * An empty string counts as hex.
     */
    public static boolean isHexString(String hexString) {
        if (hexString == null) {
            throw new NullPointerException("string was null");
        }

        for (int i = 0; i < hexString.length(); i++) {
            if (!isHexDigit((byte) hexString.charAt(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * The key text becomes UTF-8 bytes, then spaced hex, then bytes again. hexStringToBytes strips
     * the spaces, so data ends up equal to array. Nothing is sent while cardReader is null.
     */
    private void sendAuthChallenge() throws UnsupportedEncodingException {
        if(cardReader == null) {
            System.out.println("\n\n\nCARD NOT READDY: mBlue=null\n\n\n");
            return;
        }

        String authKey = "ACR1255U-J1 Auth";
        byte[] array = authKey.getBytes("UTF-8");
        String hex = bytesToHex(array);
        System.out.println("HEX: " + hex);
        byte[] data = hexStringToBytes(hex);


        if(data != null && data.length > 0)
            cardReader.b(data);
        else
            System.out.println("CHARRACTER ERROR");
    }

    /**
     * Must run only after cardReader is set, as the listener in connect does. Each listener below
     * posts to the UI thread before touching fields or showing a toast.
     */
    private void registerCallbacks() {
        cardReader.a(new c_2.e_2() {
            @Override
            public void a(final c_2 reader, final int state) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // State 2 asks for the card UID, which sendApdu refuses unless
                        // authenticated. State 255 calls d on the reader, and other states are
                        // ignored.
                        switch (state) {
                            case 2:
                                requestCardUid();
                                break;
                            case 255:
                                reader.d();
                        }
                    }
                });
            }
        });

        cardReader.a(new c_2.b_2() {
            @Override
            public void a(c_2 reader, final int response) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Zero is the only response taken as success. Anything else clears the
                        // flag, so later APDUs are refused.
                        if (response == 0) {
                            authenticated = true;
                            onAuthenticated();
                        } else {
                            authenticated = false;
                        }
                    }
                });
            }
        });

        cardReader.a(new c_2.i_2() {
            @Override
            public void a(c_2 reader, final byte[] response, final int errorCode) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "APDU: " + formatApduResponse(response, errorCode), Toast.LENGTH_SHORT).show();
                    }
                });
            }

        });

        // Authenticate once notifications have been enabled
        cardReader.a(new c_2.g_2() {
            @Override
            public void a(c_2 reader, final int state) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any state other than 0 is ignored here.
                        if (state == 0) {
                            connected = true;
                            startAuthentication();
                        }
                    }
                });
            }
        });

        // Show the device information values as they arrive
        cardReader.a(new c_2.f_2() {
            @Override
            public void a(c_2 reader, final int property, final Object value, final int errorCode) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (errorCode != 0) {
                            Toast.makeText(activity, "Failed to read device info!", Toast.LENGTH_SHORT).show();
                        } else {
                            String label = "";

                            // Codes not listed return early, so nothing is shown or printed for
                            // them. Code 10787 shows the bare value without a label.
                            switch (property) {
                                case 10789:
                                    label = "DEVICE_INFO_SERIAL_NUMBER_STRING: " + value.toString();
                                    break;
                                case 10788:
                                    label = "DEVICE_INFO_MODEL_NUMBER_STRING: " + value.toString();
                                    break;
                                case 10793:
                                    label = "DEVICE_INFO_MANUFACTURER_NAME_STRING: " + value.toString();
                                    break;
                                case 10791:
                                    label =  "DEVICE_INFO_HARDWARE_REVISION_STRING: " + value.toString();
                                    break;
                                case 10790:
                                    label = "DEVICE_INFO_FIRMWARE_REVISION_STRING: " + value.toString();
                                    break;
                                case 10787:
                                    label = value.toString();
                                    break;
                                default:
                                    return;
                            }
                            Toast.makeText(activity, label, Toast.LENGTH_SHORT).show();
                            System.out.println(value.toString());
                        }
                    }
                });
            }
        });
    }


    /**
     * Sends the notify-off command while the reader is still held. It then passes null to the
     * setters that received listeners in connect and onAuthenticated, resets authentication, and
     * only then disconnects and closes the GATT link. Each step checks its field for null and
     * nulls it afterwards, so a repeated call skips them.
     */
    void disconnect() {
        if (this.cardReader != null) {
            this.cardReader.e(NOTIFY_OFF_COMMAND);
            this.cardReader.a((c_2.h_2) null);
            this.cardReader = null;
        }

        if (this.gattManager != null) {
            this.gattManager.a((c.a.a.e_2.a_2) null);
            this.gattManager = null;
        }
        if (this.gattCallback != null) {
            this.gattCallback.a((c.a.a.d_2.a_2) null);
            this.gattCallback = null;
        }

        authenticated = false;

        if (this.gatt != null) {
            this.gatt.disconnect();
            this.gatt.close();
            this.gatt = null;
        }
    }

    /**
     * Uses the activity from the constructor both for connectGatt and for runOnUiThread in the
     * listeners.
     */
    public void connect(BluetoothDevice device) {
        gattManager = new c.a.a.e_2();
        gattManager.a(new c.a.a.e_2.a_2() {
            @Override
            public void a(final c_2 reader) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A reader that is not an a_2 is ignored and leaves cardReader unchanged.
                        if (reader instanceof a_2) {

                            cardReader = reader;
                            registerCallbacks();
                            cardReader.a(true);
                        }
                    }
                });
            }
        });


        gattCallback = new c.a.a.d_2();


        gattCallback.a(new c.a.a.d_2.a_2() {
            @Override
            public void a(final BluetoothGatt gatt, final int state, final int oldState) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // After disconnect gattManager is null, so a state change that arrives
                        // late does nothing.
                        if (gattManager != null) {
                            gattManager.a(gatt, gattCallback);
                            CardReaderConnection.this.gatt = gatt;

                        }
                    }
                });
            }
        });

        // autoConnect is false, so Android makes a direct connection attempt instead of waiting
        // for the device to appear.
        gatt = device.connectGatt(activity, false, gattCallback);

    }


    /**
     * Stores the activity used for toasts, runOnUiThread and connectGatt.
     */
    public CardReaderConnection(Activity activity) {
        Handler mHandler = new Handler();

        this.activity = activity;
    }

    /**
     * Only spaces are removed, so a newline or an odd digit count makes parseHexBytes throw; "FF
     * CA 00 00 00" becomes five bytes. cardReader is always set while authenticated is true,
     * because only a listener on it sets the flag and disconnect clears both.
     */
    public void sendApdu(String msg) {
        if (authenticated) {
            String message = msg.replace(" ", "");
            byte[] apdu = parseHexBytes(message);

            cardReader.e(apdu);
        }else{
            Toast.makeText(this.activity, "Not Authen!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on the UI thread, called from the auth-response listener.
     */
    public void onAuthenticated() {
        Toast.makeText(this.activity, "Card Reader Authenticated", Toast.LENGTH_SHORT).show();
        cardReader.e(NOTIFY_ON_COMMAND);

        // Setup default callback to receive notifications
        cardReader.a(new c_2.h_2() {
            @Override
            public void a(c_2 reader, final byte[] data, final int errorCode) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final String detectMessage= "E100004001";
                        String strData = bytesToHex(data);
                        // bytesToHex adds spaces and a trailing space, so those are removed before
                        // the comparison with detectMessage.
                        strData = strData.trim().replace(" ", "").toUpperCase();

                        // Forward everything except the E1 00 00 40 01 response
                        if(!strData.equals(detectMessage)) {
                            // With no Flutter listener the sink is null and the data is dropped.
                            if(CardReaderConnection.this.eventSink!= null)
                                CardReaderConnection.this.eventSink.success(formatApduResponse(data, errorCode));
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends a fixed five-byte APDU through sendApdu, so it is refused with a toast unless
     * authenticated.
     */
    public void requestCardUid() {
        sendApdu("FF CA 00 00 00");
    }

    public void startAuthentication() {
        try {
            // The catch cannot fire in practice, because every Java platform supports UTF-8.
            sendAuthChallenge();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancel(Object arguments) {
        // After cancel, data reaching the listener set in onAuthenticated is dropped.
        this.eventSink = null;
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        // The sink stays in place until onCancel replaces it with null.
        this.eventSink = events;
    }
}
