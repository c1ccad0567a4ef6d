/*
 * Checks CardReaderConnection's hex helpers: bytesToHex and hexStringToBytes absorb null and bad
 * input, while parseHexBytes and isHexString throw on null or malformed text.
 */
package card.reader.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HexHelpersTest {
    @Test
    public void bytesToHexGivesUpperCaseDigitsAndATrailingSpace() {
        // Two bytes give six characters, two digits and a space each; null gives an empty string,
        // not an exception.
        assertEquals("0A FF ", CardReaderConnection.bytesToHex(new byte[]{0x0A, (byte) 0xFF}));
        assertEquals("", CardReaderConnection.bytesToHex(null));
    }

    @Test
    public void hexStringToBytesSkipsSpacesAndNewlinesAndReturnsNullOnBadInput() {
        // Spaces and newlines are dropped first, leaving ffca01, whose six lower-case digits read
        // as FF CA 01.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xCA, 0x01}, CardReaderConnection.hexStringToBytes("ff ca\n01"));
        assertNull(CardReaderConnection.hexStringToBytes(null));
        // Whitespace alone leaves no digits, which counts as bad input: the result is null, not an
        // empty array.
        assertNull(CardReaderConnection.hexStringToBytes(" \n"));
        assertNull(CardReaderConnection.hexStringToBytes("F"));
        assertNull(CardReaderConnection.hexStringToBytes("FG"));
    }

    @Test
    public void parseHexBytesAndIsHexStringAreStrict() {
        assertArrayEquals(new byte[]{0x3F, (byte) 0xA0}, CardReaderConnection.parseHexBytes("3Fa0"));
        assertArrayEquals(new byte[0], CardReaderConnection.parseHexBytes(""));
        assertThrows(NullPointerException.class, () -> CardReaderConnection.parseHexBytes(null));
        assertThrows(IllegalArgumentException.class, () -> CardReaderConnection.parseHexBytes("F"));
        // "FF C" passes the even-length rule that rejected "F", so its space fails instead as a
        // number format error.
        assertThrows(NumberFormatException.class, () -> CardReaderConnection.parseHexBytes("FF C"));
        assertTrue(CardReaderConnection.isHexString(""));
        assertFalse(CardReaderConnection.isHexString("0x"));
        assertThrows(NullPointerException.class, () -> CardReaderConnection.isHexString(null));
    }
}
