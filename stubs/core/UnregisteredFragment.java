/*
 * Stand-in for part of the point-card SDK (not served by any registry): the card screen of a member who holds no
 * point card.
 */
package core;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jp.belvevio.edyapp.R;

/** Tells the member that no point card is registered. */
public final class UnregisteredFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(inflater.getContext());
        text.setGravity(Gravity.CENTER);
        text.setText(R.string.rpcsdk_unregistered);
        return text;
    }
}
