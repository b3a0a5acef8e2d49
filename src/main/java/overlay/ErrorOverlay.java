package overlay;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/** Shows an error view (a fragment) over a screen's content in the given container, and takes it away again. */
public final class ErrorOverlay {

    private ErrorOverlay() {
    }

    /** Puts the error fragment in the container, in place of what it held. */
    public static void show(FragmentActivity activity, int containerId, Fragment errorFragment) {
        FragmentManager manager = activity.getSupportFragmentManager();
        if (manager.isStateSaved()) {
            return;
        }
        manager.beginTransaction().replace(containerId, errorFragment).commitNow();
    }

    /** Removes the fragment the container holds, if any. */
    public static void hide(FragmentActivity activity, int containerId) {
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment shown = manager.findFragmentById(containerId);
        if (shown != null && !manager.isStateSaved()) {
            manager.beginTransaction().remove(shown).commitNow();
        }
    }
}
