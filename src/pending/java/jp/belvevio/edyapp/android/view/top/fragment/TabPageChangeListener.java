package jp.belvevio.edyapp.android.view.top.fragment;

import app.settings.PageIndicatorFragment;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * Sets the given page as the indicator's active position and redraws the indicator.
 */
public final class TabPageChangeListener implements ViewPager.h_2 {

  @NonNull
  public final PageIndicatorFragment indicator;

  @Override
  public final void a(int position) {
    final PageIndicatorFragment piFrag = indicator;
    piFrag.activePosition = position;
    piFrag.refreshIndicator();
  }

  public TabPageChangeListener(@NonNull PageIndicatorFragment piFrag) {
    this.indicator = piFrag;
  }
}
