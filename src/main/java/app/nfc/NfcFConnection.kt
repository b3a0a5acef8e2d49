/*
 * Wraps the NfcF handle of one tag and turns its runtime failures into IOException, so callers
 * need to catch only one type. The card code calls isConnected and wrapException around its tech
 * calls, and wrapException also reports any failure that does not look like an ordinary lost tag.
 */
package app.nfc

import android.nfc.Tag
import android.nfc.tech.NfcF
import app.crash.ErrorReporter
import java.io.IOException

class NfcFConnection(tag: Tag) {
    /**
     * Throws IOException when the tag does not support NfcF.
     */
    val nfc: NfcF = NfcF.get(tag) ?: throw IOException("NfcF.get(tag) failed")

    /**
     * Failures whose text matches either of these patterns are treated as an ordinary lost tag and
     * are not reported.
     */
    val outOfDateRegex = Regex("""Tag .* is out of date""")
    val notConnectedRegex = Regex("""Call connect\(\) first!""")

    @Throws(IOException::class)
    fun isConnected(): Boolean {
        try {
            return nfc.isConnected
        } catch (e: Exception) {
            throw wrapException(e)
        }
    }

    // Wraps any failure in an IOException; only unexpected failures are reported.
    fun wrapException(e: Exception): IOException {
        val result: Pair<Boolean, IOException> = when {
            // IOExceptions are returned as they are and are never reported.
            e is IOException -> {
                Pair(false, e)
            }
            e is SecurityException -> {
                Pair(!outOfDateRegex.containsMatchIn(e.toString()), IOException(e))
            }
            e is IllegalStateException -> {
                Pair(!notConnectedRegex.containsMatchIn(e.toString()), IOException(e))
            }
            else -> {
                // Any other exception type is wrapped and always reported.
                Pair(true, IOException(e))
            }
        }

        val (fatal, wrapped) = result

        if(fatal) {
            ErrorReporter.getInstance().recordException(e)
        }

        return wrapped
    }
}
