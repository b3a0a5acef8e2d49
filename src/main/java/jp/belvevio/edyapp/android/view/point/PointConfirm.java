/*
 * Shows a point issuer's entries for confirmation and, when the button is tapped, sends them as a
 * link request through a LinkDirectPointFragment. The model's detail carries the status, entries,
 * start and end dates, and title and subtitle. It comes from the intent on first creation and from
 * the bundle on recreation. The button listener builds a request bean from the entries, shows a
 * blocking progress dialog, and adds a new fragment or restarts an existing one.
 * PointRequestListener, handed to a new fragment as an argument, dismisses the dialog in
 * onLinkResult and then shows an error or opens PointComplete with a detail built from the
 * response.
 */
package jp.belvevio.edyapp.android.view.point;

import app.analytics.params.Analytics;

import aspect.ClickAspect;

import base.BaseActivity;

import aspect.ActivityAspect;

import params.ConfirmDialogParams;

import app.aspect.DoubleTapAspect;

import app.form.model.FormField;

import app.point.issuer.LinkDirectPointFragment;

import point.model.PointDetailHolder;
import point.model.PointEntry;
import point.model.PointHistoryHolder;

import payment.model.PointInfo;

import app.dialog.ProgressDialogFragment;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import app.crash.ErrorReporter;

import app.charge.ErrorHandler;
import util.TimeUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.requests.PointLinkDirectPointRequestBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.PointLinkDirectPointResultBean;

public class PointConfirm extends BaseActivity {
    public static final Invocation.InvocationTarget onCreateJoinPoint;
    /**
     * One key read by onCreate on recreation and written by onSaveInstanceState.
     */
    private static final String SAVED_KEY_MODEL = "SAVED_KEY_MODEL";

    /**
     * Filled in onCreate; the button listener reads it again through its activity field at click
     * time.
     */
    public PointHistoryHolder model;

    static {
        SignatureFactory factory = new SignatureFactory(PointConfirm.class,
                "PointConfirm.java");
        onCreateJoinPoint = factory
                .createMethodExecution(
                        factory.parseMethod("4",
                                "onCreate",
                                "jp.belvevio.edyapp.android.view.point.PointConfirm",
                                "android.os.Bundle",
                                "savedInstanceState",
                                "void")
                );
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityAspect.recordJoinPoint(
                SignatureFactory.makeJoinPointWithArg(onCreateJoinPoint, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_confirm);

        if (null == savedInstanceState) {
            // 画面遷移タグを送信
            Analytics.sendPageTag(null, "[Android_app]pointset:confirm:info", null);
            model = new PointHistoryHolder();
            final PointHistoryHolder.PointHistoryInfo detail = (PointHistoryHolder.PointHistoryInfo) getIntent()
                .getSerializableExtra("TRANSITION_PARAMETER");
            model.detail = detail;
        } else {
            model = (PointHistoryHolder) savedInstanceState.getSerializable(SAVED_KEY_MODEL);
        }

        // These values are read from the model whichever branch filled it, so the screen shows the
        // same content after recreation.
        final PointInfo pointInfo = model.detail.status;
        final List<PointEntry> entries = model.detail.entries;
        final String startDate = model.detail.startDate;
        final String endDate = model.detail.endDate;

        // The date row shows startDate, and endDate becomes the confirm button's label.
        TextView date = (TextView) findViewById(R.id.text_view_confirm_date_info);
        date.setText(startDate);

        Button use = (Button) findViewById(R.id.text_view_confirm_use);
        use.setText(endDate);
        // 「エディ連携」ボタン
        use.setOnClickListener(new SettingButtonOnClickListener(this));

        // The status name fills the description of the shared included block, whose title is a
        // fixed string resource.
        final String balance = pointInfo.getName();
        // 共通処理のincludeレイアウトを設定
        View commonLayout = findViewById(R.id.view_confirm_balance);
        TextView title = (TextView) commonLayout.findViewById(R.id.text_view_confirm_title);
        title.setText(R.string.title_point_15_check);
        TextView discription = (TextView) commonLayout.findViewById(R.id.text_view_confirm_discription);
        discription.setText(balance);

        // ポイント情報を更新
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout infoLayout = (LinearLayout) findViewById(R.id.linear_layout_confirm_point_info);
        // Builds one row per entry, in list order; an empty list adds no rows. Each row is
        // inflated with attachToRoot false and attached only by addView. The row title comes from
        // the entry's form field and the value from its description.
        for (PointEntry entry : entries) {
            FormField label = entry.time;
            View viewToAdd = inflater.inflate(R.layout.view_confirm, infoLayout, false);

            TextView typeView = (TextView) viewToAdd.findViewById(R.id.text_view_confirm_title);
            typeView.setText(label.getTitle());

            TextView messageView = (TextView) viewToAdd.findViewById(R.id.text_view_confirm_discription);
            messageView.setText(entry.description);
            infoLayout.addView(viewToAdd);
        }
    }

    /** 「エディ連携」ボタンのリスナ */
    public static final class SettingButtonOnClickListener implements View.OnClickListener {
        public static final Invocation.InvocationTarget onClickJoinPoint;

        static {
            SignatureFactory factory = new SignatureFactory(SettingButtonOnClickListener.class,
                    "PointConfirm.java");
            onClickJoinPoint = factory
                    .createMethodExecution(
                            factory.parseMethod("1",
                                    "onClick",
                                    "jp.belvevio.edyapp.android.view.point.PointConfirm$SettingButtonOnClickListener",
                                    "android.view.View",
                                    "v",
                                    "void")
                    )
            ;
        }

        public final PointConfirm activity;

        public SettingButtonOnClickListener(final PointConfirm activity) {
            this.activity = activity;
        }

        /**
         * Reads the activity's model when it runs rather than when the listener was created, so
         * after recreation it sees the restored detail.
         */
        public static final void onClickInternal(final SettingButtonOnClickListener listener) {
            final PointHistoryHolder.PointHistoryInfo detail = listener.activity.model.detail;
            final PointInfo pointInfo = detail.status;
            final List<PointEntry> data = detail.entries;

            ConfirmDialogParams params = new ConfirmDialogParams();
            final PointConfirm activity = listener.activity;
            // The params are made blocking and non-cancelable before the dialog is shown, so the
            // user cannot dismiss it; onLinkResult closes it.
            ErrorHandler.setBlockingProgress(params, activity);
            params.cancelable = false;
            ProgressDialogFragment.show(activity, params);

            ArrayList<PointLinkDirectPointRequestBean.InputValue> values =
                new ArrayList<PointLinkDirectPointRequestBean.InputValue>();
            // Each entry becomes one input value pairing its field id with the typed description,
            // in the same order as the entries.
            for (PointEntry entry : data) {
                PointLinkDirectPointRequestBean.InputValue value =
                    new PointLinkDirectPointRequestBean.InputValue(entry.time.getId(), entry.description);
                values.add(value);
            }

            // The constructor takes the subtitle before the title, then the status id and the
            // input values.
            final PointLinkDirectPointRequestBean bean = new PointLinkDirectPointRequestBean(activity
                .getApplicationContext(), detail.subtitle,
                detail.title, pointInfo.getId(), values);

            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction tran =
                fragmentManager.beginTransaction();

            // remove previous status
            final Fragment fragment = activity.getSupportFragmentManager()
                .findFragmentByTag(LinkDirectPointFragment.class.getName());
            if (null != fragment && fragment instanceof LinkDirectPointFragment) {
                fragment.getArguments().putBoolean("INTERNAL_KEY_LINKDIRECTPOINT_SUCCESS", false);
            }

            // add fragment
            final PointRequestListener requestListener = new PointRequestListener();
            final String tag = LinkDirectPointFragment.class.getName();
            Fragment frag = fragmentManager.findFragmentByTag(tag);
            // An existing fragment is restarted with its own loader manager and tag, and keeps the
            // bean and listener it was created with. The bean and listener built above reach only
            // a newly added fragment.
            if (null != frag && frag instanceof LinkDirectPointFragment) {
                LinkDirectPointFragment followUpFragment = (LinkDirectPointFragment) frag;
                followUpFragment.startLink(frag.getLoaderManager(), frag.getTag());
            } else {
                frag = new LinkDirectPointFragment();
                Bundle data1 = new Bundle();
                // Listener and bean go in as Serializable arguments, so a fragment recreated by
                // the framework gets them back from its arguments bundle.
                data1.putSerializable("ARGUMENT_KEY_LOAD_LISTENER", requestListener);
                data1.putSerializable("ARGUMENT_KEY_REQUEST_BEAN", bean);
                frag.setArguments(data1);
                // Added with no container, under the class-name tag that the lookups above use to
                // find it again.
                tran.add(frag, tag);
            }
            // commitAllowingStateLoss lets the transaction go through even after the activity's
            // state has been saved, where commit() would throw.
            tran.commitAllowingStateLoss();
        }

        @Override
        public final void onClick(final View v) {
            ClickAspect.beforeClick(SignatureFactory.makeJoinPointWithArg(onClickJoinPoint, this, this, v));
            try {
                // 連打防止: 前回のクリックから一定時間経過している場合のみ処理する
                if (TimeUtils.isIntervalPassed(DoubleTapAspect.lastClickTime)) {
                    // Stamps the shared click time first, so a repeat tap inside the interval does
                    // not start a second request.
                    DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                    onClickInternal(this);
                } else {
                    // 端末時刻が巻き戻った場合は基準時刻を補正
                    long currentTimeMillis = System.currentTimeMillis();
                    if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                        // A clock set back below the stamp moves the stamp to 500 ms before the
                        // current time.
                        DoubleTapAspect.lastClickTime = currentTimeMillis - 500L;
                    }
                }
            } catch (Throwable e) {
                // Failures while building or sending the request are recorded and swallowed, so
                // the click does not crash the screen.
                ErrorReporter.getInstance().recordException(e);
            }
        }
    }

    public static final class PointRequestListener implements LinkDirectPointFragment.LinkDirectPointListener {
        @Override
        public final void onLinkResult(final FragmentActivity activity, final PointLinkDirectPointResultBean bean) {
            // close sending dialog
            ProgressDialogFragment.dismissIfShowing(activity);

            // The progress dialog is closed first in both cases. On failure the error dialog is
            // shown and nothing further happens.
            if (!bean.isSuccess()) {
                // エラーダイアログの表示
                ErrorHandler.showErrorWithDialog(activity, bean, null, null);
                return;
            }

            // The issuer name becomes the detail's code and the first linkage message its label.
            // PointComplete formats the code into its title and renders the label as HTML.
            final PointDetailHolder.PointDetailInfo detail = new PointDetailHolder.PointDetailInfo();
            detail.code = bean.getPointIssuerInfo().getName();
            detail.label = bean.getLinkageMessage1();
            bean.getLinkageMessage2();

            // 完了画面へ遷移
            final Intent intent = new Intent(activity, PointComplete.class);
            intent.putExtra("TRANSITION_PARAMETER", detail);
            activity.startActivityForResult(intent, detail.count);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the whole holder under the key that onCreate reads back on recreation.
        outState.putSerializable(SAVED_KEY_MODEL, model);
    }
}
