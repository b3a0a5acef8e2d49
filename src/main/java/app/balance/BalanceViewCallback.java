/*
 * NFC read callback that drives the online-balance screen through a card read. canStart enables
 * reader mode, and the progress indicator advances as the tag is found (20), authenticated (30)
 * and read (80). On the outcome it disables reader mode and either returns to the top page or
 * shows an error. Each method works on the activity held by a weak reference and does nothing once
 * it is gone. Although the class is typed by T, every UI call casts the activity to
 * CardOnlineBalance, so it must be one.
 */
package app.balance;

import app.charge.ErrorHandler;
import app.charge.FelicaHelper;
import app.charge.NfcUtils;
import app.dialog.ProgressDialogFragment;
import app.dialog.ReadCardDialogFragment;
import app.nfc2.NfcReadCallback;
import app.nfc3.NfcHelper;
import toppage.TopPageParams;
import app.util.TransactionState;
import app.util2.ToastHelper;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;
import jp.belvevio.edyapp.android.view.top.CardOnlineBalance;
import jp.belvevio.edyapp.android.view.top.TopPage;

public abstract class BalanceViewCallback<T extends FragmentActivity> implements NfcReadCallback {
  /**
   * Held weakly so a long NFC session does not keep a finished activity in memory.
   */
  public final WeakReference<T> activityRef;

  public BalanceViewCallback(T activity) {
    this.activityRef = new WeakReference<>(activity);
  }

  @Override
  public final void onReadFinished() {
    T activity = activityRef.get();
    if (NfcUtils.isActivityGone(activity)) {
      return;
    }

    CardOnlineBalance.BalanceErrorHandler.setProgress((CardOnlineBalance) activity, 80);
  }

  @Override
  public final void onTagDetected() {
    T activity = activityRef.get();
    if (NfcUtils.isActivityGone(activity)) {
      return;
    }

    CardOnlineBalance.BalanceErrorHandler.setProgress((CardOnlineBalance) activity, 20);
  }

  @Override
  public final void onAuthSuccess() {
    T activity = activityRef.get();
    if (NfcUtils.isActivityGone(activity)) {
      return;
    }

    CardOnlineBalance.BalanceErrorHandler.setProgress((CardOnlineBalance) activity, 30);
  }

  @Override
  public final void onResultSuccess(FssGetFssResultResultBean resultBean) {
    T activity = activityRef.get();
    if (NfcUtils.isActivityGone(activity)) {
      return;
    }

    // Reader mode is scheduled off before the UI changes, matching the enable in canStart;
    // onResultFailed and onError do the same.
    NfcHelper.scheduleDisableReaderMode(activity);
    CardOnlineBalance.BalanceErrorHandler.setProgress((CardOnlineBalance) activity, 100);
    ProgressDialogFragment.dismissIfShowing((CardOnlineBalance) activity);
    ToastHelper.showToast(
      (CardOnlineBalance) activity,
      ((CardOnlineBalance) activity)
        .getString(2131755713));
    // The read card's Edy number is stored for the top page before the top page is started with a
    // fresh transition.
    TopPage.setPendingEdyNo(resultBean.getEdyNo());
    TopPage.startTopPage(
      (CardOnlineBalance) activity,
      new TopPageParams.TopPageTransition(),
      false);
  }


  @Override
  public final void onResultFailed(FssGetFssResultResultBean resultBean, boolean isFssResult) {
    T activity = activityRef.get();
    if (NfcUtils.isActivityGone(activity)) {
      return;
    }

    NfcHelper.scheduleDisableReaderMode(activity);
    TopPage.setPendingEdyNo(resultBean.getEdyNo());
    // Only the read-card dialog is dismissed here, whereas onError dismisses both it and the
    // progress dialog.
    ReadCardDialogFragment.dismissIfShowing((CardOnlineBalance) activity);
    ErrorHandler.showErrorWithDialog((CardOnlineBalance) activity, resultBean, null, null);
  }

  @Override
  public final boolean canStart() {
    // Returns false without enabling reader mode when the activity is gone; otherwise reader mode
    // is on before the read begins.
    T activity = activityRef.get();
    if (NfcUtils.isActivityGone(activity)) {
      return false;
    }

    NfcHelper.enableReaderMode(activity);
    return true;
  }

  @Override
  public final void onError(TransactionState transactionState) {
    T activity = activityRef.get();
    if (NfcUtils.isActivityGone(activity)) {
      return;
    }

    NfcHelper.scheduleDisableReaderMode(activity);
    ProgressDialogFragment.dismissIfShowing((CardOnlineBalance) activity);
    ReadCardDialogFragment.dismissIfShowing((CardOnlineBalance) activity);
    // The transaction state is passed on and decides which error dialog is shown.
    FelicaHelper.showErrorDialog(
      (CardOnlineBalance) activity,
      transactionState
    );
  }
}
