/*
 * Stand-in for part of the point-card SDK behind jp.co.valvilio.sdtd.pointcard.sdk (not served by any registry):
 * only the members the SDK's screens in the build call. The user guide's three pages (texts of the SDK's strings).
 */
package core;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import jp.belvevio.edyapp.R;

/** The point card's user guide: three pages, one text each. */
public final class UserGuidePagerAdapter extends FragmentPagerAdapter {
    private static final int[] PAGES = {R.string.rpcsdk_userguide_page1, R.string.rpcsdk_userguide_page2,
            R.string.rpcsdk_userguide_page3};

    public UserGuidePagerAdapter(FragmentManager manager) {
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        Page page = new Page();
        Bundle args = new Bundle();
        args.putInt("text", PAGES[position]);
        page.setArguments(args);
        return page;
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }

    /** One page of the guide. */
    public static final class Page extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView text = new TextView(inflater.getContext());
            text.setGravity(Gravity.CENTER);
            text.setText(requireArguments().getInt("text"));
            return text;
        }
    }
}
