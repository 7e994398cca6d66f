/*
 * JUnit check that DesCipher encrypts like the JDK's DES/ECB/PKCS5Padding cipher keyed with the
 * first eight key bytes, and that its String and byte-array forms decrypt their own output.
 */
package app.crypto;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class DesCipherTest {

    @Test
    public void encryptsAsDesEcbWithTheKeysFirstEightBytesAndRoundTrips() throws Exception {
        String plain = "transfer 12.34 to 10086";
        String key = "0123456789abcdefXYZ";
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // Arrays.copyOf keeps the first 8 bytes, "01234567", of the 19-byte key.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(), 8), "DES"));
        // The 23-byte plain text pads to 24 bytes, giving 32 Base64 characters.
        byte[] expected = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));

        String encrypted = DesCipher.encrypt(plain, key);
        // trim lets trailing whitespace, such as a line feed, in DesCipher's output pass.
        assertEquals(Base64.getEncoder().encodeToString(expected), encrypted.trim());
        assertEquals(plain, DesCipher.decrypt(encrypted, key));
        assertEquals(plain, DesCipher.decrypt(DesCipher.encrypt(plain.getBytes(), key.getBytes()), key.getBytes()));
    }
}
