/*
 * Posted by TabOsaifuIssuedFragment.refreshContent. When the view's queue runs it, it passes the
 * host binding's pointCountText and the stored number to ViewHelpers.animateCount, reading the
 * binding at that moment.
 */
package app.settings;

import app.charge.ViewHelpers;

public final class ScrollToPageRunnable implements Runnable {
    public final TabOsaifuIssuedFragment host;
    public final int position;

    public ScrollToPageRunnable(TabOsaifuIssuedFragment host, int position) {
        this.host = host;
        this.position = position;
    }

    @Override
    public final void run() {
        ViewHelpers.animateCount(this.host.binding.pointCountText, this.position);
    }
}
