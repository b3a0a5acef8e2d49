package app.steps;

import app.dialog2.SerializableProgressUpdater;

import android.app.ProgressDialog;

/**
 * Shows the step a chip process has reached (posted as the percentage that step stands for). Steps only
 * advance: a lower step posted late (e.g. a retry of the same step) leaves the bar where it is. The
 * bar stays inside its range; other arguments (the dialog's params) are not shown.
 */
public final class ProgressStepUpdater implements SerializableProgressUpdater {

	private static final long serialVersionUID = 1L;

	@Override
	public final void onProgress(ProgressDialog progressDialog, int step, Object... params) {
		int max = progressDialog.getMax();
		int next = Math.max(0, Math.min(step, max));
		if (next > progressDialog.getProgress()) {
			progressDialog.setProgress(next);
		}
	}

}
