/*
 * Hosts a ViewPager of cards with a page indicator. setupTabs builds one TabCardItem for each card
 * that EdyInfoDao.findByOsaifu returns with false. Each item takes the record index from the
 * shared entry for its card number. The items go to a CampaignPagerAdapter, and a new
 * PageIndicatorFragment is installed and kept in step by TabPageChangeListener. setupTabs can also
 * move the pager to a chosen card after layout. onCreateView checks the three required child views
 * and builds the binding that onViewCreated uses to attach a TabCardClickListener to the root.
 */
package jp.belvevio.edyapp.android.view.top.fragment;

import app.click.topmenu.CampaignPagerAdapter;

import app.database.AppDatabaseHelper;

import app.edy.account.CardIdentity;

import app.edy.errors.ApplicationShareInfo;

import app.settings.PageIndicatorFragment;
import app.settings.TabCardClickListener;

import edy.transaction.store.EdyInfoDao;

import databinding.TabCardBinding;

import tabcard.TabCardItem;

import jp.belvevio.edyapp.android.common.util.StringUtil;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import jp.belvevio.edyapp.R;

public class TabCardFragment extends Fragment { 

  /**
   * Index given to the indicator as its starting page; the pager itself is not moved to it.
   */
  public static final int INITIAL_POSITION = 0;

  /**
   * Set in onCreateView; null before then.
   */
  public TabCardBinding binding;

  /**
   * A null selectedEdyNo leaves the pager on whatever page the new adapter starts at.
   */
  public final void setupTabs(@Nullable String selectedEdyNo) {
    
    final FragmentActivity activity = getActivity();
    // Does nothing when the fragment is detached or its activity is finishing.
    if ((null == activity) || activity.isFinishing()) {
      return;
    }
    
    final ArrayList<TabCardItem> items = new ArrayList<>();
    final ArrayList<CardIdentity> nonTaiouCards =
      (ArrayList<CardIdentity>) EdyInfoDao.findByOsaifu(AppDatabaseHelper.getInstance(getContext()), false);
    for (CardIdentity model: nonTaiouCards) {
      final String edyNo = model.edyNo;
      final ApplicationShareInfo asi = ApplicationShareInfo.getInstance();
      // Every listed card number must have an entry in ApplicationShareInfo. Otherwise this
      // throws, and nothing in setupTabs catches it.
      final int index = asi.getEntry(edyNo).details.recordIndex;
      final String title = model.extraInfo;
      final boolean taiou = model.enabled;
      items.add(new TabCardItem(edyNo, title, taiou, index));
    }

    // The pager is looked up in the activity, not in this fragment's own view.
    final ViewPager pager = activity.findViewById(R.id.pager);
    final FragmentManager fm = getFragmentManager();
    final CampaignPagerAdapter adapter = new CampaignPagerAdapter(fm, items);
    pager.setAdapter(adapter);

    // Example: three cards give max 3 and active 0.
    final int pageCount = adapter.getCount();
    final PageIndicatorFragment piFrag = new PageIndicatorFragment();
    final Bundle extra = new Bundle();
    extra.putInt("max", pageCount);
    extra.putInt("active", INITIAL_POSITION);
    piFrag.setArguments(extra);
    activity.getSupportFragmentManager().beginTransaction()
        .replace(R.id.indicator_container, piFrag).commitAllowingStateLoss();
    // Clearing first drops the listener from any earlier setupTabs call, so only the new indicator
    // follows page changes. Any other listeners on the pager are removed too.
    pager.clearOnPageChangeListeners();
    final TabPageChangeListener pageChangeListener = new TabPageChangeListener(piFrag);
    pager.addOnPageChangeListener(pageChangeListener);

    if (null != selectedEdyNo) {
      final String arg = selectedEdyNo;
      // Posted so the selection runs after the pager has taken the new adapter. Example: items A,
      // B, C with B selected sets page 1. A number not in the list throws IllegalArgumentException
      // on the UI thread from this runnable.
      pager.post(new Runnable() {
        @Override
        public final void run() {
          for (TabCardItem ti: items) {
            if (ti.edyNo.equals(arg)) {
              final int idx = items.indexOf(ti);
              pager.setCurrentItem(idx);
              
              // valid arg found in given list, return gracefully
              return;
            }
          }
          throw new IllegalArgumentException(StringUtil.concat(arg, "is not found in list"));
        }
      });
    }
  } // setupTabs

  @Override
  public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_tab_card, container, false);
    // Bind the required child views; report the first one that is missing
    int missingId = R.id.pager;
    // Views are checked in the order pager, tab_card_layout, indicator_container, and missingId
    // tracks the next one. Example: pager present but layout missing leaves missingId at
    // tab_card_layout.
    if ((ViewPager) root.findViewById(R.id.pager) != null) {
      missingId = R.id.tab_card_layout;
      LinearLayout layout = (LinearLayout) root.findViewById(R.id.tab_card_layout);
      if (layout != null) {
        missingId = R.id.indicator_container;
        if ((FrameLayout) root.findViewById(R.id.indicator_container) != null) {
          // The layout's root must be a LinearLayout for this cast and for the binding.
          LinearLayout rootLayout = (LinearLayout) root;
          binding = new TabCardBinding(rootLayout, layout);
          return rootLayout;
        }
      }
    }
    String resourceName = root.getResources().getResourceName(missingId);
    // The message carries the resource name of the first missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  @Override
  public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    final TabCardClickListener listener = new TabCardClickListener(this);
    // Relies on binding being set by onCreateView, which runs before this method.
    binding.root.setOnClickListener(listener);
  }
}
