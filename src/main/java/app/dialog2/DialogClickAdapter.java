/*
 * Wraps a typed click listener as a dialog action, which through the interface default also serves
 * as a dismiss listener. onAction returns early when the activity is gone or the dialog is null,
 * then forwards with the activity cast to T.
 */
package app.dialog2;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.charge.NfcUtils;

public final class DialogClickAdapter<T extends FragmentActivity> implements SerializableDialogAction {

  public final TypedDialogClickListener<T> listener;

  public DialogClickAdapter(TypedDialogClickListener<T> listener) {
    this.listener = listener;
  }

  @Override
  @SuppressWarnings("unchecked")
  public final void onAction(FragmentActivity fragment, DialogInterface dialog) {
    if (NfcUtils.isActivityGone(fragment) || dialog == null) {
      return;
    }
    T ctx = (T) fragment;
    if (ctx == null) {
      return;
    }
    if (listener != null) {
      listener.onAction(ctx, dialog);
    }
  }
}
