/*
 * Sets the dialog's progress to the index and, if extra arguments exist, sets its message to the
 * first one.
 */
package app.steps;

import app.dialog2.SerializableProgressUpdater;

import android.app.ProgressDialog;

public final class ProgressMessageUpdater implements SerializableProgressUpdater {

	@Override
	public final void onProgress(ProgressDialog progressDialog, int index, Object... params) {
		progressDialog.setProgress(index);

		if (params != null && params.length > 0) {
			// A first argument that is not a CharSequence throws ClassCastException.
			progressDialog.setMessage((CharSequence) params[0]);
		}
	}

}
