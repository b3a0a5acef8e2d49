/*
 * Adapts a generic button click to a typed listener: it drops the call when the activity is gone
 * or the dialog is null, casts the activity to T, and forwards without the button id.
 */
package app.dialog2;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.charge.NfcUtils;

public final class DialogButtonClickAdapter<T extends FragmentActivity>
    implements SerializableDialogButtonClickListener {

  public final SerializableDialogButtonListener<T> listener;

  public DialogButtonClickAdapter(SerializableDialogButtonListener<T> listener) {
    this.listener = listener;
  }

  @Override
  @SuppressWarnings("unchecked")
  public final void onButtonClick(FragmentActivity fragment, DialogInterface dialog,
      int which) {
    // The listener never sees a gone activity or a null dialog.
    if (NfcUtils.isActivityGone(fragment) || dialog == null) {
      return;
    }
    T ctx = (T) fragment;
    if (ctx == null) {
      return;
    }
    if (listener != null) {
      listener.onButtonClick(ctx, dialog);
    }
  }
}
