/*
 * Turns a dialog dismiss, or a run as an action, into a typed cancel call. Both entry points share
 * one path: it returns early when the activity is gone or the dialog is null, casts the activity
 * to T, and forwards to the cancel listener if one is set.
 */
package app.dialog2;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.charge.NfcUtils;

public final class DialogCancelAdapter<T extends FragmentActivity> implements SerializableDialogDismissListener,
    SerializableDialogAction {

  public final SerializableDialogCancelListener<T> listener;

  public DialogCancelAdapter(SerializableDialogCancelListener<T> listener) {
    this.listener = listener;
  }

  @Override // SerializableDialogDismissListener
  @SuppressWarnings("unchecked")
  public final void onDismiss(FragmentActivity fragment, DialogInterface dialog) {
    if (NfcUtils.isActivityGone(fragment) || dialog == null) {
      return;
    }
    T ctx = (T) fragment;
    if (ctx == null) {
      return;
    }
    if (listener != null) {
      // A dismiss is reported to the listener as a cancel.
      listener.onCancel(ctx, dialog);
    }
  }

  /** The same call when the adapter is set as a cancel action. */
  @Override // SerializableDialogAction
  public final void onAction(FragmentActivity fragment, DialogInterface dialog) {
    onDismiss(fragment, dialog);
  }
}
