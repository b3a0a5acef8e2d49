package browser

import android.content.Intent
import android.net.Uri

/** What the sign-in code asks the system for when it looks for installed browsers. */
object BrowserSelector {

    /** A web link opened for viewing: every installed browser answers it. */
    @JvmField
    val BROWSER_INTENT: Intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"))
        .addCategory(Intent.CATEGORY_BROWSABLE)
}
