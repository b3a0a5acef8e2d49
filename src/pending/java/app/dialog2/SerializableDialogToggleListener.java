package app.dialog2;

import androidx.fragment.app.p_2;

import java.io.Serializable;

/**
 * Serializable toggle callback; checked carries the new state to the fragment.
 */
public interface SerializableDialogToggleListener extends Serializable {

  void onToggle(p_2 fragment, boolean checked);
}
