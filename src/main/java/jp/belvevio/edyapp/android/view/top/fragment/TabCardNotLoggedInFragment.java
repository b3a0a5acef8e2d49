/*
 * Shows the card tab for a user who is not logged in. It inflates a layout whose root is a
 * FrameLayout holding one button, and keeps both in a binding. Once the view exists, it gives that
 * button a TabCardClickListener.
 */
package jp.belvevio.edyapp.android.view.top.fragment;

import databinding.TabCardNotLoggedInBinding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import jp.belvevio.edyapp.R;

/**
 * ログインしていない状態のカードタブのフラグメント。
 */
public class TabCardNotLoggedInFragment extends Fragment {

    public interface CardActionListener {
        void onCardTapped();
    }

    public TabCardNotLoggedInBinding binding;

    @Override
    public final View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.tab_card_not_logged_in, container, false);
        int id = R.id.card_not_logged_in_button;
        Button cardNotLoggedInButton = (Button) view.findViewById(id);
        // A layout without the button fails here with the resource name in the message, rather
        // than later with a bare null.
        if (cardNotLoggedInButton == null) {
            String resourceName = view.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }

        // The cast requires the layout's root element to be a FrameLayout.
        FrameLayout layout = (FrameLayout) view;
        binding = new TabCardNotLoggedInBinding(layout, cardNotLoggedInButton);
        return layout;
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // binding is only set in onCreateView, so this relies on that having run first.
        binding.cardNotLoggedInButton.setOnClickListener(new TabCardClickListener(this));
    }
}
