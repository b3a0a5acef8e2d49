/*
 * Declares a serializable callback receiving a progress dialog, a progress value and varargs.
 */
package app.dialog2;

import android.app.ProgressDialog;

import java.io.Serializable;

public interface SerializableProgressUpdater extends Serializable {

  void onProgress(ProgressDialog dialog, int progress,
      Object... args);
}
