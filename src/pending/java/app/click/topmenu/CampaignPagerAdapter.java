package app.click.topmenu;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import tabcard.TabCardItem;

public final class CampaignPagerAdapter extends androidx.fragment.app.C_2 {
    public final List<CampaignItem> campaigns;

    public CampaignPagerAdapter(FragmentManager fm, ArrayList<CampaignItem> campaigns) {
        super(fm);
        this.campaigns = campaigns;
    }

    @Override
    public final int c() {
        List<CampaignItem> list = this.campaigns;
        if (list == null) {
            return 1;
        }
        return list.size() + 1;
    }
}
