/*
 * Describes how an input becomes an Intent, and how a result code and Intent become an output.
 */
package app.activityresult

import android.content.Intent
import androidx.activity.ComponentActivity

abstract class ResultContract<I, O> {

  /**
   * Defaults to null, so only overriding subclasses supply a result here.
   */
  open fun getSynchronousResult(context: ComponentActivity, input: I): SyncResult<O>? {
    return null
  }

  abstract fun createIntent(context: ComponentActivity, input: I): Intent

  abstract fun parseResult(resultCode: Int, intent: Intent?): O

  class SyncResult<T>(@JvmField val value: T)
}
