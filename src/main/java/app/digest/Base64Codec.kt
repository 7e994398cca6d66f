/*
 * Wraps Android's Base64 with DEFAULT flags for strings, byte arrays and files. Text is turned
 * into bytes and back through a charset that is UTF-8 by default.
 */
package app.digest

import android.util.Base64
import java.io.File
import java.nio.charset.Charset

object Base64Codec {

    @JvmStatic
    @JvmOverloads
    fun encode(src: String , charset: Charset = Charsets.UTF_8): String = encode(src.toByteArray(charset))

    /**
     * With DEFAULT flags the output is split into lines and ends with a newline, so the returned
     * strings contain line breaks.
     */
    @JvmStatic
    fun encode(src: ByteArray): String = Base64.encodeToString(src,
        Base64.DEFAULT)
    @JvmStatic
    fun encodeByteArray(src: ByteArray): ByteArray = Base64.encode(src,
        Base64.DEFAULT
    )

    @JvmStatic
    @JvmOverloads
    fun decode(src: String, charset: Charset = Charsets.UTF_8): String = String(decode(src), charset)

    /**
     * With DEFAULT flags, decoding skips whitespace, so the line breaks added by encode are
     * accepted. Malformed input throws IllegalArgumentException.
     */
    @JvmStatic
    fun decode(src: String): ByteArray = Base64.decode(src,
        Base64.DEFAULT)
    @JvmStatic
    fun decodeToFile(src: String, file: File) {
        file.writeBytes(Base64.decode(src, Base64.DEFAULT))
    }
    @JvmStatic
    fun decode(src: ByteArray): ByteArray = Base64.decode(src,
        Base64.DEFAULT)
    @JvmStatic
    fun decodeToFile(src: ByteArray, file: File) {
        file.writeBytes(Base64.decode(src, Base64.DEFAULT))
    }

    @JvmStatic
    fun encode(src: File): String = encode(src.readBytes())
}
