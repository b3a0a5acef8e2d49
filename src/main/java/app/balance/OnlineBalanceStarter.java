/*
 * Runs the online balance check for an Osaifu card as a chain of three callbacks that share this
 * object's state. AuthCallback receives the card details, stores idm and Edy number and sends the
 * balance start request. BalanceRequestCallback stores the returned FSS URL and session id and
 * starts the uploader, and FssCallback reports progress and the final outcome. Progress reaches
 * the listener in the order 10, 30, 80, 100, and every error path calls listener.onStart() before
 * showing a dialog. The context and activity are held weakly.
 */
package app.balance;

import app.auth.AuthListener;
import app.charge.ErrorHandler;
import app.charge.FelicaControllerFactory;
import app.charge.FelicaHelper;
import app.edy.request.ErrorNotifier;
import app.util.ClientFactory;
import app.util.TransactionState;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import felica.model.CardDetails;

import jp.belvevio.edyapp.android.common.network.servers.duc.requests.BalanceStartShowBalanceRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.BalanceStartShowBalanceResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;
import jp.belvevio.edyapp.android.view.top.OsaifuOnlineBalance;
import jp.belvevio.edyapp.android.view.top.TopPage;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;

public final class OnlineBalanceStarter {
  /**
   * Session state written by the callbacks in order: idm and edyNo in AuthCallback.onCardInfo,
   * then fssUrl and sessionId in BalanceRequestCallback.onSuccess. The uploader is created with
   * all four, so these steps must run in that order.
   */
  public String idm;
  public String fssUrl;
  public String edyNo;
  public String sessionId;
  public final WeakReference<Context> contextRef;
  public final StarterListener listener;
  public final WeakReference<OsaifuOnlineBalance> balanceRef;

  /**
   * The balance callback is stored as the StarterListener that receives the progress, start and
   * completion calls.
   */
  public OnlineBalanceStarter(Context context, OsaifuOnlineBalance.BalanceCallback listener,
      OsaifuOnlineBalance balance) {
    this.contextRef = new WeakReference<>(context);
    this.listener = listener;
    this.balanceRef = new WeakReference<>(balance);
  }

  /**
   * onProgress receives values from 10 to 100, onComplete follows the 100 on success, and onStart
   * is called before each error or message dialog in this class.
   */
  public interface StarterListener {
    void onStart();
    void onProgress(int progress);
    void onComplete();
  }

  public static final class AuthCallback implements FelicaControllerFactory.FelicaCallback {
    public final OnlineBalanceStarter starter;
    public final StarterListener listener;

    public AuthCallback(OnlineBalanceStarter owner, StarterListener callback) {
      this.starter = owner;
      this.listener = callback;
    }

    @Override
    public void onCardInfo(Context context, CardDetails cardDetails) {
      OsaifuOnlineBalance activity = (OsaifuOnlineBalance) context;
      // idm is filled from the card's issuerId field.
      this.starter.idm = cardDetails.issuerId;
      this.starter.edyNo = cardDetails.edyNo;
      // Progress goes through the starter's listener, not through this callback's own listener
      // field.
      this.starter.listener.onProgress(10);
      FragmentActivity balanceActivity = this.starter.balanceRef.get();
      // If the activity is gone or finishing, the chain stops here and no request is sent.
      if(balanceActivity == null || balanceActivity.isFinishing()) {
        return;
      } else {
        Context applicationContext = balanceActivity.getApplicationContext();
        BalanceRequestCallback balanceRequestCallback =
                new BalanceRequestCallback(starter);
        // The balance start request carries idm, Edy number and the fixed string "Android", and
        // its reply goes to BalanceRequestCallback; the application context keeps the request from
        // being tied to the activity.
        ErrorNotifier.sendRequest(applicationContext, (ApiAsyncTask.ApiAsyncTaskCallbacks) balanceRequestCallback, this.starter.idm, this.starter.edyNo, "Android");
      }
    }

    @Override
    public void showMessage(Context context, String message) {
      OsaifuOnlineBalance activity = (OsaifuOnlineBalance) context;
      // Both message paths call onStart() before the dialog, as the error paths below do.
      this.listener.onStart();
      FelicaHelper.showDialog(activity, message, null);

    }

    @Override
    public void showError(Context context, String message) {
      OsaifuOnlineBalance activity = (OsaifuOnlineBalance) context;
      this.listener.onStart();
      FelicaHelper.showDialog(activity, message, null);
    }
  }

  public static final class BalanceRequestCallback
          implements ApiAsyncTask.ApiAsyncTaskCallbacks {
    public final OnlineBalanceStarter starter;

    public BalanceRequestCallback(OnlineBalanceStarter owner) {
      this.starter = owner;
    }

    @Override
    public void onSuccess(ApiResponse response, Context context, ApiRequest request) {
      BalanceStartShowBalanceResultBean resultBean = (BalanceStartShowBalanceResultBean) response;
      BalanceStartShowBalanceRequestBean requestBean = (BalanceStartShowBalanceRequestBean) request;
      // The FSS URL and session id are stored even when the activity has gone, although the upload
      // is then not started.
      this.starter.fssUrl = resultBean.getFssUrl();
      this.starter.sessionId = resultBean.getSessionId();
      Context starterContext = this.starter.contextRef.get();
      if (starterContext != null) {
        OsaifuOnlineBalance balance = this.starter.balanceRef.get();
        if (balance != null && !balance.isFinishing()) {
          FssCallback fssCallback = new FssCallback(this.starter, balance, this.starter.listener);
          boolean started = ClientFactory.createUploader(starterContext, this.starter.fssUrl, fssCallback,
                  this.starter.idm, this.starter.edyNo, this.starter.sessionId).start();
          // A false start() means the uploader did not start, so an internal error is shown
          // instead of waiting for FssCallback events.
          if (!started) {
            this.starter.listener.onStart();
            FelicaHelper.showInternalError(null, balance, null);
          }
        }
      }
    }

    @Override
    public void onStart(Context context, ApiRequest request, ApiAsyncTask task) {
      BalanceStartShowBalanceRequestBean requestBean = (BalanceStartShowBalanceRequestBean) request;
    }

    @Override
    public void onFailure(ApiResponse response, Context context, ApiRequest request) {
      BalanceStartShowBalanceResultBean resultBean = (BalanceStartShowBalanceResultBean) response;
      BalanceStartShowBalanceRequestBean requestBean = (BalanceStartShowBalanceRequestBean) request;
      OsaifuOnlineBalance activity = this.starter.balanceRef.get();
      // The server's error is shown in a dialog only while the activity is still usable.
      if(activity == null || activity.isFinishing()) {
        return;
      } else {
        this.starter.listener.onStart();
        ErrorHandler.showErrorWithDialog(activity, resultBean, null, null);
      }
    }
  }

  /**
   * Receives the uploader's events. Progress events go straight to the starter's listener with no
   * activity check, while each failure event checks the activity first.
   */
  public static final class FssCallback implements AuthListener {
    public final OnlineBalanceStarter starter;
    public final WeakReference<OsaifuOnlineBalance> balanceRef;
    public final StarterListener listener;

    public FssCallback(OnlineBalanceStarter owner, OsaifuOnlineBalance activity, StarterListener callback) {
      this.starter = owner;
      this.balanceRef = new WeakReference<>(activity);
      this.listener = callback;
    }

    @Override
    public void onCanceled() {
      OsaifuOnlineBalance activity = this.balanceRef.get();
        if(activity == null || activity.isFinishing()) {
            return;
        } else {
            this.listener.onStart();
            FelicaHelper.showInternalError(null, activity, null);
        }
    }

    @Override
    public void onFssResult(FssGetFssResultResultBean resultBean, boolean isFssResult) {
        OsaifuOnlineBalance activity = this.balanceRef.get();
        if(activity == null || activity.isFinishing()) {
            return;
        } else {
            // For a result other than success the Edy number is still stored for the top page
            // before the error dialog is shown.
            TopPage.setPendingEdyNo(resultBean.getEdyNo());
            this.listener.onStart();
            ErrorHandler.showErrorWithDialog(activity, resultBean, null, null);
        }
    }

    @Override
    public boolean canStart() {
      // Always lets the uploader start, with no activity check.
      return true;
    }

    @Override
    public void onActivateFailed(TransactionState transactionState) {
      OsaifuOnlineBalance activity = this.balanceRef.get();
        if(activity == null || activity.isFinishing()) {
            return;
        } else {
            this.listener.onStart();
            // Unlike onCanceled, which passes null, the activation and start failures pass their
            // transaction state to showInternalError.
            FelicaHelper.showInternalError(transactionState, activity, null);
        }
    }

    @Override
    public void onStartFailed(TransactionState transactionState) {
      OsaifuOnlineBalance activity = this.balanceRef.get();
        if(activity == null || activity.isFinishing()) {
            return;
        } else {
            this.listener.onStart();
            FelicaHelper.showInternalError(transactionState, activity, null);
        }
    }

    @Override
    public void onFscFinished() {
        this.starter.listener.onProgress(80);
    }


    @Override
    public void onFscStarted() {
      this.starter.listener.onProgress(30);
    }


    @Override
    public void onFssResultSuccess(FssGetFssResultResultBean resultBean) {
      // On success the Edy number is stored for the top page, progress is set to 100 and
      // onComplete ends the run, with no activity check.
      TopPage.setPendingEdyNo(resultBean.getEdyNo());
      this.starter.listener.onProgress(100);
      this.starter.listener.onComplete();
    }
  }
}
