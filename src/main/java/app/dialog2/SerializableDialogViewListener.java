/*
 * Declares a serializable callback that receives the activity and the clicked view.
 */
package app.dialog2;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;

public interface SerializableDialogViewListener extends Serializable {

  void onViewClick(FragmentActivity fragment, View view);
}
