/*
 * Handles the reply to the request that starts showing the balance for a card. On success it
 * launches the card reader with the returned FSS URL and session. The reader reports back to the
 * BalanceViewCallback held here, which continues the progress bar from the 10 set in onStart.
 * Every handler skips its UI work when NfcUtils.isActivityGone reports the activity gone.
 */
package app.balance;

import app.charge.ErrorHandler;
import app.charge.NfcUtils;
import app.util.ClientFactory;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.android.common.network.servers.duc.requests.BalanceStartShowBalanceRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.BalanceStartShowBalanceResultBean;
import jp.belvevio.edyapp.android.view.top.CardOnlineBalance;

import edy.net.request.ApiAsyncTask;
import edy.net.request.ApiRequest;
import edy.net.request.ApiResponse;

public final class BalanceStartCallback implements ApiAsyncTask.ApiAsyncTaskCallbacks {
  /**
   * Weak reference so a pending request does not keep the activity alive; onSuccess reads the
   * activity from here, while onStart and onFailure read it from the callback's own reference.
   */
  public final WeakReference<FragmentActivity> activityRef;
  public final BalanceViewCallback callback;

  /**
   * The error handler passed in as activity is stored as the BalanceViewCallback that will receive
   * the reader's events.
   */
  public BalanceStartCallback(FragmentActivity handler, CardOnlineBalance.BalanceErrorHandler activity) {
    super();
    this.activityRef = new WeakReference<>(handler);
    this.callback = activity;
  }

  @Override
  public void onStart(Context context, ApiRequest request, ApiAsyncTask task) {
    BalanceStartShowBalanceRequestBean requestBean = (BalanceStartShowBalanceRequestBean) request;
    FragmentActivity activity = (FragmentActivity) this.callback.activityRef.get();
    if (NfcUtils.isActivityGone(activity)) {
      return;
    }

    // First step of the progress sequence; the reader callback later sets 20, 30, 80 and 100.
    CardOnlineBalance.BalanceErrorHandler.setProgress((CardOnlineBalance) activity, 10);
  }

  @Override
  public void onFailure(ApiResponse response, Context context, ApiRequest request) {
    BalanceStartShowBalanceResultBean resultBean = (BalanceStartShowBalanceResultBean) response;
    BalanceStartShowBalanceRequestBean requestBean = (BalanceStartShowBalanceRequestBean) request;
    FragmentActivity activity = (FragmentActivity) this.callback.activityRef.get();
    if (NfcUtils.isActivityGone(activity)) {
      return;
    }

    ErrorHandler.showErrorWithDialog((CardOnlineBalance) activity, resultBean,
      null, null);
  }

  @Override
  public void onSuccess(ApiResponse response, Context context, ApiRequest request) {
    BalanceStartShowBalanceResultBean resultBean = (BalanceStartShowBalanceResultBean) response;
    BalanceStartShowBalanceRequestBean requestBean = (BalanceStartShowBalanceRequestBean) request;
    FragmentActivity activity = this.activityRef.get();
    if (NfcUtils.isActivityGone(activity)) {
      return;
    }
    String fssUrl = resultBean.getFssUrl();
    // idm and Edy number come from the request header, while the FSS URL and the session id come
    // from the server's reply.
    String idm = requestBean.getHeader().getIdm();
    String edyNo = requestBean.getHeader().getEdyNo();
    String sessionId = resultBean.getSessionId();
    // The reader is created and started in one step, and its events go to callback rather than to
    // this object.
    ClientFactory.createReader(activity, fssUrl, this.callback, idm, edyNo, sessionId).start();
  }
}
