/*
 * Computes MD5 and SHA-family message digests of strings, byte arrays and files, returning either
 * raw digest bytes or a hex string, and also hex-encodes data without hashing it. Each public
 * overload passes a fixed algorithm name to one of three private digest routines: strings are
 * encoded as UTF-8, byte arrays are hashed as given, and files are streamed in chunks. The hex
 * variants then pass the digest bytes to encodeHex, which maps each byte to two characters from a
 * lowercase or uppercase digit table. A new MessageDigest is created per call, so the object keeps
 * no mutable state between calls.
 */
package app.digest

import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest

object DigestUtil {

    /**
     * Lookup tables indexed by a nibble value from 0 to 15; encodeHex picks one of them by the
     * upperCase flag.
     */
    private val lowerDigits = "0123456789abcdef".toCharArray()
    private val upperDigits = "0123456789ABCDEF".toCharArray()

    /**
     * Encodes the string as UTF-8 before hashing, so non-ASCII characters contribute their
     * multi-byte encodings; getInstance throws NoSuchAlgorithmException if no provider supports
     * the name.
     */
    private fun digestString(data: String, algorithm: String): ByteArray {
        val digest = MessageDigest.getInstance(algorithm)
        digest.update(data.toByteArray(Charsets.UTF_8))
        return digest.digest()
    }

    /**
     * Hashes the array contents in a single update; an empty array yields the digest of empty
     * input.
     */
    private fun digestBytes(data: ByteArray, algorithm: String): ByteArray {
        val digest = MessageDigest.getInstance(algorithm)
        digest.update(data)
        return digest.digest()
    }

    /**
     * Streams the file through the digest rather than loading it, so memory use stays at one
     * buffer regardless of file size.
     */
    private fun digestFile(file: File, algorithm: String): ByteArray {
        val digest = MessageDigest.getInstance(algorithm)
        // If the file cannot be opened, the FileInputStream constructor throws before the try
        // block, so there is no stream to close.
        with(FileInputStream(file)) {
            try {
                val buffer = ByteArray(8192)
                var read = this.read(buffer)
                // read returns -1 only at end of stream; an empty file skips the loop and produces
                // the digest of empty input.
                while (read != -1) {
                    // Only the first read bytes are fed, since the last chunk usually fills the
                    // buffer only partly.
                    digest.update(buffer, 0, read)
                    read = this.read(buffer)
                }
            } finally {
                // Closing in finally releases the file handle even when a read throws.
                close()
            }
        }
        return digest.digest()
    }

    /**
     * Shared by every string hex overload: hashes the UTF-8 bytes, then hex-encodes the result.
     */
    private fun digestStringHex(data: String, algorithm: String, upperCase: Boolean): String {
        val bytes = digestString(data, algorithm)
        return hexOfBytes(bytes, upperCase)
    }

    private fun digestBytesHex(data: ByteArray, algorithm: String, upperCase: Boolean): String {
        val bytes = digestBytes(data, algorithm)
        return hexOfBytes(bytes, upperCase)
    }

    @JvmStatic
    fun digestDefault(data: String): ByteArray {
        return digestString(data, "MD5")
    }

    @JvmStatic
    fun digestDefault(file: File): ByteArray {
        return digestFile(file, "MD5")
    }

    @JvmStatic
    fun digestDefault(data: ByteArray): ByteArray {
        return digestBytes(data, "MD5")
    }

    /**
     * Overloads without the flag pass false, so they produce lowercase hex.
     */
    @JvmStatic
    fun defaultDigestHex(data: String): String {
        return defaultDigestHex(data, false)
    }

    /**
     * Delegates to the single-argument overload, giving the same lowercase MD5 hex as
     * defaultDigestHex(data).
     */
    @JvmStatic
    fun defaultDigestHex2(data: String): String {
        return defaultDigestHex(data)
    }

    @JvmStatic
    fun defaultDigestHex(data: String, upperCase: Boolean): String {
        return digestStringHex(data, "MD5", upperCase)
    }

    @JvmStatic
    fun defaultDigestHex(file: File): String {
        return defaultDigestHex(file, false)
    }

    /**
     * File hex variants stream the digest first and encode only its fixed-length result, not the
     * file contents.
     */
    @JvmStatic
    fun defaultDigestHex(file: File, upperCase: Boolean): String {
        val bytes = digestFile(file, "MD5")
        return hexOfBytes(bytes, upperCase)
    }

    @JvmStatic
    fun defaultDigestHex(data: ByteArray): String {
        return defaultDigestHex(data, false)
    }

    @JvmStatic
    fun defaultDigestHex(data: ByteArray, upperCase: Boolean): String {
        return digestBytesHex(data, "MD5", upperCase)
    }

    /**
     * MD5 digests are 16 bytes long.
     */
    @JvmStatic
    fun md5(data: String): ByteArray {
        return digestString(data, "MD5")
    }

    @JvmStatic
    fun md5(file: File): ByteArray {
        return digestFile(file, "MD5")
    }

    @JvmStatic
    fun md5(data: ByteArray): ByteArray {
        return digestBytes(data, "MD5")
    }


    /**
     * Lowercase by default; MD5 hex output is always 32 characters, two per digest byte.
     */
    @JvmStatic
    fun md5Hex(data: String): String {
        return md5Hex(data, false)
    }

    @JvmStatic
    fun md5Hex(data: String, upperCase: Boolean): String {
        return digestStringHex(data, "MD5", upperCase)
    }

    @JvmStatic
    fun md5Hex(file: File): String {
        return md5Hex(file, false)
    }

    @JvmStatic
    fun md5Hex(file: File, upperCase: Boolean): String {
        val bytes = digestFile(file, "MD5")
        return hexOfBytes(bytes, upperCase)
    }

    @JvmStatic
    fun md5Hex(data: ByteArray): String {
        return md5Hex(data, false)
    }

    @JvmStatic
    fun md5Hex(data: ByteArray, upperCase: Boolean): String {
        return digestBytesHex(data, "MD5", upperCase)
    }

    /**
     * SHA-1 digests are 20 bytes, giving 40 hex characters.
     */
    @JvmStatic
    fun sha1(data: String): ByteArray {
        return digestString(data, "SHA-1")
    }

    @JvmStatic
    fun sha1(file: File): ByteArray {
        return digestFile(file, "SHA-1")
    }

    @JvmStatic
    fun sha1(data: ByteArray): ByteArray {
        return digestBytes(data, "SHA-1")
    }


    @JvmStatic
    fun sha1Hex(data: String): String {
        return sha1Hex(data, false)
    }

    @JvmStatic
    fun sha1Hex(data: String, upperCase: Boolean): String {
        return digestStringHex(data, "SHA-1", upperCase)
    }

    @JvmStatic
    fun sha1Hex(file: File): String {
        return sha1Hex(file, false)
    }

    @JvmStatic
    fun sha1Hex(file: File, upperCase: Boolean): String {
        val bytes = digestFile(file, "SHA-1")
        return hexOfBytes(bytes, upperCase)
    }

    @JvmStatic
    fun sha1Hex(data: ByteArray): String {
        return sha1Hex(data, false)
    }

    @JvmStatic
    fun sha1Hex(data: ByteArray, upperCase: Boolean): String {
        return digestBytesHex(data, "SHA-1", upperCase)
    }


    /**
     * SHA-224 digests are 28 bytes, giving 56 hex characters.
     */
    @JvmStatic
    fun sha224(data: String): ByteArray {
        return digestString(data, "SHA-224")
    }

    @JvmStatic
    fun sha224(file: File): ByteArray {
        return digestFile(file, "SHA-224")
    }

    @JvmStatic
    fun sha224(data: ByteArray): ByteArray {
        return digestBytes(data, "SHA-224")
    }


    @JvmStatic
    fun sha224Hex(data: String): String {
        return sha224Hex(data, false)
    }

    @JvmStatic
    fun sha224Hex(data: String, upperCase: Boolean): String {
        return digestStringHex(data, "SHA-224", upperCase)
    }

    @JvmStatic
    fun sha224Hex(file: File): String {
        return sha224Hex(file, false)
    }

    @JvmStatic
    fun sha224Hex(file: File, upperCase: Boolean): String {
        val bytes = digestFile(file, "SHA-224")
        return hexOfBytes(bytes, upperCase)
    }

    @JvmStatic
    fun sha224Hex(data: ByteArray): String {
        return sha224Hex(data, false)
    }

    @JvmStatic
    fun sha224Hex(data: ByteArray, upperCase: Boolean): String {
        return digestBytesHex(data, "SHA-224", upperCase)
    }


    /**
     * SHA-256 digests are 32 bytes, giving 64 hex characters.
     */
    @JvmStatic
    fun sha256(data: String): ByteArray {
        return digestString(data, "SHA-256")
    }

    @JvmStatic
    fun sha256(file: File): ByteArray {
        return digestFile(file, "SHA-256")
    }

    @JvmStatic
    fun sha256(data: ByteArray): ByteArray {
        return digestBytes(data, "SHA-256")
    }

    @JvmStatic
    fun sha256Hex(data: String): String {
        return sha256Hex(data, false)
    }

    @JvmStatic
    fun sha256Hex(data: String, upperCase: Boolean): String {
        return digestStringHex(data, "SHA-256", upperCase)
    }

    @JvmStatic
    fun sha256Hex(file: File): String {
        return sha256Hex(file, false)
    }

    @JvmStatic
    fun sha256Hex(file: File, upperCase: Boolean): String {
        val bytes = digestFile(file, "SHA-256")
        return hexOfBytes(bytes, upperCase)
    }

    @JvmStatic
    fun sha256Hex(data: ByteArray): String {
        return sha256Hex(data, false)
    }

    @JvmStatic
    fun sha256Hex(data: ByteArray, upperCase: Boolean): String {
        return digestBytesHex(data, "SHA-256", upperCase)
    }

    /**
     * SHA-384 digests are 48 bytes, giving 96 hex characters.
     */
    @JvmStatic
    fun sha384(data: String): ByteArray {
        return digestString(data, "SHA-384")
    }

    @JvmStatic
    fun sha384(file: File): ByteArray {
        return digestFile(file, "SHA-384")
    }

    @JvmStatic
    fun sha384(data: ByteArray): ByteArray {
        return digestBytes(data, "SHA-384")
    }

    @JvmStatic
    fun sha384Hex(data: String): String {
        return sha384Hex(data, false)
    }

    @JvmStatic
    fun sha384Hex(data: String, upperCase: Boolean): String {
        return digestStringHex(data, "SHA-384", upperCase)
    }

    @JvmStatic
    fun sha384Hex(file: File): String {
        return sha384Hex(file, false)
    }

    @JvmStatic
    fun sha384Hex(file: File, upperCase: Boolean): String {
        val bytes = digestFile(file, "SHA-384")
        return hexOfBytes(bytes, upperCase)
    }

    @JvmStatic
    fun sha384Hex(data: ByteArray): String {
        return sha384Hex(data, false)
    }

    @JvmStatic
    fun sha384Hex(data: ByteArray, upperCase: Boolean): String {
        return digestBytesHex(data, "SHA-384", upperCase)
    }

    /**
     * SHA-512 digests are 64 bytes, giving 128 hex characters.
     */
    @JvmStatic
    fun sha512(data: String): ByteArray {
        return digestString(data, "SHA-512")
    }

    @JvmStatic
    fun sha512(file: File): ByteArray {
        return digestFile(file, "SHA-512")
    }

    @JvmStatic
    fun sha512(data: ByteArray): ByteArray {
        return digestBytes(data, "SHA-512")
    }

    @JvmStatic
    fun sha512Hex(data: String): String {
        return sha512Hex(data, false)
    }

    @JvmStatic
    fun sha512Hex(data: String, upperCase: Boolean): String {
        return digestStringHex(data, "SHA-512", upperCase)
    }

    @JvmStatic
    fun sha512Hex(file: File): String {
        return sha512Hex(file, false)
    }

    @JvmStatic
    fun sha512Hex(file: File, upperCase: Boolean): String {
        val bytes = digestFile(file, "SHA-512")
        return hexOfBytes(bytes, upperCase)
    }

    @JvmStatic
    fun sha512Hex(data: ByteArray): String {
        return sha512Hex(data, false)
    }

    @JvmStatic
    fun sha512Hex(data: ByteArray, upperCase: Boolean): String {
        return digestBytesHex(data, "SHA-512", upperCase)
    }

    @JvmStatic
    fun hexOfString(data: String): String {
        return hexOfString(data, false)
    }

    /**
     * Hex-encodes the string itself with no hashing; Kotlin's toByteArray defaults to UTF-8, so
     * "Hi" becomes bytes 0x48 0x69 and the result is "4869".
     */
    @JvmStatic
    fun hexOfString(data: String, upperCase: Boolean): String {
        val bytes = data.toByteArray()
        val hex = encodeHex(bytes, upperCase)
        return String(hex)
    }

    @JvmStatic
    fun hexOfFile(file: File): String {
        return hexOfFile(file, false)
    }

    /**
     * Unlike digestFile, readBytes loads the whole file into memory, and the result is twice as
     * many characters as the file has bytes.
     */
    @JvmStatic
    fun hexOfFile(file: File, upperCase: Boolean): String {
        val bytes = file.readBytes()
        val hex = encodeHex(bytes, upperCase)
        return String(hex)
    }

    @JvmStatic
    fun hexOfBytes(data: ByteArray): String {
        return hexOfBytes(data, false)
    }

    /**
     * Converts the char array from encodeHex into a String; an empty array gives an empty string.
     */
    @JvmStatic
    fun hexOfBytes(data: ByteArray, upperCase: Boolean): String {
        val hex = encodeHex(data, upperCase)
        return String(hex)
    }

    @JvmStatic
    fun encodeHex(data: ByteArray): CharArray {
        return encodeHex(data, false)
    }

    /**
     * Output length is exactly twice the input length, and the characters follow the byte order.
     */
    @JvmStatic
    fun encodeHex(data: ByteArray, upperCase: Boolean): CharArray {
        val length = data.size
        // Two hex characters per byte: high nibble first, then low nibble.
        val buffer = CharArray(length * 2)
        // Both tables share index positions, so the flag changes only the case of the letters a
        // through f.
        val hexDigits = if (upperCase) upperDigits else lowerDigits
        var nextIndex = 0
        for (i in 0 until length) {
            // Byte.toInt() sign-extends, so masking is needed to keep the index within 0..15; for
            // byte 0xA5 (-91), toInt gives 0xFFFFFFA5, masking with 0xF0 gives 0xA0 and shr 4
            // gives 10, which is 'a', and masking with 0x0F gives 5, so the pair written is "a5".
            buffer[nextIndex++] = hexDigits[(data[i].toInt() and 0xF0) shr 4]
            buffer[nextIndex++] = hexDigits[data[i].toInt() and 0x0F]
        }
        // nextIndex ends at length * 2, so every slot of the buffer has been filled.
        return buffer
    }
}
