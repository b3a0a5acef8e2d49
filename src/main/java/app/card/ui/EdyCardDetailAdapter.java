/*
 * Binds DetailsMenuItem objects to rows of the card detail list, reusing inflated rows through a
 * view holder kept in each row's tag. Each row shows a title, an optional value, a badge that
 * follows the item's enabled flag, and an optional action icon whose click listener copies that
 * item's value. The same enabled flag decides which rows the list treats as selectable.
 */
package app.card.ui;

import app.details.menu.DetailsMenuItem;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import jp.belvevio.edyapp.R;

public final class EdyCardDetailAdapter extends ArrayAdapter<DetailsMenuItem> {
    public final LayoutInflater inflater;

    /**
     * Caches one row's child views; stored as the row's tag so recycled rows skip the findViewById
     * lookups.
     */
    public final class CardDetailViewHolder {
        public ImageView actionView;
        public ImageView badgeView;
        public TextView titleView;
        public TextView valueView;
    }

    public EdyCardDetailAdapter(FragmentActivity fragmentActivity, ArrayList arrayList) {
        super(fragmentActivity, 0, arrayList);
        // Obtained once and reused by every getView call.
        this.inflater = (LayoutInflater) fragmentActivity.getSystemService("layout_inflater");
    }

    @Override // android.widget.ArrayAdapter, android.widget.Adapter
    @SuppressLint({"InflateParams"})
    public final View getView(int i, View view, ViewGroup viewGroup) {
        CardDetailViewHolder cardDetailViewHolder;
        if (view == null) {
            // Inflated with no parent, so root layout attributes that need a parent are not
            // applied; the InflateParams lint warning is suppressed for this.
            view = this.inflater.inflate(R.layout.edy_card_details_list_item, (ViewGroup) null);
            cardDetailViewHolder = new CardDetailViewHolder();
            cardDetailViewHolder.titleView = (TextView) view.findViewById(R.id.card_details_item_title);
            view.findViewById(R.id.card_details_item_action_container);
            cardDetailViewHolder.valueView = (TextView) view.findViewById(R.id.card_details_item_value);
            cardDetailViewHolder.badgeView = (ImageView) view.findViewById(R.id.card_details_item_badge);
            cardDetailViewHolder.actionView = (ImageView) view.findViewById(R.id.card_details_item_action);
            view.setTag(cardDetailViewHolder);
        } else {
            cardDetailViewHolder = (CardDetailViewHolder) view.getTag();
        }
        // Every bind sets visibility in both branches, because a recycled row may still show the
        // previous item's badge, value or icon.
        DetailsMenuItem item = getItem(i);
        if (item.isEnabled()) {
            cardDetailViewHolder.badgeView.setVisibility(0);
        } else {
            cardDetailViewHolder.badgeView.setVisibility(8);
        }
        cardDetailViewHolder.titleView.setText(item.getTitle());
        String value = item.getValue();
        // A null value hides the value text (8 is View.GONE, 0 is View.VISIBLE); an empty string
        // is still shown.
        if (value != null) {
            cardDetailViewHolder.valueView.setVisibility(0);
            cardDetailViewHolder.valueView.setText(value);
        } else {
            cardDetailViewHolder.valueView.setVisibility(8);
        }
        if (item.hasIcon()) {
            cardDetailViewHolder.actionView.setImageResource(item.getIconRes());
            // A new listener is attached on each bind so a recycled row's icon copies the current
            // item, not the one the row showed before.
            cardDetailViewHolder.actionView.setOnClickListener(new CardDetailClickListener(item));
            cardDetailViewHolder.actionView.setVisibility(0);
        } else {
            cardDetailViewHolder.actionView.setVisibility(8);
        }
        return view;
    }

    @Override // android.widget.BaseAdapter, android.widget.ListAdapter
    public final boolean isEnabled(int i) {
        // A null item counts as disabled, so that row is not selectable.
        DetailsMenuItem item = getItem(i);
        return item != null && item.isEnabled();
    }
}
