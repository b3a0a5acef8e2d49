/*
 * Receives each stage of the balance flow from the callbacks in this package, always with the live
 * activity. Stages are progress steps of 10, 30 and 80, result beans on success or completion, and
 * TransactionState values for errors and cancels.
 */
package app.charge2;

import androidx.fragment.app.FragmentActivity;
import app.util.TransactionState;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;

public interface BalanceScreen {
  void onStart(FragmentActivity activity);

  void onFinish(FragmentActivity activity);

  void onSuccess(FragmentActivity activity, FssGetFssResultResultBean result);

  void onProgress(FragmentActivity activity, int progress);

  void onCompleted(FragmentActivity activity, FssGetFssResultResultBean result);

  void onError(FragmentActivity activity, TransactionState error);

  void onCancel(FragmentActivity activity, TransactionState canceled);
}
