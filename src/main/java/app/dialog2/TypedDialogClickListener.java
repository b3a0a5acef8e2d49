/*
 * Declares an activity-typed dialog callback that DialogClickAdapter forwards to after its checks.
 */
package app.dialog2;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

public interface TypedDialogClickListener<T extends FragmentActivity> {

  void onAction(T t, DialogInterface dialog);
}
