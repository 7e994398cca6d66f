/*
 * JUnit checks for DigestUtil, Base64Codec and Crc32Checksum. Each helper is compared with the
 * JDK's MessageDigest, Base64 or CRC32 on the same bytes, or with fixed expected strings, across
 * String, byte[] and File inputs.
 */
package app.digest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.zip.CRC32;

import org.junit.Test;

public class DigestTest {

    /**
     * Lowercase two-digit hex of the JDK digest, the reference each hex helper is held to.
     */
    private static String jdkHex(String algorithm, byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance(algorithm).digest(data)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    @Test
    public void md5AndShaFamilyMatchTheJdkOnStringsBytesAndFiles() throws Exception {
        // UTF-8 text with non-ASCII characters, written to a temporary file so that the file
        // overloads hash the same bytes.
        byte[] data = "EasyChat 你好".getBytes(StandardCharsets.UTF_8);
        File file = File.createTempFile("digest", ".bin");
        Files.write(file.toPath(), data);
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", DigestUtil.sha1Hex("abc"));
        // The String overload must encode as UTF-8 to match the hash of data.
        assertEquals(jdkHex("SHA-1", data), DigestUtil.sha1Hex(new String(data, StandardCharsets.UTF_8)));
        assertEquals(jdkHex("SHA-224", data), DigestUtil.sha224Hex(data));
        // Passing true selects uppercase hex, as the uppercased reference shows; md5Hex below
        // follows the same rule.
        assertEquals(jdkHex("SHA-256", data).toUpperCase(), DigestUtil.sha256Hex(file, true));
        assertEquals(jdkHex("SHA-384", data), DigestUtil.sha384Hex(file));
        assertEquals(jdkHex("SHA-512", data), DigestUtil.sha512Hex(data));
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(data), DigestUtil.sha256(data));
        // Pinned to a fixed hex string for "abc" rather than to a JDK result.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DigestUtil.defaultDigestHex2("abc"));
        assertEquals(jdkHex("MD5", data).toUpperCase(), DigestUtil.md5Hex(file, true));
    }

    @Test
    public void hexEncodingPutsTheHighNibbleFirst() {
        byte[] data = {0x00, 0x0f, (byte) 0xf0, (byte) 0xab};
        // Each byte gives its high nibble first, so 0x0f becomes "0f" rather than "f0", and 0x00
        // keeps both zeros.
        assertEquals("000ff0ab", DigestUtil.hexOfBytes(data));
        assertEquals("000FF0AB", DigestUtil.hexOfBytes(data, true));
        assertEquals("616263", DigestUtil.hexOfString("abc"));
    }

    @Test
    public void base64MatchesTheJdkMimeEncoderAndRoundTrips() throws Exception {
        byte[] data = new byte[100];
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 7);
        // android.util.Base64.DEFAULT breaks lines at 76 characters and ends with a line feed
        String expected = Base64.getMimeEncoder(76, new byte[]{'\n'}).encodeToString(data) + "\n";
        // 100 bytes encode to 136 characters, so the expected text is 76 characters, a line feed,
        // 60 characters and a final line feed.
        assertEquals(expected, Base64Codec.encode(data));
        assertArrayEquals(data, Base64Codec.decode(expected.getBytes()));
        assertEquals("你好, EasyChat", Base64Codec.decode(Base64Codec.encode("你好, EasyChat"), StandardCharsets.UTF_8));
    }

    @Test
    public void crc32MatchesTheCheckValueAndTheJdk() throws Exception {
        assertEquals("cbf43926", Crc32Checksum.getValue("123456789"));
        // The third argument 10 asks for a decimal string, here 3421780262, the same value as the
        // hex result above.
        assertEquals(Long.toString(0xcbf43926L), Crc32Checksum.getValue("123456789", StandardCharsets.UTF_8, 10));
        byte[] data = new byte[20000];
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 31);
        File file = File.createTempFile("crc", ".bin");
        Files.write(file.toPath(), data);
        CRC32 crc = new CRC32();
        crc.update(data);
        // Long.toHexString gives lowercase hex with no leading zeros, so the file result must use
        // that form.
        assertEquals(Long.toHexString(crc.getValue()), Crc32Checksum.getValue(file));
    }
}
