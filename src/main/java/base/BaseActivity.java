package base;

import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: an {@link AppCompatActivity} with a progress indicator laid over the
 * content ({@link #showProgress()} / {@link #hideProgress()}) and the back button of the action bar
 * ({@link #getActionBarController()}).
 */
public class BaseActivity extends AppCompatActivity {

    /** Progress indicator laid over the content while {@link #showProgress()} is in effect. */
    private View progressOverlay;

    private ActionBarController actionBarController;

    /**
     * Shows an indeterminate progress indicator over the screen and blocks touches to the content
     * until {@link #hideProgress()} is called. Calling it again while shown does nothing.
     */
    public void showProgress() {
        if (progressOverlay != null) {
            progressOverlay.setVisibility(View.VISIBLE);
            progressOverlay.bringToFront();
            return;
        }
        ViewGroup content = findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        FrameLayout overlay = new FrameLayout(this);
        overlay.setClickable(true);
        overlay.setFocusable(true);
        ProgressBar bar = new ProgressBar(this);
        bar.setIndeterminate(true);
        overlay.addView(bar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        content.addView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressOverlay = overlay;
    }

    /** Removes the indicator shown by {@link #showProgress()}; does nothing when none is shown. */
    public void hideProgress() {
        if (progressOverlay != null) {
            progressOverlay.setVisibility(View.GONE);
        }
    }

    /** The controller of this screen's action bar (the up/back button). */
    public ActionBarController getActionBarController() {
        if (actionBarController == null) {
            actionBarController = new ActionBarController(this);
        }
        return actionBarController;
    }

    /** Makes the screen's own toolbar its action bar, with the up button (acts as the back key). */
    public void setUpToolbar(androidx.appcompat.widget.Toolbar toolbar) {
        setSupportActionBar(toolbar);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Ends a screen that signed the user in: reports success to the caller and finishes. Sign-in
     * screens that also store the credential override it and call this path when done.
     */
    public void saveCredentialAndFinish() {
        setResult(RESULT_OK);
        finish();
    }

    /** The action bar's up button acts as the back key while it is enabled. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (actionBarController == null || actionBarController.isBackEnabled()) {
                onBackPressed();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Shows the title in the action bar when the theme gives one. */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setTitle(title);
        }
    }
}
