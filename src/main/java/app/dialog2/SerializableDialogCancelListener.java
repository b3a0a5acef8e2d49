/*
 * Declares a serializable, activity-typed cancel callback that DialogCancelAdapter calls on
 * dismiss or on action.
 */
package app.dialog2;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;

public interface SerializableDialogCancelListener<T extends FragmentActivity> extends Serializable {

  void onCancel(T fragment, DialogInterface dialog);
}
