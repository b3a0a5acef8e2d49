/*
 * Fragment that only inflates fragment_placeholder. add puts it in a container, or shows the
 * instance already there instead of adding a second one.
 */
package app.filter.fragment;

import jp.belvevio.edyapp.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class PlaceholderFragment extends Fragment {
    /**
     * Commits with commitAllowingStateLoss and does not execute pending transactions. The fragment
     * is therefore attached later, and the call does not throw after the activity has saved its
     * state.
     */
    public static void add(FragmentActivity activity, int containerId) {
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment fragment = manager.findFragmentById(containerId);
        FragmentTransaction transaction = manager.beginTransaction();

        // A fragment of another type in the container is kept, and a placeholder is added next to
        // it.
        if (fragment != null && fragment instanceof PlaceholderFragment) {
            transaction.show(fragment);
        } else {
            transaction.add(containerId, new PlaceholderFragment(), null);
        }

        transaction.commitAllowingStateLoss();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_placeholder, container, false);
        return view;
    }
}
