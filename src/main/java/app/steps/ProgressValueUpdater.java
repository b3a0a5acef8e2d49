package app.steps;

import app.dialog2.SerializableProgressUpdater;

import android.app.ProgressDialog;

/**
 * Moves a horizontal progress bar to the posted value (a percentage, 0..max of the dialog), kept
 * inside the bar's range. A CharSequence as first argument replaces the message.
 */
public final class ProgressValueUpdater implements SerializableProgressUpdater {

	private static final long serialVersionUID = 1L;

	@Override
	public final void onProgress(ProgressDialog progressDialog, int value, Object... params) {
		int max = progressDialog.getMax();
		progressDialog.setProgress(Math.max(0, Math.min(value, max)));
		if (params != null && params.length > 0 && params[0] instanceof CharSequence) {
			progressDialog.setMessage((CharSequence) params[0]);
		}
	}

}
