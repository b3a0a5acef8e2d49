package app.dialog2;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;

/**
 * Extends Serializable, so implementations may hold only serializable fields.
 */
public interface SerializableDialogAction extends Serializable, SerializableDialogDismissListener {

  void onAction(FragmentActivity fragment, DialogInterface dialog);

  /** An action set as a dismiss listener runs when the dialog closes. */
  @Override
  default void onDismiss(FragmentActivity fragment, DialogInterface dialog) {
    onAction(fragment, dialog);
  }
}
