/*
 * Changes its text with a fade: 100 ms to transparent, then the text is swapped, then 100 ms back
 * to opaque. Requests made while a fade runs are held in queuedText, keeping only the latest, and
 * replayed when the fade-in ends.
 */
package jp.co.valvilio.sdtd.pointcard.sdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import androidx.appcompat.widget.AppCompatTextView;
import android.util.AttributeSet;

public class RPCSDKTextSwitcher extends AppCompatTextView {
    private CharSequence queuedText;
    private CharSequence pendingText;

    public RPCSDKTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setTextAnimated(CharSequence newText) {
        // Text equal to what is currently displayed is ignored; the check is against the displayed
        // text, not pendingText.
        if (!this.getText().equals(newText)) {
            if (this.pendingText != null) {
                this.queuedText = newText;
            } else {
                // The view stays disabled for the whole fade, so clicks on it are not delivered
                // until the fade ends.
                this.setEnabled(false);
                this.pendingText = newText;
                this.queuedText = null;
                this.animate().alpha(0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public final void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        RPCSDKTextSwitcher.this.setText(RPCSDKTextSwitcher.this.pendingText);

                        RPCSDKTextSwitcher.this.animate().alpha(1f).setDuration(100).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public final void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);

                                RPCSDKTextSwitcher.this.pendingText = null;
                                // The animator belongs to the view and is reused, so its listener
                                // is cleared to keep later animate() calls from re-running this
                                // callback.
                                RPCSDKTextSwitcher.this.animate().setListener(null);
                                RPCSDKTextSwitcher.this.setEnabled(true);

                                if (RPCSDKTextSwitcher.this.queuedText != null) {
                                    RPCSDKTextSwitcher.this.setTextAnimated(RPCSDKTextSwitcher.this.queuedText);
                                }
                            }
                        });
                    }
                });
            }
        }
    }
}
