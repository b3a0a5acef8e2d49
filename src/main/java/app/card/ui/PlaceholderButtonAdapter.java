/*
 * Supplies a fixed list of five placeholder rows with no backing data, each inflated from one
 * button layout. Only position 3 is enabled and shows its button; the other positions are disabled
 * and restore the visibility the button had in the layout.
 */
package app.card.ui;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import jp.belvevio.edyapp.R;

public final class PlaceholderButtonAdapter extends BaseAdapter {
    public final LayoutInflater inflater;

    public final class EmptyViewHolder {
        Button button;
        /**
         * Visibility right after inflation, remembered so reused rows can be set back to it.
         */
        int defaultVisibility;
    }

    public PlaceholderButtonAdapter(FragmentActivity fragmentActivity) {
        this.inflater = (LayoutInflater) fragmentActivity.getSystemService("layout_inflater");
    }

    @Override // android.widget.Adapter
    public final int getCount() {
        // Constant row count; getItem and getItemId return no data because rows differ only by
        // position.
        return 5;
    }

    @Override // android.widget.Adapter
    public final Object getItem(int i) {
        return null;
    }

    @Override // android.widget.Adapter
    public final long getItemId(int i) {
        return 0L;
    }

    @Override // android.widget.Adapter
    @SuppressLint({"InflateParams"})
    public final View getView(int i, View view, ViewGroup viewGroup) {
        // The holder and default visibility are captured only on first inflation, before any bind
        // has changed the button.
        if (view == null) {
            view = this.inflater.inflate(R.layout.edy_placeholder_button, (ViewGroup) null);
            EmptyViewHolder emptyViewHolder = new EmptyViewHolder();
            Button button = (Button) view.findViewById(R.id.placeholder_button);
            emptyViewHolder.button = button;
            emptyViewHolder.defaultVisibility = button.getVisibility();
            view.setTag(emptyViewHolder);
        }
        EmptyViewHolder holder = (EmptyViewHolder) view.getTag();
        // Visibility is set on every bind; other positions get the layout's own visibility back.
        holder.button.setVisibility(i == 3 ? 0 : holder.defaultVisibility);
        return view;
    }

    @Override // android.widget.BaseAdapter, android.widget.ListAdapter
    public final boolean isEnabled(int i) {
        // Matches the position that shows the button, so only that row accepts taps.
        return i == 3;
    }
}
