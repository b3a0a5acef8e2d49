/*
 * Fragment whose layout root is a FrameLayout holding one Button; it wraps both in a ButtonBinding
 * and, once the view exists, attaches a click listener built with this fragment.
 */
package app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import jp.belvevio.edyapp.R;

import app.databinding.ButtonBinding;

public class ButtonFragment extends Fragment {
    public ButtonBinding binding;

    public interface ClickListener{
        void onButtonClick();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.button_layout, container, false);

        int id = R.id.layout;
        Button button = (Button) view.findViewById(id);
        // A missing view fails at once with a NullPointerException naming the resource, instead of
        // later when the binding is used.
        if (button == null) {
            String resourceName = view.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }

        // The cast assumes the inflated root is a FrameLayout.
        FrameLayout layout = (FrameLayout) view;
        binding = new ButtonBinding(layout, button);
        return layout;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // binding is only set in onCreateView, which the framework runs before onViewCreated.
        binding.layout.setOnClickListener(new OsaifuNotIssuedClickListener(this));
    }

}
