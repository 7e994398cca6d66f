package app.digest

import java.io.File
import java.io.FileInputStream
import java.nio.charset.Charset
import java.util.zip.CRC32

object Crc32Checksum {

    /**
     * Calculate CRC32 checksum for the given data string.
     * @param data input string
     * @param charset charset to convert data to bytes
     * @param radix the radix to use when converting crc value to string (10,16 etc.)
     */
    @JvmStatic
    @JvmOverloads
    fun getValue(
        data: String,
        charset: Charset = Charsets.UTF_8,
        radix: Int = 16
    ): String {
        val crc = CRC32()
        crc.update(data.toByteArray(charset))
        return crc.value.toString(radix)
    }

    /**
     * Compute CRC32 checksum for an entire file.
     * @param file file to compute checksum for
     * @param radix radix used to format the resulting value (16 by default)
     */
    @JvmStatic
    @JvmOverloads
    fun getValue(file: File, radix: Int = 16): String = computeFileCrc(file, radix)

    private fun computeFileCrc(file: File, radix: Int): String {
        val crc = CRC32()
        FileInputStream(file).use { input ->
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            var read = input.read(buffer)
            while (read != -1) {
                crc.update(buffer, 0, read)
                read = input.read(buffer)
            }
        }
        return crc.value.toString(radix)
    }
}
