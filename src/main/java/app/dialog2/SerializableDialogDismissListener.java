/*
 * Declares a serializable dismiss callback; SerializableDialogAction supplies a default that
 * forwards to onAction.
 */
package app.dialog2;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;

public interface SerializableDialogDismissListener extends Serializable {

  void onDismiss(FragmentActivity fragment, DialogInterface dialog);
}
