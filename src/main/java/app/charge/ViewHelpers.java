package app.charge;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.dialog.StandardAlertDialogFragment;
import app.display.CountingAnimatorListener;
import app.display.IntegerEvaluator;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.view.CustomCountingTextView;
import app.crash.ErrorReporter;
import params.DialogParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * Static UI utility methods for views and window.
 */
public final class ViewHelpers {
    /** Minimum elapsed time in milliseconds. */
    private static final long TIMEOUT = 500L;

    /**
     * Determines whether a certain time has elapsed.
     * 
     * @param time The previous time to compare.
     * @return True if the time delta is greater than the timeout; False,
     *         otherwise.
     */
    public static boolean hasElapsed(final long time) {
        // The check is strictly greater than. A time exactly 500 ms ago returns false, and so does
        // a time in the future.
        return System.currentTimeMillis() - time > TIMEOUT;
    }

    /** The same check as {@link #hasElapsed(long)}, under the names some screens call it by. */
    public static boolean isClickAllowed(final long time) {
        return hasElapsed(time);
    }

    public static boolean canClick(final long time) {
        return hasElapsed(time);
    }

    public static boolean hasElapsedSince(final long time) {
        return hasElapsed(time);
    }

    /**
     * Loads a card design image saved in app storage.
     * 
     * @param context The context.
     * @param designId The card design ID.
     * @param largeDpi Selects which default image to use.
     * @return The saved design image, or a default card image if none can be loaded.
     */
    public static Bitmap loadIconBitmap(final Context context, final String designId, boolean largeDpi) {
        // Design images are stored in app-private file storage as "<designId>.png". If the file is
        // missing, or decodeStream returns null for it, the bundled default is used instead. Only
        // FileNotFoundException is reported.
        File downloadPath = context.getFileStreamPath(designId + ".png");
        if (downloadPath.exists()) {
            try (FileInputStream in = new FileInputStream(downloadPath)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    return bitmap;
                }
            } catch (FileNotFoundException fnfe) {
                ErrorReporter.getInstance().recordException(fnfe);
            } catch (IOException ioe) {
                // A failure while closing the stream is not reported.
            }
        }
        // largeDpi picks between the two bundled defaults.
        Drawable defaultEdyDrawable = context.getResources().getDrawable(
                largeDpi ? R.drawable.dr54_mimg_mini_card : R.drawable.dr53_mimg_mini_card);
        // Both default drawables must be BitmapDrawable instances, or this cast throws.
        return ((BitmapDrawable) defaultEdyDrawable).getBitmap();
    }

    /**
     * Starts a fade-in animation on a view.
     *
     * @param activity The activity to include in this animation.
     * @param view     The view to animate.
     */
    public static void startFadeIn(Activity activity, View view) {
        view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fadein));
    }

    /**
     * Toggles the visibility of a collapsible layout and scrolls to the given position.
     *
     * @param layout     The collapsible layout.
     * @param scrollView The scroll view containing the collapsible layout.
     * @param yToWatch   The scroll position used when the layout is shown.
     * @param targetY    The scroll position used when the layout is hidden.
     */
    public static void toggleCollapse(LinearLayout layout, ScrollView scrollView, int yToWatch, int targetY) {
        // Each call flips between VISIBLE and GONE. Any state other than VISIBLE, including
        // INVISIBLE, counts as hidden and gets shown.
        final int visibility = layout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        if (visibility == View.VISIBLE) {
            // The layout is made visible first so the scroll target exists when the posted scroll
            // runs after layout.
            layout.setVisibility(visibility);
            scrollView.post(new ScrollToRunnable(yToWatch, scrollView));
        } else {
            // When hiding, the layout is only hidden after the scroll settles, so the content does
            // not collapse while the animation is still running.
            scrollView.post(new ScrollThenHideRunnable(targetY, scrollView, layout, visibility));
        }
    }

    /**
     * Resets and configures a WebView.
     *
     * @param webView The web view.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void configureWebView(WebView webView) {
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings settings = webView.getSettings();
        // Built-in zoom is turned on first. The private field is then forced to false by
        // reflection. If reflection fails for any reason, the public setter turns built-in zoom
        // off entirely.
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        try {
            Field mbuildInZoomControls = settings.getClass().getDeclaredField("mBuiltInZoomControls");
            mbuildInZoomControls.setAccessible(true);
            mbuildInZoomControls.set(settings, false);
        } catch (Exception e) {
            settings.setBuiltInZoomControls(false);
        }
    }

    /** Consumes search key events. */
    public static final class SearchKeyListener implements DialogInterface.OnKeyListener {
        @Override
        public final boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent keyEvent) {
            // Keys other than search return false, so they keep their default dialog handling.
            if (KeyEvent.KEYCODE_SEARCH != keyCode) {
                return false;
            }
            int keyEventAction = keyEvent.getAction();
            // Both the down and up events of the search key are consumed. Any other action is
            // passed on.
            return keyEventAction == KeyEvent.ACTION_DOWN || keyEventAction == KeyEvent.ACTION_UP;
        }
    }

    /**
     * Link movement method that opens URL links from the given activity.
     */
    public static final class ActivityLinkTarget extends SafeLinkMovement {
        /**
         * Link target holding a weak reference to an activity.
         */
        public static final class ActivityTarget implements SafeLinkMovement.LinkTarget {
            /** Context reference holder. */
            public final WeakReference<FragmentActivity> activityRef;

            public final boolean startForResult;
            public final int requestCode;

            /**
             * requestCode is the first callback code, or 0 when none are given.
             */
            public ActivityTarget(final FragmentActivity activityContext, final int... callbackCodes) {
                activityRef = new WeakReference<FragmentActivity>(activityContext);
                startForResult = false;
                if (callbackCodes != null && callbackCodes.length != 0) {
                    requestCode = callbackCodes[0];
                } else {
                    requestCode = 0;
                }
            }
        }

        /**
         * Constructor.
         */
        public ActivityLinkTarget(final FragmentActivity activityContext,
                final int... callbackCodes) {
            super();
            linkTarget = null;
            linkTarget = new ActivityLinkTarget.ActivityTarget(activityContext, callbackCodes);
        }
    }

    /**
     * Link movement method that opens URL links through its link target and
     * shows a dialog when the link cannot be opened.
     * 
     * <p>
     * Other spans receive default handling.
     * </p>
     */
    public static class SafeLinkMovement extends LinkMovementMethod {
        /**
         * Defines a target to which links are directed to.
         */
        public interface LinkTarget {
        }

        public LinkTarget linkTarget;

        @Override
        public final boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            // Only DOWN and UP are intercepted. Every other action goes straight to the default
            // handling.
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Converts the touch point from view coordinates to text layout coordinates by
                // removing padding and adding the scroll offset.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();
                x += widget.getScrollX();
                y += widget.getScrollY();
                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
                // When several spans overlap the touched offset, only the first one returned is
                // used.
                if (link.length != 0) {
                    ClickableSpan currentSpan = link[0];
                    if (action == MotionEvent.ACTION_UP) {
                        if (currentSpan instanceof URLSpan && linkTarget != null) {
                            String url = ((URLSpan) currentSpan).getURL();
                            Uri uri = Uri.parse(url);
                            // linkTarget must be an ActivityTarget; any other LinkTarget
                            // implementation makes this cast throw.
                            ActivityLinkTarget.ActivityTarget target = (ActivityLinkTarget.ActivityTarget) linkTarget;
                            FragmentActivity activity = target.activityRef.get();
                            // The link is ignored if the activity has been garbage-collected or is
                            // finishing.
                            if (activity != null && !activity.isFinishing()) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                try {
                                    if (target.startForResult) {
                                        activity.startActivityForResult(intent, target.requestCode);
                                    } else {
                                        activity.startActivity(intent);
                                    }
                                } catch (RuntimeException re) {
                                    // Reached when starting the activity throws, for example when
                                    // no app handles the VIEW intent.
                                    FragmentManager fm = activity.getSupportFragmentManager();
                                    androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
                                    Fragment prev = fm.findFragmentByTag("STANDARD_DIALOG_FRAGMENT_TAG");
                                    if (prev != null) {
                                        ft.remove(prev);
                                        ft.commit();
                                        fm.executePendingTransactions();
                                    }

                                    DialogParams params = new DialogParams();
                                    params.title = activity.getString(R.string.account_common_unable_browser_view);
                                    params.message = activity.getString(R.string.personal_std_common_cannot_open_link);
                                    params.positiveLabel = activity.getString(R.string.common_yes);
                                    StandardAlertDialogFragment.showDialog(activity, params);
                                }
                            }
                        } else {
                            currentSpan.onClick(widget);
                        }
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        // On DOWN the span is selected to highlight it. The link itself is opened
                        // on UP.
                        Selection.setSelection(buffer, buffer.getSpanStart(currentSpan), buffer.getSpanEnd(currentSpan));
                    }
                    return true;
                } else {
                    // A touch that misses every link clears any highlight left by an earlier DOWN.
                    Selection.removeSelection(buffer);
                }
            }
            return super.onTouchEvent(widget, buffer, event);
        }
    }

    /**
     * Animates an integer value to make it smoothly transition.
     * <p>
     * Intended for text view use.
     * </p>
     */
    public static void animateCount(final CustomCountingTextView textView, final int end) {
        // -1 shows a placeholder character instead of a number, and no animation runs.
        if (-1 == end) {
            textView.setText("\u2015");
        } else {
            // Groups thousands, so 12345 is shown as "12,345". The count always runs from 0 to
            // end, linearly, over 500 ms.
            textView.setFormat("%,d");
            textView.setStartValue(0);
            textView.setEndValue(end);
            textView.setInterpolator(new LinearInterpolator());
            textView.setDuration(500);
            int start = textView.getStartValue();
            int stop = textView.getEndValue();
            textView.setStartValue(start);
            textView.setEndValue(stop);
            // The animator is built from the values read back from the view and stored on the view
            // itself.
            textView.animator = ValueAnimator.ofInt(new int[]{start, stop});
            textView.animator.setInterpolator(textView.getInterpolator());
            textView.animator.addUpdateListener(new CountingAnimatorListener(textView));
            textView.animator.setEvaluator(new IntegerEvaluator());
            textView.animator.setDuration(textView.getDuration());
            textView.animator.start();
        }
    }
}
