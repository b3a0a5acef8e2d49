/*
 * Turns authentication events on the receipt confirm screen into FlowCallback calls. FSC start and
 * finish report steps 30 and 80, and success calls onSuccess. Cancel, start failure and activation
 * failure each show an exception dialog and call onFinished. A non-success FSS result calls
 * onFinished, then shows the error UI chosen from the bean.
 */
package app.flow2;

import app.auth.AuthListener;
import app.charge.ErrorHandler;
import app.charge.FelicaError;
import app.charge.ResultState;
import app.melmebex.ReceiptAmountViewModel;
import app.dialog.StandardAlertDialogFragment;
import params.DialogParams;
import app.util.ClientFactory;
import app.util.TransactionState;

import android.app.Activity;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;
import jp.belvevio.edyapp.android.view.melmebex.ReceiptAmountConfirm;

public final class ReceiptAuthCallback implements AuthListener {

	/**
	 * Declared as FlowCallback but assigned from a ReceiptAmountViewModel.FssCallback, so that
	 * type must be a FlowCallback for this to compile.
	 */
	private final FlowCallback callback;
	
	private final WeakReference<ReceiptAmountConfirm> activityRef;

	public ReceiptAuthCallback(ReceiptAmountConfirm activity, ReceiptAmountViewModel.FssCallback callback) {
		this.activityRef = new WeakReference(activity);
		this.callback = callback;
	}

	@Override
	public final void onCanceled() {
		Activity activity = this.activityRef.get();
		if (activity != null && !activity.isFinishing()) {
			// Passing null makes reportError build an UNKNOWN_ERROR state.
			reportError(null);
		}
	}

	@Override
	public final void onStartFailed(TransactionState exception) {
		// The activity check is left to reportError.
		reportError(exception);
	}

	@Override
	public final void onActivateFailed(TransactionState exception) {
		reportError(exception);
	}

	@Override
	public final void onFscFinished() {
		// Step calls need no live activity, unlike the error paths.
		this.callback.onStep(80);
	}

	@Override
	public final void onFssResult(FssGetFssResultResultBean bean, boolean arg1) {
		ReceiptAmountConfirm activity = this.activityRef.get();
		if (activity != null && !activity.isFinishing()) {
			// onFinished is called before any error display.
			this.callback.onFinished();
			ErrorHandler.ErrorAction errorAction = ErrorHandler.resolveErrorAction(bean);
			// Actions not listed here show nothing; only onFinished has run.
			switch (errorAction) {
				case ERROR_DIALOG: {
					DialogParams params = new DialogParams();
					ErrorHandler.setErrorDialog(params, bean, activity);
					StandardAlertDialogFragment.showDialog(activity, params);
					break;
				}
				case MOVE_TO_COMMON_ERROR_SCREEN: {
					ErrorHandler.moveToCommonErrorScreen(activity, bean);
					break;
				}
				case MOVE_TO_MAINTENANCE_SCREEN: {
					ErrorHandler.moveToMaintenanceScreen(activity, errorAction);
					break;
				}
			}
		}
	}

	@Override
	public final boolean canStart() {
		return true;
	}

	@Override
	public final void onFscStarted() {
		this.callback.onStep(30);
	}

	@Override
	public final void onFssResultSuccess(FssGetFssResultResultBean fssResult) {
		// Success needs no activity check and shows nothing here.
		this.callback.onSuccess();
	}

	/**
	 * A null state is replaced with ERROR and UNKNOWN_ERROR so the dialog has a state; the dialog
	 * uses StorageMode.INTERNAL, and onFinished is called after the dialog is shown.
	 */
	private void reportError(TransactionState state) {
		ReceiptAmountConfirm activity = this.activityRef.get();
		if (activity != null && !activity.isFinishing()) {
			if (state == null) {
				state = new TransactionState();
				state.state = ResultState.ERROR;
				state.additionalInfo = FelicaError.UNKNOWN_ERROR;
			}

			DialogParams params = new DialogParams();
			ClientFactory.StorageMode mode = ClientFactory.StorageMode.INTERNAL;
			ErrorHandler.setExceptionDialog(params, state, activity, mode);
			StandardAlertDialogFragment.showDialog(activity, params);
			this.callback.onFinished();
		}
	}
}
