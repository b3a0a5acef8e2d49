package app.io

import java.io.ByteArrayOutputStream

/** Builds a byte message: UTF-8 texts and big-endian 32-bit lengths written to [stream]. */
class ByteWriter {
    val stream = ByteArrayOutputStream()

    fun writeString(text: String) {
        stream.write(text.toByteArray(Charsets.UTF_8))
    }

    fun writeInt(value: Int) {
        stream.write(value ushr 24)
        stream.write(value ushr 16)
        stream.write(value ushr 8)
        stream.write(value)
    }
}
