/*
 * Shows a newly delivered list in the gift fragment's card list. The first call finds no adapter,
 * so it creates one over the values and attaches it. Later calls clear that adapter and refill it
 * in place. The return value is always null.
 */
package jp.belvevio.edyapp.android.view.gift;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

public final class GiftCardListCallback implements Function1 {
    public final GiftListFragment listFragment;

    public GiftCardListCallback(GiftListFragment listFragment) {
        
        this.listFragment = listFragment;
    }

    @Override
    public final Object invoke(Object object) {
        
        // The argument must be an ArrayList, or the cast throws.
        ArrayList values = (ArrayList) object;

        GiftListFragment listFragment = this.listFragment;
        GiftListFragment.CardListAdapter listAdapter = (GiftListFragment.CardListAdapter) listFragment.cardListView.getAdapter();

        if (listAdapter == null) {
            FragmentActivity activity = listFragment.getActivity();
            
            int layout = 2131493025;
            listAdapter = new GiftListFragment.CardListAdapter(activity, layout, values);
            listFragment.cardListView.setAdapter(listAdapter);
        } else {
            listAdapter.clear();
            listAdapter.addAll(values);
            listAdapter.notifyDataSetChanged();
        }
        return null;
    }
}
