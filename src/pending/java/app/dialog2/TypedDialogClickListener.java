package app.dialog2;

import android.content.DialogInterface;

import androidx.fragment.app.p_2;

/**
 * Receives the fragment already cast to T, so implementations need no cast.
 */
public interface TypedDialogClickListener<T extends p_2> {

  void onAction(T t, DialogInterface dialog);
}
