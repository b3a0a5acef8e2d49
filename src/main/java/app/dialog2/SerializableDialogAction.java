package app.dialog2;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;

/**
 * Extends Serializable, so implementations may hold only serializable fields.
 */
public interface SerializableDialogAction extends Serializable {

  void onAction(FragmentActivity fragment, DialogInterface dialog);
}
