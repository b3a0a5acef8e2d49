/*
 * Declares a serializable, activity-typed button callback; DialogButtonClickAdapter calls it
 * without the button id.
 */
package app.dialog2;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;

public interface SerializableDialogButtonListener<T extends FragmentActivity> extends Serializable {

  void onButtonClick(T fragment, DialogInterface dialog);
}
