package tab;

import jp.belvevio.edyapp.android.view.announcement.TopAnnouncement;

/**
 * Shows the information tab of the announcement screen; posted from onCreate so the
 * initial tab is applied once the views are laid out.
 */
public final class InfoPageRunnable implements Runnable {

    public final TopAnnouncement activity;

    public InfoPageRunnable(TopAnnouncement activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        TopAnnouncement.showInfoPage(activity);
    }
}
