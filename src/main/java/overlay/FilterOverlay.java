package overlay;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/** Clears the overlay container of a screen (error or filter view) before the screen is left. */
public final class FilterOverlay {

    private FilterOverlay() {
    }

    /** Removes whatever the container holds; the change is allowed to be lost if the state was already saved. */
    public static void clear(FragmentActivity activity, int containerId) {
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment shown = manager.findFragmentById(containerId);
        if (shown != null) {
            manager.beginTransaction().remove(shown).commitAllowingStateLoss();
        }
    }
}
