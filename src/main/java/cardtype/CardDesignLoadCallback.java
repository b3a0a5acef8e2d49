package cardtype;

import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

import dialog.DialogHelper;
import edy.net.request.ApiAsyncTask;
import grid.CardDesignAdapter;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.card.CardDesignItemClickListener;
import jp.belvevio.edyapp.android.view.card.CardDesignSelect;
import parser.CardDesignParser;
import request.CardDesignRequest;

/**
 * Result of the design list call of the card design screen: the progress shows while it runs;
 * the designs fill the grid (a tap picks one), no designs shows the empty text, and a failure
 * shows an error dialog.
 */
public class CardDesignLoadCallback
        implements ApiAsyncTask.ApiAsyncTaskCallbacks<CardDesignRequest, CardDesignParser> {

    public final WeakReference<CardDesignSelect> activityRef;

    public CardDesignLoadCallback(CardDesignSelect activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onStart(Context context, CardDesignRequest request,
                        ApiAsyncTask<CardDesignRequest, CardDesignParser> task) {
        CardDesignSelect activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            activity.showProgress();
        }
    }

    @Override
    public void onSuccess(CardDesignParser result, Context context, CardDesignRequest request) {
        CardDesignSelect activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.hideProgress();
        activity.adapter = new CardDesignAdapter(activity, result.getDesignList(), true);
        if (activity.adapter.getCount() == 0) {
            activity.designGrid.setVisibility(View.GONE);
            activity.zeroText.setVisibility(View.VISIBLE);
            activity.zeroText.setText(R.string.card_design_none);
            return;
        }
        activity.zeroText.setVisibility(View.GONE);
        activity.designGrid.setVisibility(View.VISIBLE);
        activity.designGrid.setAdapter(activity.adapter);
        activity.designGrid.setOnItemClickListener(new CardDesignItemClickListener(activity));
    }

    @Override
    public void onFailure(CardDesignParser result, Context context, CardDesignRequest request) {
        CardDesignSelect activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.hideProgress();
        // a plain alert: the screen's own error dialog returns its picture grid to normal mode, which a design
        // kind whose list failed has not got
        DialogHelper.showDialog(activity, activity.getString(R.string.error_card_design_load));
    }
}
