/*
 * Feeds a fragment pager with one card fragment per TabCardItem, followed by a single add-card
 * page, so the page count is always one more than the list size.
 */
package app.click.topmenu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import app.settings.AddCardFragment;
import app.settings.EdyCardFragment;
import tabcard.TabCardItem;
import app.top.CardArguments;

public final class CampaignPagerAdapter extends FragmentStatePagerAdapter {
    public final List<TabCardItem> campaigns;

    public CampaignPagerAdapter(FragmentManager fm, ArrayList<TabCardItem> campaigns) {
        super(fm);
        this.campaigns = campaigns;
    }

    @Override
    public final int getCount() {
        List<TabCardItem> list = this.campaigns;
        // A null list is treated as empty, which leaves just the add-card page.
        if (list == null) {
            return 1;
        }
        return list.size() + 1;
    }

    /** A card tile for each card; the page after the last card adds a card. */
    @Override
    public final Fragment getItem(int position) {
        if (this.campaigns == null || position >= this.campaigns.size()) {
            return new AddCardFragment();
        }
        TabCardItem item = this.campaigns.get(position);
        Bundle args = new Bundle();
        // The item's edyNo, title, negated taiou and index travel under SAVE_KEY. With two items,
        // positions 0 and 1 get card fragments and position 2 gets the add-card page.
        args.putSerializable("SAVE_KEY", new CardArguments(item.edyNo, item.title, !item.taiou, item.index));
        EdyCardFragment fragment = new EdyCardFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
