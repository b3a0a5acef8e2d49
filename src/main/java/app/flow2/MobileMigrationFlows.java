/*
 * Chains the steps that follow a take-over registration. The registration reply either starts the
 * clear-start flow directly or first sends a move request. The move reply starts an FSS upload,
 * and that upload's success starts the clear-start flow. Each callback holds its activity weakly,
 * and most handlers drop events once it is collected or finishing. Progress is posted through
 * ProgressDialogFragment with shared params, and the flow ends on the delete-error or
 * deposit-complete screen; startMigrationFlow and onFlowRetry cast the MigrationTarget to
 * WeakSelectCallback, so a different type throws ClassCastException.
 */
package app.flow2;

import app.auth.AuthListener;
import app.charge.ErrorHandler;
import app.charge.NfcUtils;
import app.charge.state.TokenRecord;
import app.dialog.ProgressDialogFragment;
import app.dialog.StandardAlertDialogFragment;
import params.ConfirmDialogParams;
import params.DialogParams;
import app.edy.flow.EdyClearStartFlow;
import app.edy.request.EdyOnlineRequests;
import app.initerror.ErrorType;
import app.initerror.ErrorWrapper;
import app.migration.WeakSelectCallback;
import reflect.signature.Invocation;
import app.util.ClientFactory;
import app.util.TransactionState;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;

import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineMoveRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.EdyOnlineRegistTakeOverInfoRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyClearStartResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineMoveResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.EdyOnlineRegistTakeOverInfoResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;
import jp.belvevio.edyapp.android.view.melmebex.DepositComplete;
import jp.belvevio.edyapp.android.view.melmebex.MobileMigrationEdyDeleteError;
import jp.belvevio.edyapp.android.view.melmebex.MobileMigrationEdyTypeSelect;
import jp.belvevio.edyapp.android.view.initsetting.InitialSettingError;
import jp.belvevio.edyapp.android.view.rpp.RppUpDownInput;

public final class MobileMigrationFlows {



	/**
	 * Shows a progress dialog built from default settings, then starts the clear-start flow with a
	 * MigrationFlowCallback holding the same params, so later progress is posted with them.
	 */
	public static void startMigrationFlow(FragmentActivity activity, MigrationTarget callback) {
		FragmentActivity activity1;
		ConfirmDialogParams dest = new ConfirmDialogParams();
		ErrorHandler.setDefaultProgress(dest, activity);
		// The message comes from the target's own activity; if that activity is gone, the dialog
		// is shown with the default settings only.
		if (NfcUtils.isActivityGone((activity1 = ((WeakSelectCallback) callback).activityRef.get()))) {
			ProgressDialogFragment.showReplacing(activity, dest);
		}
		else {
			// Resolves a string resource from the target's activity, not from the activity passed
			// in.
			dest.message = activity1.getString(2131755528);
			ProgressDialogFragment.showReplacing(activity, dest);
		}
		(new EdyClearStartFlow(new MigrationFlowCallback(activity, dest, callback), activity, false)).startInternalFlow();
	}

	/**
	 * A type with no members; code here casts its instances to WeakSelectCallback to reach their
	 * activity reference.
	 */
	public static interface MigrationTarget {
	}

	/**
	 * Receives clear-start flow events; every event except onStepProgress, onFlowStart and
	 * onFlowRetry launches the delete-error screen.
	 */
	public static final class MigrationFlowCallback implements EdyClearStartFlow.FlowCallback {
		
		private final WeakReference<FragmentActivity> activityRef;
		
		/**
		 * The params the progress dialog was shown with, passed to postProgress on each step.
		 */
		private final ConfirmDialogParams params;

		private final MigrationTarget target;

		public MigrationFlowCallback(FragmentActivity activity, ConfirmDialogParams params, MigrationTarget callback) {
			this.activityRef = new WeakReference<FragmentActivity>(activity);
			this.params = params;
			this.target = callback;
		}

		@Override
		public final void onClearStartResult(EdyClearStartResultBean result) {
			FragmentActivity activity;
			// A collected or finishing activity means the screen is gone, so the event is dropped.
			if ((activity = this.activityRef.get()) == null) {
				return;
			}
			if (!activity.isFinishing()) {
				launchDeleteError(activity);
			}
		}

		@Override
		public final void onFssResult(TransactionState exception, FssGetFssResultResultBean result) {
			FragmentActivity activity;
			if ((activity = this.activityRef.get()) == null) {
				return;
			}
			if (!activity.isFinishing()) {
				launchDeleteError(activity);
			}
		}

		@Override
		public final void onFlowError(TransactionState exception) {
			FragmentActivity activity;
			if ((activity = this.activityRef.get()) == null) {
				return;
			}
			if (!activity.isFinishing()) {
				launchDeleteError(activity);
			}
		}

		@Override
		public final void onStepProgress(int percent) {
			FragmentActivity activity;
			if ((activity = this.activityRef.get()) == null) {
				return;
			}
			if (!activity.isFinishing()) {
				// Only progress is updated here; the dialog is not dismissed.
				ProgressDialogFragment.postProgress(false, activity, percent, this.params);
			}
		}

		@Override
		public final void onStepAdvance(int percent) {
			FragmentActivity activity;
			if ((activity = this.activityRef.get()) == null) {
				return;
			}
			if (!activity.isFinishing()) {
				// Any step-advance event, whatever its percent, leads to the delete-error screen,
				// the same as an error.
				launchDeleteError(activity);
			}
		}

		/**
		 * Nothing to do on start, because startMigrationFlow has already shown the dialog.
		 */
		@Override
		public final void onFlowStart() {
		}

		@Override
		public final void onFlowRetry() {
			FragmentActivity activity;
			if ((activity = this.activityRef.get()) == null) {
				return;
			}
			if (!activity.isFinishing()) {
				FragmentActivity activity1;
				// Checks the target's activity, not this callback's; the deposit-complete screen
				// is launched from the target's activity after its dialog is dismissed.
				if (NfcUtils.isActivityGone(activity1 = ((WeakSelectCallback) this.target).activityRef.get())) {
					return;
				}
				
				ProgressDialogFragment.dismissIfShowing(activity1);
				// reads the screen's static descriptor before launching it
				Invocation.InvocationTarget descriptor = DepositComplete.onCreateSignature;
				activity1.startActivity(new Intent(activity1, DepositComplete.class));
			}
		}
		
		/**
		 * Launches the delete-error screen from the given activity; unlike onFlowRetry, no
		 * progress dialog is dismissed first.
		 */
		private static void launchDeleteError(FragmentActivity activity1) {
			// reads the screen's static descriptor before launching it
			Invocation.InvocationTarget descriptor = MobileMigrationEdyDeleteError.onCreateSignature;
			activity1.startActivity(new Intent(activity1, MobileMigrationEdyDeleteError.class));
		}
	}
	/**
	 * Listens to the FSS upload started by MigrationMoveCallback. Progress goes to the dialog
	 * params, failures show an FSS error, and success moves on to the clear-start flow through
	 * startMigrationFlow.
	 */
	public static final class MigrationAuthListener implements AuthListener {
		
		private final MigrationTarget target;
		
		private final WeakReference<FragmentActivity> activityRef;
		
		/**
		 * Typed as DialogParams although a ConfirmDialogParams is passed in; it is used only for
		 * postProgress.
		 */
		private final DialogParams params;

		public MigrationAuthListener(FragmentActivity activity, MigrationTarget callback, ConfirmDialogParams params) {
			this.activityRef = new WeakReference<FragmentActivity>(activity);
			this.target = callback;
			this.params = params;
		}

		@Override
		public final boolean canStart() {
			return true;
		}

		@Override
		public final void onCanceled() {
			FragmentActivity activity = this.activityRef.get();
			if ((activity != null) && (!activity.isFinishing())) {
				ErrorHandler.showFssError(activity, null, null);
				// getClass only dereferences target, so a null target throws NullPointerException;
				// no other call follows the error display.
				this.target.getClass();
			}
		}

		@Override
		public final void onActivateFailed(TransactionState exception) {
			// Activation failure is reported the same way as a start failure.
			this.onStartFailed(exception);
		}

		@Override
		public final void onFscFinished() {
			FragmentActivity activity = this.activityRef.get();
			if ((activity != null) && (!activity.isFinishing())) {
				// Upload finished maps to 80 on the dialog; onFscStarted posts 30.
				ProgressDialogFragment.postProgress(false, activity, 80, this.params);
			}
		}

		@Override
		public final void onStartFailed(TransactionState exception) {
			FragmentActivity activity = this.activityRef.get();
			if ((activity != null) && (!activity.isFinishing())) {
				ErrorHandler.showFssError(activity, exception, null);
				this.target.getClass();
			}
		}

		@Override
		public final void onFssResult(FssGetFssResultResultBean result, boolean arg1) {
			FragmentActivity activity = this.activityRef.get();
			if ((activity != null) && (!activity.isFinishing())) {
				ErrorHandler.showFssError(activity, null, result);
				this.target.getClass();
			}
		}

		@Override
		public final void onFscStarted() {
			FragmentActivity activity;
			if ((activity = this.activityRef.get()) == null) {
				return;
			}
			if ((activity != null) && (!activity.isFinishing())) {
				ProgressDialogFragment.postProgress(false, activity, 30, this.params);
			}
		}

		@Override
		public final void onFssResultSuccess(FssGetFssResultResultBean result) {
			FragmentActivity activity;
			if ((activity = this.activityRef.get()) == null) {
				return;
			}
			if ((activity != null) && (!activity.isFinishing())) {
				// Dismisses this upload's dialog before startMigrationFlow shows a new progress
				// dialog with default settings.
				ProgressDialogFragment.dismissIfShowing(activity);
				startMigrationFlow(activity, this.target);
			}
		}
	}


	/**
	 * Handles the move request reply. On success it shows a retry-style progress dialog and starts
	 * the FSS upload, taking the URL and session from the reply and idm and edyNo from the request
	 * header.
	 */
	public static final class MigrationMoveCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
		
		private final MigrationTarget target;
		
		private final WeakReference<FragmentActivity> activityRef;

		public MigrationMoveCallback(FragmentActivity activity, MigrationTarget callback) {
			this.activityRef = new WeakReference<FragmentActivity>(activity);
			this.target = callback;
		}

		@Override
		public final void onSuccess(ApiResponse result, Context context, ApiRequest request) {
			FragmentActivity activity;
			EdyOnlineMoveResultBean bean = (EdyOnlineMoveResultBean) result;
			EdyOnlineMoveRequestBean req = (EdyOnlineMoveRequestBean) request;

			if (!NfcUtils.isActivityGone(activity = this.activityRef.get())) {
				String url = bean.getFssStartUrl();
				String sessionId = bean.getFssSessionId();
				String idm = req.getHeader().getIdm();
				String edyNo = req.getHeader().getEdyNo();
				ConfirmDialogParams params = new ConfirmDialogParams();

				ErrorHandler.setRetryProgress(params, activity);
				ProgressDialogFragment.showReplacing(activity, params);
				// A false result from start() is treated as failure and shows the FSS error.
				if (!(ClientFactory.createUploader(activity.getApplicationContext(), url, new MigrationAuthListener(activity, this.target, params), idm, edyNo, sessionId).start())) {
					ErrorHandler.showFssError(activity, null, null);
					this.target.getClass();
				}
			}
		}

		@Override
		public final void onFailure(ApiResponse result, Context context, ApiRequest request) {
			EdyOnlineMoveResultBean bean = (EdyOnlineMoveResultBean) result;
			EdyOnlineMoveRequestBean req = (EdyOnlineMoveRequestBean) request;

			// Dereferences target first, so a null target throws before the error dialog is shown.
			this.target.getClass();
			FragmentActivity activity = this.activityRef.get();
			// No activity check is made here, unlike onSuccess; a collected activity is passed as
			// null.
			ErrorHandler.showErrorWithDialog(activity, bean, null, null);
		}

		@Override
		public final void onStart(Context context, ApiRequest request, ApiAsyncTask loader) {
			EdyOnlineMoveRequestBean req = (EdyOnlineMoveRequestBean) request;
		}
	}


	/**
	 * Handles the take-over registration reply from the type-select screen and holds the
	 * TokenRecord whose fields feed the next move request.
	 */
	public static final class TypeSelectApiCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {

		private final WeakReference<FragmentActivity> activityRef;
		private final MigrationTarget target;
		private final TokenRecord tokenRecord;

		public TypeSelectApiCallback(MobileMigrationEdyTypeSelect activity, WeakSelectCallback callback, TokenRecord record) {
			this.activityRef = new WeakReference<FragmentActivity>(activity);
			this.target = callback;
			this.tokenRecord = record;
		}

		@Override
		public final void onFailure(ApiResponse result, Context context, ApiRequest request) {
			EdyOnlineRegistTakeOverInfoResultBean bean = (EdyOnlineRegistTakeOverInfoResultBean) result;
			EdyOnlineRegistTakeOverInfoRequestBean req = (EdyOnlineRegistTakeOverInfoRequestBean) request;

			this.target.getClass();
			FragmentActivity activity = this.activityRef.get();
			if (activity != null && !activity.isFinishing()) {
				// Dismissed before any error UI is shown.
				ProgressDialogFragment.dismissIfShowing(activity);
				// Maps the failure bean to an action. ERROR_DIALOG shows an alert, both
				// maintenance actions move to the maintenance screen, and any other action
				// launches the initial-setting error screen with ERROR_TYPE_F.
				ErrorHandler.ErrorAction errorAction = ErrorHandler.resolveErrorAction(bean);
				switch (errorAction) {
					case ERROR_DIALOG: {
						DialogParams params = new DialogParams();
						ErrorHandler.setErrorDialog(params, bean, activity);

						StandardAlertDialogFragment.showReplacing(activity, params);
						break;
					}
					case MOVE_TO_MAINTENANCE_SCREEN:
					case MOVE_TO_MAINTENANCE_SCREEN_FOREIGN_IP: {
						ErrorHandler.moveToMaintenanceScreen(activity, errorAction);
						break;
					}
					default: {
						ErrorWrapper wrapper = new ErrorWrapper(ErrorType.ERROR_TYPE_F);
						InitialSettingError.launch(activity, wrapper);
					}
				}
			}
		}

		@Override
		public final void onSuccess(ApiResponse result, Context context, ApiRequest request) {
			EdyOnlineRegistTakeOverInfoResultBean bean = (EdyOnlineRegistTakeOverInfoResultBean) result;
			EdyOnlineRegistTakeOverInfoRequestBean req = (EdyOnlineRegistTakeOverInfoRequestBean) request;

			FragmentActivity activity = this.activityRef.get();
			if (activity != null && !activity.isFinishing()) {
				TokenRecord tokenRecord = this.tokenRecord;

				// An expiresAt of zero skips the move request and goes straight to the clear-start
				// flow. Any other value, including a negative one, sends a move request with
				// direction UP and the token's fields, and MigrationMoveCallback handles the
				// reply.
				if (tokenRecord.expiresAt == 0) {
					MigrationTarget target = this.target;
					startMigrationFlow(activity, target);
				}
				else {
					MigrationMoveCallback migrationMoveCallback = new MigrationMoveCallback(activity, this.target);

					EdyOnlineRequests.move(activity, migrationMoveCallback, tokenRecord.clientId, tokenRecord.accessToken,
							RppUpDownInput.Direction.UP, tokenRecord.issuedAt, tokenRecord.note, tokenRecord.scope,
							tokenRecord.expiresAt, tokenRecord.retryCount, tokenRecord.options);
				}
			}
		}

		@Override
		public final void onStart(Context context, ApiRequest request, ApiAsyncTask loader) {
			EdyOnlineRegistTakeOverInfoRequestBean req = (EdyOnlineRegistTakeOverInfoRequestBean) request;
		}
	}

}
