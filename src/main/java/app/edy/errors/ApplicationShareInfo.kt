/*
 * Holds shared app state: a session, lock and init flags, the current card, named entries and the
 * deep link that opened each task. recordTaskIntent captures a launch intent's deep link under the
 * activity's task id, and getTaskInfo or getDeeplinkUri read it back later for any activity in
 * that task. getInstance hands out the application's appComponent and throws when no application
 * instance is set.
 */
package app.edy.errors

import android.app.Activity
import entry.AppEntry
import deeplink.DeeplinkUri
import jp.belvevio.edyapp.android.application.EdyApplication
import app.nfc3.AppSession

class ApplicationShareInfo {

  enum class ServiceMode(val value: String) {
    OSAIFU_ONLY("osaifu_only"),
    NFC_ONLY("nfc_only"),
    OSAIFU_NFC("osaifu_nfc"),
    UNKNOWN("unknown");

    companion object {
      @JvmStatic
      fun getType(key: String?): ServiceMode {
        for (mode in values()) {
          if (key == mode.value) {
            return mode
          }
        }
        return UNKNOWN
      }
    }
  }

  @JvmField var appSession: AppSession? = null
  @JvmField var locked = false
  @JvmField var initialized = false

  @JvmField var currentCardId: String? = null
  @JvmField var currentCardName: String? = null
  @JvmField val entries = HashMap<String, AppEntry>()
  @JvmField var pendingUpdate = false
  /**
   * Keyed by Android task id; a later recordTaskIntent for the same task replaces the earlier
   * entry.
   */
  @JvmField val taskInfos = HashMap<Int, DeeplinkUri>()

  /** Same as [getTaskInfo]: the deep link that opened the activity's task (empty when none). */
  fun getDeeplinkUri(activity: Activity?): DeeplinkUri = getTaskInfo(activity)

  /**
   * A null activity or an unrecorded task yields a new empty DeeplinkUri, so callers never receive
   * null.
   */
  fun getTaskInfo(activity: Activity?): DeeplinkUri {
    if (activity != null) {
      val taskId = activity.taskId
      val deeplinkUri = taskInfos[taskId]
      if (deeplinkUri != null) {
        return deeplinkUri
      }
    }
    return DeeplinkUri()
  }

  @Deprecated("")
  fun listActive(): ArrayList<AppEntry> {
    val entries = ArrayList<AppEntry>()
    for (entry in this.entries.values) {
      if (entry.isActive) {
        entries.add(entry)
      }
    }

    return entries
  }

  @Deprecated("")
  fun listInactive(): ArrayList<AppEntry> {
    val entries = ArrayList<AppEntry>()
    for (entry in this.entries.values) {
      if (entry.isActive) {
        continue
      }
      entries.add(entry)
    }

    return entries
  }

  @Deprecated("")
  fun hasEntry(name: String): Boolean {
    return entries[name] != null
  }

  @Deprecated("")
  fun getEntry(name: String): AppEntry? {
    return entries[name]
  }

  // Stores the deep-link path and app parameter of the activity's launch intent per task.
  fun recordTaskIntent(activity: Activity) {
    val intent = activity.intent
    val id = activity.taskId
    val uri = DeeplinkUri()
    // Only a VIEW intent with data fills path and app; any other launch still stores an empty
    // DeeplinkUri for the task.
    if ("android.intent.action.VIEW" == intent.action) {
      val data = intent.data
      if (data != null) {
        uri.path = data.path
        val queryParameter = data.getQueryParameter(DeeplinkUri.Param.APP.key)
        // A missing app parameter is stored as an empty string rather than null.
        uri.app = queryParameter ?: ""
      }
    }
    uri.toString()
    this.taskInfos[id] = uri
  }

  companion object {
    @JvmStatic
    fun getInstance(): ApplicationShareInfo {
      val application = EdyApplication.instance
      if (application != null) {
        return application.appComponent
      }

      throw IllegalStateException("ApplicationShareInfo is null")
    }
  }

}
