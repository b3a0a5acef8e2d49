/*
 * Stand-in for part of the point-card SDK (jp.co.valvilio.sdtd.pointcard.sdk; not served by any registry): the layer
 * laid over the card screen of a member who holds no point card.
 */
package jp.co.valvilio.sdtd.pointcard.sdk;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;

import jp.belvevio.edyapp.R;

/** A close button over the card screen. */
public class OverlayView extends FrameLayout {
    /** The card screen. */
    public interface Listener {
        void onClose();
    }

    public Listener listener;

    public OverlayView(Context context) {
        super(context);
        Button close = new Button(context);
        close.setId(R.id.rpcsdk_overlay_close);
        close.setText(R.string.rpcsdk_close);
        close.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClose();
            }
        });
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }
}
