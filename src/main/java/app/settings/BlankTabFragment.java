/*
 * Shows one static layout: onCreateView inflates a fixed layout resource with attachToRoot false,
 * because the fragment manager attaches the returned view itself.
 */
package app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class BlankTabFragment extends Fragment {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(2131493009, container, false);
    }
}
