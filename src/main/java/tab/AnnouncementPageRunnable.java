package tab;

import jp.belvevio.edyapp.android.view.announcement.TopAnnouncement;

/**
 * Shows the announcement tab of the announcement screen; posted from onCreate so the
 * initial tab is applied once the views are laid out.
 */
public final class AnnouncementPageRunnable implements Runnable {

    public final TopAnnouncement activity;

    public AnnouncementPageRunnable(TopAnnouncement activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        TopAnnouncement.showAnnouncementPage(activity);
    }
}
