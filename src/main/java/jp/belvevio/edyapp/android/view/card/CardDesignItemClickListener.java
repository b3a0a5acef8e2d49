package jp.belvevio.edyapp.android.view.card;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import dialog.DialogHelper;
import grid.CardDesignAdapter;
import image.BitmapImageDrawable;
import jp.belvevio.edyapp.R;
import params.DialogParams;

/**
 * A tap on a picture of the card design grid. In normal mode the picture is shown in the preview
 * at the top and the user is asked whether to use it for the card (yes saves it, see
 * {@link CardDesignSelect.SaveDesignListener}); in the delete-selection mode the picture is marked
 * or unmarked, and the delete text shows while any picture is marked.
 */
public class CardDesignItemClickListener implements AdapterView.OnItemClickListener {

    public final WeakReference<CardDesignSelect> activityRef;

    public CardDesignItemClickListener(CardDesignSelect activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            if (!ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                long now = System.currentTimeMillis();
                if (now < DoubleTapAspect.lastClickTime) {
                    DoubleTapAspect.lastClickTime = now - 500L;
                }
                return;
            }
            DoubleTapAspect.lastClickTime = System.currentTimeMillis();
            CardDesignSelect activity = activityRef.get();
            if (activity == null || activity.adapter == null) {
                return;
            }
            CardDesignAdapter adapter = activity.adapter;
            if (activity.session.mode == CardDesignAdapter.Mode.SELECTABLE) {
                adapter.checkedPositions.put(position, !adapter.checkedPositions.get(position));
                adapter.notifyDataSetChanged();
                boolean anyChecked = adapter.checkedPositions.indexOfValue(true) >= 0;
                activity.mTvExeDelete.setVisibility(anyChecked ? View.VISIBLE : View.GONE);
                return;
            }
            Bitmap picture = adapter.getItem(position);
            ImageView preview = activity.findViewById(R.id.iv_card_design_preview);
            preview.setImageDrawable(new BitmapImageDrawable(picture));
            activity.previewImage = preview;

            DialogParams dialog = new DialogParams();
            dialog.message = activity.getString(R.string.card_design_save_confirm);
            dialog.positiveLabel = activity.getString(R.string.btn_card_design_save);
            dialog.positiveListener = new CardDesignSelect.SaveDesignListener(null);
            dialog.negativeLabel = activity.getString(R.string.btn_close);
            dialog.hasNegativeButton = true;
            dialog.cancelable = true;
            DialogHelper.show(activity, dialog);
        } catch (Throwable e) {
            ErrorReporter.getInstance().recordException(e);
        }
    }
}
