/*
 * Declares a serializable callback for a dialog button press, receiving the activity, dialog and
 * button id.
 */
package app.dialog2;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;

public interface SerializableDialogButtonClickListener extends Serializable {

  void onButtonClick(FragmentActivity fragment, DialogInterface dialog, int buttonId);
}
