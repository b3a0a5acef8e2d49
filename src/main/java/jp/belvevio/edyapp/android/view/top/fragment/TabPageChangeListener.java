/*
 * Keeps a PageIndicatorFragment in step with a ViewPager by copying each selected page position
 * into its activeIndex and redrawing it.
 */
package jp.belvevio.edyapp.android.view.top.fragment;

import app.settings.PageIndicatorFragment;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public final class TabPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

  @NonNull
  public final PageIndicatorFragment indicator;

  @Override
  public final void onPageSelected(int position) {
    final PageIndicatorFragment piFrag = indicator;
    // Set before updateIndicator so the redraw uses the new position.
    piFrag.activeIndex = position;
    piFrag.updateIndicator();
  }

  public TabPageChangeListener(@NonNull PageIndicatorFragment piFrag) {
    this.indicator = piFrag;
  }
}
