/*
 * Starts a FeliCa card read for a chosen storage mode and routes the outcome back to a
 * FelicaCallback. createController builds either a ClientFactory storage task with a
 * ResultListener (internal mode, or external mode below API 28 with the FeliCa app installed) or
 * else a FelicaReadSession with a ControllerListener. It then starts the task and shows a busy
 * message if starting fails. Both listeners hold the caller's context weakly and drop callbacks
 * once it is gone or its activity is finishing. They dismiss any progress dialog, turn
 * TransactionState errors into text through FelicaHelper, and fill zero limits in the card details
 * with defaults before delivering them.
 */
package app.charge;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import app.dialog.ProgressDialogFragment;
import app.nfc.FelicaReadCallback;
import app.task.ExternalSelectTask;
import app.util.CancellableTask;
import app.util.ClientFactory;
import app.util.TransactionState;
import callback.AbstractTaskCallback;
import app.delete.EdyDeleteParams;
import felica.model.CardDetails;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.crashlytics.exception.UnexpectedCaseException;
import jp.belvevio.edyapp.android.view.delete.EdyDelete;
import jp.belvevio.edyapp.android.view.initsetting.NonIssueTop;
import nfc.felica.FelicaReadSession;
import nonissue.NonIssueParams;
import app.crash.ErrorReporter;

public final class FelicaControllerFactory<T extends Context>
{
	/**
	 * Fills in limits the card reported as zero and keeps non-zero ones: retention and pay limits
	 * become 50000 and the charge limit becomes 25000. The object is changed in place; for
	 * example, chargeLimit 0 turns into 25000 while chargeLimit 3 stays 3.
	 */
	public static void applyDefaultTimeouts(CardDetails aResult)
    {
        if (aResult.retentionLimit == 0) {
        	aResult.retentionLimit = MFC_AUTH_TIMEOUT;
        }
        if (aResult.chargeLimit == 0) {
        	aResult.chargeLimit = MFC_COMMAND_TIMEOUT;
        }
        if (aResult.payLimit == 0) {
        	aResult.payLimit = MFC_AUTH_TIMEOUT;
        }
    }

	public interface FelicaCallback<T extends Context>
	{
		void showMessage(T aContext, String message);
		/**
		 * @param aContext
		 * @param aError
		 *            may be null
		 */
		void showError(T aContext, String aError);
		void onCardInfo(T aContext, CardDetails aResult);
	}

    /**
     * Default for chargeLimit when the card reports zero.
     */
    private final static long MFC_COMMAND_TIMEOUT = 25000;
    /**
     * Default for retentionLimit and payLimit when the card reports zero.
     */
    private final static long MFC_AUTH_TIMEOUT = 50000;

	/**
	 * Returns the started task, or null for a mode other than INTERNAL and EXTERNAL. The task is
	 * returned even when its start call failed.
	 */
	public static CancellableTask createController(
        Context aContext, FelicaCallback aListener, ClientFactory.StorageMode aStorageMode)
	{
		final CancellableTask controller;

		switch (aStorageMode) {
			case INTERNAL: {
				final ClientFactory.StorageMode storageMode = ClientFactory.StorageMode.INTERNAL;
				final ResultListener<Context> listener = new ResultListener<Context>(aContext, aListener, storageMode);
				// The factory gets the application context, while the listener keeps the caller's
				// context for UI callbacks.
				controller = ClientFactory.createStorage(aContext.getApplicationContext(), storageMode, listener);
				break;
			}

			case EXTERNAL: {
				// the FeliCa API path is only taken below API 28
				if (Build.VERSION.SDK_INT < 28 ? NfcUtils.isFelicaAppInstalled(aContext) : false) {
					final ClientFactory.StorageMode storageMode = ClientFactory.StorageMode.EXTERNAL;
					final ResultListener<Context> listener = new ResultListener<Context>(aContext, aListener, storageMode);
					// For external mode the result is cast to ExternalSelectTask to set its retry
					// count, so the factory must return that type here.
					controller = ClientFactory.createStorage(aContext.getApplicationContext(), storageMode, listener);
					((ExternalSelectTask) controller).retryCount = 10;
					break;
				}

				// Reached for external mode on API 28 and above, or when the FeliCa app is
				// missing: the read goes through an NFC session instead.
				final ControllerListener<Context> listener = new ControllerListener<Context>(aContext, aListener);
				final Context applicationContext = aContext.getApplicationContext();
				final FelicaReadSession session = new FelicaReadSession();
				session.contextRef = null;
				session.tag = null;
				session.cancelled = false;
				session.readMode = 10;
				if (applicationContext == null) {
					throw new IllegalArgumentException("context must not be null!!");
				}
				// An Activity or Service is replaced by its application context; any other context
				// is kept as is, and the session holds it only weakly.
				final Context sessionContext = applicationContext instanceof Activity || applicationContext instanceof Service
					? applicationContext.getApplicationContext() : applicationContext;
				session.contextRef = new WeakReference<>(sessionContext);
				session.callback = listener;
				session.retryCount = 10;
				controller = session;
				break;
			}

			default:
			    // Unknown modes are recorded as a non-fatal exception and produce null without
			    // starting anything.
			    final UnexpectedCaseException e = new UnexpectedCaseException("Unknown FeliCaControllerType: " + aStorageMode);
                ErrorReporter.getInstance().recordException(e);
                return null;
		}

		// When the task refuses to start, the progress dialog is dismissed and the busy message is
		// shown, but the task is still returned.
		if (!controller.start()) {
			String errMsg = aContext.getString(R.string.msg_error_nfc_busy);
			if (aContext instanceof FragmentActivity) {
				ProgressDialogFragment.dismissIfShowing((FragmentActivity)aContext);
			}

			aListener.showMessage(aContext, errMsg);
		}

		return controller;
	}

	/**
	 * Callback for ClientFactory storage tasks; tradeType selects the storage digit in the error
	 * log code.
	 */
	public static final class ResultListener<T extends Context> extends AbstractTaskCallback
	{
		public final WeakReference<T> contextRef;
		public final FelicaCallback<T> callback;
		public final ClientFactory.StorageMode tradeType;

		public ResultListener(Context aContext, FelicaCallback<T> aCallback, ClientFactory.StorageMode aTradeType)
		{
			// The context is held weakly so a pending read does not keep a closed screen alive;
			// every callback checks it first.
			this.contextRef = new WeakReference<T>((T) aContext);
			this.callback = aCallback;
			this.tradeType = aTradeType;
		}

		@Override
		public void onError(TransactionState aInfo)
		{
			T context = contextRef.get();
			if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
				return;
			}

			// Only a FragmentActivity can be redirected to another screen; any other context goes
			// straight to onFailure.
			if (context instanceof FragmentActivity) {
                final FragmentActivity activity = (FragmentActivity) context;

                if (aInfo != null) {
                    final ResultState state = aInfo.state;
                    final FelicaError code = aInfo.additionalInfo;

                    if (state != null && code != null) {
                        switch (state) {
                            // For a not-issued card, an issuing error opens NonIssueTop in issuing
                            // mode, a deleting error opens EdyDelete set to return to top, and any
                            // other code opens NonIssueTop in non-issuing mode. Each of these
                            // returns without showing a message.
                            case ERR_NOT_ISSUED: {
                                switch (code) {
                                    case ERR_IS_ISSUING: {
                                        final NonIssueParams.Builder paramsBuilder = new NonIssueParams.Builder();
                                        paramsBuilder.issuing = true;
                                        NonIssueTop.launch(activity, paramsBuilder);
                                        return;
                                    }

                                    case ERR_IS_DELETING: {
                                        final EdyDeleteParams.TransitionParams paramsBuilder = new EdyDeleteParams.TransitionParams();
                                        paramsBuilder.returnToTop = true;
                                        EdyDelete.launch(activity, paramsBuilder);
                                        return;
                                    }

                                    default: {
                                        final NonIssueParams.Builder paramsBuilder = new NonIssueParams.Builder();
                                        paramsBuilder.issuing = false;
                                        NonIssueTop.launch(activity, paramsBuilder);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Other states, a null info or a null state or code fall back to the generic failure
            // message.
            onFailure(aInfo);
		}
		
		@Override
		public void onCancelled(TransactionState aInfo)
		{
			T context = contextRef.get();
			if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
				return;
			}
			
			// Cancellations are reported through showError, while failures below go through
			// showMessage; both use the same built text.
			String errMsg = FelicaHelper.buildErrorMessage(aInfo, context, tradeType);
			if (context instanceof FragmentActivity) {
				ProgressDialogFragment.dismissIfShowing((FragmentActivity)context);
			}

			callback.showError(context, errMsg);
		}

		@Override
		public void onFailure(TransactionState aInfo)
		{
			T context = contextRef.get();
			if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
				return;
			}

			String message = FelicaHelper.buildErrorMessage(aInfo, context, tradeType);
			if (context instanceof FragmentActivity) {
				ProgressDialogFragment.dismissIfShowing((FragmentActivity)context);
			}

			callback.showMessage(context, message);
		}

		@Override
		public void onResult(CardDetails aResult)
		{
            T context = contextRef.get();
            if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
                return;
            }

            int residual = aResult.recordIndex;
			// Defaults are applied before the callback sees the card details.
			applyDefaultTimeouts(aResult);

			callback.onCardInfo(context, aResult);
		}
	}

	/**
	 * Callback for the FelicaReadSession path. Success and failure both show a message, and card
	 * data arrives only through onComplete.
	 */
	public static final class ControllerListener<T extends Context> extends FelicaReadCallback
	{
		public final WeakReference<T> contextRef;
		public final FelicaCallback<T> callback;
		@Override
		public final void onStart()
		{
			T context = contextRef.get();
			if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
				return;
			}
			
			if (context instanceof FragmentActivity) {
				ProgressDialogFragment.dismissIfShowing((FragmentActivity)context);
			}
			// Clears any shown error at start by passing null, which FelicaCallback documents as
			// allowed.
			callback.showError(context, null);
		}

		@Override
		public final void onSuccess(TransactionState aFinishInfo)
		{
			notifyWithMessage(aFinishInfo);
		}
		
		@Override
		public final void onFailure(TransactionState aFinishInfo)
		{
			notifyWithMessage(aFinishInfo);
		}

		@Override
		public final void onComplete(TransactionState aState)
		{
			T context = this.contextRef.get();
			if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
				return;
			}
			
			// The card details come from the state's location field.
			CardDetails result = aState.location;
			applyDefaultTimeouts(result);

			this.callback.onCardInfo(context, result);
		}
		
		public final void notifyWithMessage(TransactionState aInfo)
		{
			T context = contextRef.get();
			if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
				return;
			}
			
			if (context instanceof FragmentActivity) {
				ProgressDialogFragment.dismissIfShowing((FragmentActivity)context);
			}

			// Unlike buildErrorMessage, this text has no log code and sends no analytics event.
			String message = FelicaHelper.getErrorText(context, aInfo);

			this.callback.showMessage(context, message);
		}

		public ControllerListener(Context aContext, FelicaCallback aCallback)
		{
			super(0);
			this.contextRef = new WeakReference<T>((T) aContext);
			this.callback = aCallback;
		}
	}
}
