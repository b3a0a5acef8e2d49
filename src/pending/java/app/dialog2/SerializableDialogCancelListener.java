package app.dialog2;

import android.content.DialogInterface;

import androidx.fragment.app.p_2;

import java.io.Serializable;

/**
 * Gets the fragment as T; DialogCancelAdapter performs the cast.
 */
public interface SerializableDialogCancelListener<T extends p_2> extends Serializable {

  void onCancel(T fragment, DialogInterface dialog);
}
