package app.filter.fragment;

import jp.belvevio.edyapp.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.a_2;

public class PlaceholderFragment extends Fragment {
    /**
     * Reuses a PlaceholderFragment already in containerId rather than creating a second one. Any
     * other content leads to a new instance being created for that container.
     */
    public static void add(FragmentActivity activity, int containerId) {
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment fragment = manager.findFragmentById(containerId);
        a_2 transaction = new a_2(manager);

        if (fragment != null && fragment instanceof PlaceholderFragment) {
            transaction.m(fragment);
        } else {
            transaction.e(containerId, new PlaceholderFragment(), null);
        }

        transaction.g(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_placeholder, container, false);
        return view;
    }
}
