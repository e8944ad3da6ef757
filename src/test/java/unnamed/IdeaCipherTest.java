package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** setKey pads or cuts the key to 16 characters; decrypt reads hex text. */
public class IdeaCipherTest {

    /**
     * The key spells words 1 to 8 as big-endian pairs of characters. The eight characters checked
     * spell the plaintext words 0 to 3.
     */
    @Test
    public void decryptsTheIdeaTestVector() {
        IdeaCipher cipher = new IdeaCipher();
        // The published IDEA vector: key words 1..8, plaintext words 0..3.
        cipher.setKey("\0\1\0\2\0\3\0\4\0\5\0\6\0\7\0\10");
        String clear = cipher.decrypt("11FBED2B01986DE5");
        assertTrue(clear.startsWith("\0\0\0\1\0\2\0\3"));
    }

    @Test
    public void keysArePaddedWithZerosOrCutAndOddHexIsRejected() {
        IdeaCipher cipher = new IdeaCipher();
        // A short key is filled with '0' characters: "abc" gains thirteen of them. A long key is
        // cut after 16.
        assertEquals("abc0000000000000", new String(cipher.setKey("abc")));
        assertEquals("0123456789abcdef", new String(cipher.setKey("0123456789abcdefXYZ")));
        // Fifteen hex digits are not whole bytes, so decrypt returns an empty string.
        assertEquals("", cipher.decrypt("11FBED2B01986DE"));
    }
}
