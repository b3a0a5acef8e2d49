package app.dialog2;

import android.view.View;

import androidx.fragment.app.p_2;

import java.io.Serializable;

/**
 * Serializable callback for a view click; the fragment arrives untyped.
 */
public interface SerializableDialogViewListener extends Serializable {

  void onViewClick(p_2 fragment, View view);
}
