/*
 * Relays NFC read events for a card charge to the charge screen that the holder's chargeRef
 * yields. canStart turns on reader mode and shows the read-card dialog plus a caution,
 * onAuthSuccess swaps that dialog for an info message, and onReadFinished shows a notice. The two
 * result methods end the read: both schedule reader mode off and drop the progress dialog. A
 * failure then hands the result bean to DucErrorHandler and returns to charge input, while a
 * success shows a closing dialog tied to the new balance. onError goes straight to the holder's
 * onChargeError.
 */
package app.charge2;

import params.DialogParams;
import app.charge.NfcUtils;
import app.dialog.ProgressDialogFragment;
import app.dialog.ReadCardDialogFragment;
import app.dialog.StandardAlertDialogFragment;
import app.error.DucErrorHandler;
import app.nfc2.NfcReadCallback;
import app.nfc3.NfcHelper;
import app.util.TransactionState;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;
import jp.belvevio.edyapp.android.view.charge.CardRakutenIdCharge;

/**
 * NFC read callbacks for a card charge. Every method casts holder to
 * CardRakutenIdCharge.ChargeCompletionCallback, so any other holder type throws ClassCastException. Work bound
 * to the activity is skipped once the activity is gone.
 */
public final class CardChargeListener implements NfcReadCallback {
    /**
     * Read on every callback; the cast to ChargeCompletionCallback gives access to chargeRef,
     * resultHandler and onChargeError.
     */
    public final CardChargeHolder holder;

    public CardChargeListener(CardChargeHolder cardChargeHolder) {
        holder = cardChargeHolder;
    }

    @Override
    public boolean canStart() {
        CardRakutenIdCharge.ChargeCompletionCallback chargeHolder = (CardRakutenIdCharge.ChargeCompletionCallback) holder;
        CardRakutenIdCharge finalChargeRef = chargeHolder.chargeRef.get();
        boolean gone = NfcUtils.isActivityGone(finalChargeRef);

        if (!gone) {
            NfcHelper.enableReaderMode(finalChargeRef);
            ReadCardDialogFragment.showDialog(finalChargeRef.getSupportFragmentManager(), false, false, false, null);
            chargeHolder.resultHandler.showCaution(finalChargeRef);
        }

        // Returns false when the screen is gone, having started no reader mode, dialog or caution;
        // returns true only after all three are set up.
        return !gone;
    }

    /**
     * Tag detection needs no UI change here; the visible steps come from onAuthSuccess and
     * onReadFinished instead.
     */
    @Override
    public void onTagDetected() {
    }

    @Override
    public void onReadFinished() {
        CardRakutenIdCharge.ChargeCompletionCallback chargeHolder = (CardRakutenIdCharge.ChargeCompletionCallback) holder;
        CardRakutenIdCharge finalChargeRef = chargeHolder.chargeRef.get();
        if (!NfcUtils.isActivityGone(finalChargeRef)) {
            chargeHolder.resultHandler.showNotice(finalChargeRef);
        }
    }

    /**
     * Unlike the other callbacks, this one makes no check on the screen, so onChargeError runs
     * even after the activity is gone.
     */
    @Override
    public void  onError(TransactionState transactionState) {
        ((CardRakutenIdCharge.ChargeCompletionCallback) holder).onChargeError(transactionState);
    }

    @Override
    public void onResultFailed(FssGetFssResultResultBean fssGetFssResultResultBean, boolean isRetryable) {
        CardRakutenIdCharge finalChargeRef = ((CardRakutenIdCharge.ChargeCompletionCallback) holder).chargeRef.get();

        if (!NfcUtils.isActivityGone(finalChargeRef)) {
            // Reader mode is only scheduled off. The progress dialog is then dismissed before the
            // error is shown and the screen goes back to charge input.
            NfcHelper.scheduleDisableReaderMode(finalChargeRef);
            ProgressDialogFragment.dismissIfShowing(finalChargeRef);
            DucErrorHandler.handleError(finalChargeRef, fssGetFssResultResultBean, null);
            finalChargeRef.returnToChargeInput();
        }
    }

    @Override
    public void onAuthSuccess() {
        CardRakutenIdCharge.ChargeCompletionCallback chargeHolder = (CardRakutenIdCharge.ChargeCompletionCallback) holder;
        CardRakutenIdCharge finalChargeRef = chargeHolder.chargeRef.get();
        if (!NfcUtils.isActivityGone(finalChargeRef)) {
            ReadCardDialogFragment.dismissIfShowing(finalChargeRef);
            chargeHolder.resultHandler.showInfo(finalChargeRef);
        }
    }

    @Override
    public void onResultSuccess(FssGetFssResultResultBean fssGetFssResultResultBean) {
        CardRakutenIdCharge finalChargeRef = ((CardRakutenIdCharge.ChargeCompletionCallback) holder).chargeRef.get();
        if (!NfcUtils.isActivityGone(finalChargeRef)) {
            NfcHelper.scheduleDisableReaderMode(finalChargeRef);
            ProgressDialogFragment.dismissIfShowing(finalChargeRef);

            DialogParams params = new DialogParams();
            params.message = finalChargeRef.getString(R.string.challenge_success_message);
            params.positiveLabel = finalChargeRef.getString(R.string.close);
            // One RecoveryBalanceAction, built from the result's balance, serves both as the
            // dismiss listener and, through DialogClickAdapter, as the Close button's action, so
            // closing the dialog either way reaches the same action.
            RecoveryBalanceAction recoveryBalanceAction = new RecoveryBalanceAction(fssGetFssResultResultBean.getBalance());
            params.dismissListener = recoveryBalanceAction;
            params.positiveListener = new DialogClickAdapter(recoveryBalanceAction);
            StandardAlertDialogFragment.showDialog(finalChargeRef, params);
        }
    }
}
