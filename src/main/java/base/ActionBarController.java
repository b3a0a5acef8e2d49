package base;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows or hides the back (up) button of a screen's action bar and turns it on or off. A disabled
 * button stays visible but does not go back.
 */
public class ActionBarController {

    private final AppCompatActivity activity;
    private boolean backEnabled = true;

    public ActionBarController(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void setBackVisible(boolean visible) {
        ActionBar bar = activity.getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(visible);
        }
    }

    public void setBackEnabled(boolean enabled) {
        this.backEnabled = enabled;
        ActionBar bar = activity.getSupportActionBar();
        if (bar != null) {
            bar.setHomeButtonEnabled(enabled);
        }
    }

    public boolean isBackEnabled() {
        return backEnabled;
    }
}
