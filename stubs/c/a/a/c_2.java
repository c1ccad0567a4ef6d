/*
 * Stand-in for the card reader maker's BLE library and for the reader itself (a device), which no
 * registry serves. It keeps the names that the project calls, with only the members it calls; its
 * code is written from those calls. Every answer is worked out from the bytes sent and what the
 * reader holds, and posted to the main looper, as a real BLE stack answers later, to the listener
 * set at that time (none: the answer is dropped).
 */
package c.a.a;

import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A card reader. Besides the library's calls, its public methods placeCard, removeCard, powerSave
 * and setMasterKey stand for the user's hand on the device.
 */
public class c_2 {
    private static final byte[] GET_UID = {(byte) 0xFF, (byte) 0xCA, 0x00, 0x00, 0x00};
    /** Status word "no information given", for a failed get-UID and every other APDU. */
    private static final byte[] ERROR = {0x63, 0x00};
    private final Handler handler = new Handler(Looper.getMainLooper());
    private byte[] masterKey = "ACR1255U-J1 Auth".getBytes(StandardCharsets.US_ASCII);
    private byte[] cardUid;
    private e_2 cardStatusListener;
    private b_2 authenticationListener;
    private g_2 notificationListener;
    private h_2 escapeListener;

    /** Card status: 1 no card, 2 card present, 255 power saving. */
    public interface e_2 {
        void a(c_2 reader, int state);
    }

    /** The answer to b(key): 0 authenticated, else an error code. */
    public interface b_2 {
        void a(c_2 reader, int response);
    }

    /** The answer to a(enable): 0 when the reader's notifications are set. */
    public interface g_2 {
        void a(c_2 reader, int state);
    }

    /** The answer to e(command). */
    public interface h_2 {
        void a(c_2 reader, byte[] data, int errorCode);
    }

    public interface i_2 {
        void a(c_2 reader, byte[] response, int errorCode);
    }

    public interface f_2 {
        void a(c_2 reader, int property, Object value, int errorCode);
    }

    public void a(e_2 listener) {
        cardStatusListener = listener;
    }

    public void a(b_2 listener) {
        authenticationListener = listener;
    }

    public void a(g_2 listener) {
        notificationListener = listener;
    }

    public void a(h_2 listener) {
        escapeListener = listener;
    }

    /** Response APDUs answer requests that the project never sends, so this listener is never called. */
    public void a(i_2 listener) {
    }

    /** Device information answers requests that the project never sends, so this listener is never called. */
    public void a(f_2 listener) {
    }

    public void a(boolean enable) {
        handler.post(() -> {
            if (notificationListener != null) {
                notificationListener.a(this, 0);
            }
        });
    }

    /** Authenticates with the key: 0 when it equals the reader's master key, else 1. */
    public void b(byte[] key) {
        final int response = Arrays.equals(key, masterKey) ? 0 : 1;
        handler.post(() -> {
            if (authenticationListener != null) {
                authenticationListener.a(this, response);
            }
        });
    }

    /** Reports the card status again. */
    public void d() {
        report(cardUid != null ? 2 : 1);
    }

    /**
     * Escape command E0 00 00 40 xx is answered E1 00 00 40 xx; FF CA 00 00 00 with a card present
     * with its UID and 90 00; anything else with an error status word.
     */
    public void e(byte[] command) {
        final byte[] answer;
        if (command.length == 5 && command[0] == (byte) 0xE0 && command[1] == 0 && command[2] == 0 && command[3] == 0x40) {
            answer = command.clone();
            answer[0] = (byte) 0xE1;
        } else if (Arrays.equals(command, GET_UID) && cardUid != null) {
            answer = Arrays.copyOf(cardUid, cardUid.length + 2);
            answer[cardUid.length] = (byte) 0x90;
        } else {
            answer = ERROR.clone();
        }
        handler.post(() -> {
            if (escapeListener != null) {
                escapeListener.a(this, answer, 0);
            }
        });
    }

    public void placeCard(byte[] uid) {
        cardUid = uid.clone();
        report(2);
    }

    public void removeCard() {
        cardUid = null;
        report(1);
    }

    public void powerSave() {
        report(255);
    }

    public void setMasterKey(byte[] key) {
        masterKey = key.clone();
    }

    private void report(final int state) {
        handler.post(() -> {
            if (cardStatusListener != null) {
                cardStatusListener.a(this, state);
            }
        });
    }
}
