/*
 * Checks that decryptString restores what encryptString sealed, and that it gives null once a
 * single bit of the sealed bytes is changed.
 */
package app.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringCipherTest {

    @Test
    public void encryptedTextComesBackAndTamperingIsRefused() {
        String qr = "{\"type\":\"team\",\"id\":42}";
        String sealed = StringCipher.encryptString(qr);
        assertEquals(qr, StringCipher.decryptString(sealed));

        // The sealed text is Base64. Flipping the low bit of its last byte and encoding it again
        // changes exactly one bit of the sealed data.
        byte[] bytes = Base64.decode(sealed, Base64.DEFAULT);
        bytes[bytes.length - 1] ^= 1;
        assertNull(StringCipher.decryptString(Base64.encodeToString(bytes, Base64.DEFAULT)));
    }
}
