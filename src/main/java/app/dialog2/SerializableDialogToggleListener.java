/*
 * Declares a serializable callback that receives the activity and a checked flag.
 */
package app.dialog2;

import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;

public interface SerializableDialogToggleListener extends Serializable {

  void onToggle(FragmentActivity fragment, boolean checked);
}
