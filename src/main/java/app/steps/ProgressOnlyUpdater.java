/*
 * Sets the dialog's progress to the index and ignores any extra arguments, leaving the message
 * unchanged.
 */
package app.steps;

import app.dialog2.SerializableProgressUpdater;

import android.app.ProgressDialog;

public final class ProgressOnlyUpdater implements SerializableProgressUpdater {

	@Override
	public final void onProgress(ProgressDialog progressDialog, int index, Object... params) {
		progressDialog.setProgress(index);
	}

}
