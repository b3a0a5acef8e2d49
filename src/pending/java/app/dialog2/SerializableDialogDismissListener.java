package app.dialog2;

import android.content.DialogInterface;

import androidx.fragment.app.p_2;

import java.io.Serializable;

/**
 * Serializable dismiss callback. DialogCancelAdapter forwards it as a cancel call.
 */
public interface SerializableDialogDismissListener extends Serializable {

  void onDismiss2(p_2 fragment, DialogInterface dialog);
}
