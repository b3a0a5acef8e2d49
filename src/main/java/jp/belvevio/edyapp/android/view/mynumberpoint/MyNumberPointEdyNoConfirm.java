/*
 * Runs the confirm screen, which shows the entry number passed from the select screen and an apply
 * button. On first creation the TransitionModel is built from the "TRANSITION_PARAMETER" intent
 * extra. After recreation it is restored from saved state under "SAVED_KEY_MODEL", which
 * onSaveInstanceState writes. EdyNoConfirmNavigator serves ApplyFlow: prepare shows a confirm
 * dialog filled by ProgressDialogs, and launchForResult starts the target app with request code
 * 2000. A missing target activity is recorded in the static appNotLatestVersion flag, which
 * onActivityResult reports before it handles the request code.
 */
package jp.belvevio.edyapp.android.view.mynumberpoint;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import analytics.AnalyticsTracker;
import base.BaseActivity;
import flow.ApplyFlow;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.MyNumberPointCreateTargetUrlResultBean;
import jp.belvevio.edyapp.android.view.top.TopPage;
import listeners.ConfirmApplyListener;
import params.ConfirmDialogParams;
import util.ProgressDialogs;
import params.DialogParams;
import toppage.TopPageParams;
import util.HtmlTextHelper;
import support.TargetNavigator;
import transition.TransitionModel;
import helper.ActivityHelper;
import dialog.DialogHelper;

/**
 * マイナンバーポイント申し込み内容確認画面のアクティビティクラス。
 */
public class MyNumberPointEdyNoConfirm extends BaseActivity
{
    /** 外部アプリの起動に失敗したか否か (trueの場合は結果受信時にエラーダイアログを表示する) */
    public static boolean appNotLatestVersion = false;

    /** 遷移モデル */
    public TransitionModel model;

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // The flag is static and is set by EdyNoConfirmNavigator. Here it is cleared after the
        // dialog, and while it is set the request code 2000 branch does not run on that call.
        if (appNotLatestVersion)
        {
            // エラーダイアログを表示
            DialogParams dialogParam = new DialogParams();
            dialogParam.message = getString(R.string.mnp_err_dialog_description_not_latest_ver);
            dialogParam.positiveLabel = getString(R.string.ok_button);
            DialogHelper.showDialog(this, dialogParam);
            appNotLatestVersion = false;
        }
        else if (2000 == requestCode)
        {
            TopPage.open(this, new TopPageParams.TopPageTransition(), false);
            finish();
        }
    }

    /**
     * アクティビティを生成する。
     *
     * {@inheritDoc}
     */
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mynumberpoint_edyno_confirm);

        // The model comes from the intent only on a fresh start. After a restore it comes from the
        // bundle, so both paths reach the number display below with this.model set.
        if (null == savedInstanceState)
        {
            // 「マイナンバーポイント申し込み申請内容確認画面」画面遷移
            AnalyticsTracker.track(null, "[Android_app]maina:apply:select:confirm", null);

            // Intentからパラメータを取り出し、モデルを生成
            TransitionModel.Params params = (TransitionModel.Params) getIntent().getSerializableExtra("TRANSITION_PARAMETER");
            // The model is kept in a field so onSaveInstanceState can write it out; the cast
            // assumes the extra is a TransitionModel.Params.
            this.model = new TransitionModel();
            this.model.params = params;
        }
        else
        {
            // モデルをリストア
            this.model = (TransitionModel) savedInstanceState.getSerializable("SAVED_KEY_MODEL");
        }

        // 番号テキスト
        {
            TextView edyNoTextView = (TextView) findViewById(R.id.mnpec_edy_no);
            // The number is read through the model, so fresh and restored screens show the same
            // value.
            edyNoTextView.setText(HtmlTextHelper.format(this.model.params.number));
        }

        // 「申し込む」ボタン
        {
            Button button = (Button) findViewById(R.id.mnpec_apply_btn);
            button.setOnClickListener(new ConfirmApplyListener(this));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Writes under the key that onCreate reads on restore. Without it, getSerializable would
        // return null and the model would be missing after recreation.
        outState.putSerializable("SAVED_KEY_MODEL", this.model);
    }

    /**
     * 申し込み支援フローに必要なナビゲータの実装。
     */
    public static final class EdyNoConfirmNavigator implements ApplyFlow.Navigator
    {
        /** {@inheritDoc} */
        @Override
        public final void prepare(Context context, FragmentActivity activity)
        {
            // 確認ダイアログを表示
            ConfirmDialogParams params = new ConfirmDialogParams();
            // The params are filled using the context before startDialog shows the dialog on the
            // activity.
            ProgressDialogs.prepare(params, context);
            ActivityHelper.startDialog(activity, params);
        }

        /** {@inheritDoc} */
        @Override
        public final void navigateTarget(FragmentActivity activity, MyNumberPointCreateTargetUrlResultBean dao)
        {
            TargetNavigator.navigate(activity, dao, null, null);
        }

        /** {@inheritDoc} */
        @Override
        public final void launchForResult(FragmentActivity activity, Intent intent)
        {
            try
            {
                // Request code 2000 is the value onActivityResult checks to return to the top
                // page.
                activity.startActivityForResult(intent, 2000);
            }
            catch (ActivityNotFoundException e)
            {
                // 起動先アプリが古く、対象のアクティビティが存在しない。
                appNotLatestVersion = true;
            }
        }

        /** {@inheritDoc} */
        @Override
        public final void openApplied(FragmentActivity activity)
        {
            // Opens the applied screen without finishing the current activity.
            activity.startActivity(new Intent(activity, MyNumberPointApplied.class));
        }
    }
}
