package app.dialog2;

import android.content.DialogInterface;

import androidx.fragment.app.p_2;

import java.io.Serializable;

/**
 * Extends Serializable, so every field of an implementation must be serializable.
 */
public interface SerializableDialogButtonListener<T extends p_2> extends Serializable {

  void onButtonClick(p_2 fragment, DialogInterface dialog);
}
