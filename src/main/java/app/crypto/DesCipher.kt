/*
 * Encrypts bytes or text with DES and returns Base64 text, and turns that text back into a string.
 * Each public overload turns its input and key into bytes and fits the key to 16 bytes. It then
 * hands off to doEncrypt or doDecrypt, which build a fresh key and cipher on every call, so no
 * state is shared between calls.
 */
package app.crypto

import app.digest.Base64Codec
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec

object DesCipher {

    /**
     * A bare algorithm name leaves the cipher mode and padding to the provider's defaults, so both
     * ends must run with the same provider setup.
     */
    private const val TRANSFORMATION = "DES"
    private const val ALGORITHM = "DES"

    @JvmStatic
    fun encrypt(input: ByteArray, key: ByteArray): String {
        // copyOf(16) cuts longer keys and zero-pads shorter ones, and DESKeySpec then reads only
        // the first 8 bytes. So "abcdefgh" and "abcdefghij" give the same key, and "abc" becomes
        // abc followed by five zero bytes.
        val boundedKey = key.copyOf(16)
        return Base64Codec.encode(doEncrypt(input, boundedKey))
    }

    @JvmStatic
    fun encrypt(input: ByteArray, key: String): String {
        val boundedKey = key.toByteArray().copyOf(16)
        return Base64Codec.encode(doEncrypt(input, boundedKey))
    }

    @JvmStatic
    fun encrypt(input: String, key: ByteArray): String {
        val boundedKey = key.copyOf(16)
        return Base64Codec.encode(doEncrypt(input.toByteArray(), boundedKey))
    }

    @JvmStatic
    fun encrypt(input: String, key: String): String {
        val boundedKey = key.toByteArray().copyOf(16)
        return Base64Codec.encode(doEncrypt(input.toByteArray(), boundedKey))
    }

    @JvmStatic
    fun decrypt(input: String, key: ByteArray): String {
        // Kotlin picks the ByteArray overload of Base64Codec.decode here because that overload
        // needs no default argument.
        val inputBytes = Base64Codec.decode(input)
        val boundedKey = key.copyOf(16)
        return String(doDecrypt(inputBytes, boundedKey))
    }

    @JvmStatic
    fun decrypt(input: String, key: String): String {
        val inputBytes = Base64Codec.decode(input)
        val boundedKey = key.toByteArray().copyOf(16)
        return String(doDecrypt(inputBytes, boundedKey))
    }

    private fun doEncrypt(input: ByteArray, key: ByteArray): ByteArray {
        val keySpec = DESKeySpec(key)
        val keyFactory = SecretKeyFactory.getInstance(ALGORITHM)
        val secretKey: SecretKey = keyFactory.generateSecret(keySpec)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, secretKey)
        return cipher.doFinal(input)
    }

    private fun doDecrypt(input: ByteArray, key: ByteArray): ByteArray {
        val keySpec = DESKeySpec(key)
        val keyFactory = SecretKeyFactory.getInstance(ALGORITHM)
        val secretKey = keyFactory.generateSecret(keySpec)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, secretKey)
        return cipher.doFinal(input)
    }

}
