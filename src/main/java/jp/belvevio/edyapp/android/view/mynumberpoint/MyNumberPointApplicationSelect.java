/*
 * Runs the screen where the user picks how to apply, with a checkbox listener that receives both
 * apply buttons. onApply copies the chosen entry's number and type into a TransitionModel.Params
 * and opens the confirm screen with it. ApplySelectCallbacks starts ApplyFlow with an
 * ApplyNavigator, which launches the target app with request code 2000. onActivityResult then
 * either reports the failure held in the static appNotLatestVersion flag or, for request code
 * 2000, opens the top page and finishes. Both nested callback classes cast their Context to this
 * activity, so they must be called with an instance of it.
 */
package jp.belvevio.edyapp.android.view.mynumberpoint;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import analytics.AnalyticsTracker;
import base.BaseActivity;
import entry.EntryInfo;
import flow.ApplyFlow;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.MyNumberPointCreateTargetUrlResultBean;
import jp.belvevio.edyapp.android.view.top.TopPage;
import listeners.ApplyCheckBoxListener;
import listeners.CardApplyListener;
import listeners.CovenantLinkListener;
import listeners.OsaifuApplyListener;
import params.DialogParams;
import toppage.TopPageParams;
import support.ActionDispatcher;
import support.ErrorDialogs;
import support.TargetNavigator;
import transition.TransitionModel;
import helper.ActivityHelper;
import dialog.DialogHelper;
import ui.StatementFlow;

/**
 * マイナンバーポイント申し込み選択画面のアクティビティクラス。
 */
public class MyNumberPointApplicationSelect extends BaseActivity implements StatementFlow.Callbacks
{
    /** 外部アプリの起動に失敗したか否か (trueの場合は結果受信時にエラーダイアログを表示する) */
    public static boolean appNotLatestVersion = false;

    /**
     * アクティビティを生成する。
     * 
     * {@inheritDoc}
     */
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // The view is tracked only on fresh creation, not when the activity is restored from saved
        // state.
        if (null == savedInstanceState)
        {
            // 「マイナンバーポイント申し込み事業者選択画面」画面遷移
            AnalyticsTracker.track(null, "[Android_app]maina:apply:select", null);
        }
        super.onCreate(savedInstanceState);

        // The layout has to be set before the findViewById lookups below, because they search the
        // current content view.
        setContentView(R.layout.mynumberpoint_application_select);

        // 規約リンク
        {
            TextView textView = (TextView) findViewById(R.id.mnpas_covenant_link);
            textView.setOnClickListener(new CovenantLinkListener(this));
        }

        // おサイフケータイ
        Button osaifuApplyButton = (Button) findViewById(R.id.mynumber_point_osaifu_apply_button);
        osaifuApplyButton.setOnClickListener(new OsaifuApplyListener(this));

        // カード
        Button cardApplyButton = (Button) findViewById(R.id.mynumber_point_card_apply_button);
        cardApplyButton.setOnClickListener(new CardApplyListener(this));

        // チェックボックス
        CheckBox checkBox = (CheckBox) findViewById(R.id.mnpas_chk_box);
        // The checkbox listener holds both button references. That is why both buttons are looked
        // up into locals first, before the listener is built.
        checkBox.setOnCheckedChangeListener(new ApplyCheckBoxListener(osaifuApplyButton, cardApplyButton));
    }

    /**
     * 申し込みフローの確認画面へ遷移する。
     * 
     * {@inheritDoc}
     */
    @Override
    public final void onApply(EntryInfo entry)
    {
        // Only number and type are carried over. MyNumberPointEdyNoConfirm reads this object back
        // with getSerializableExtra under the same "TRANSITION_PARAMETER" key, so the key must
        // match in both classes.
        TransitionModel.Params params = new TransitionModel.Params();
        params.number = entry.number;
        params.type = entry.type;

        Intent intent = new Intent(this, MyNumberPointEdyNoConfirm.class);
        intent.putExtra("TRANSITION_PARAMETER", params);
        startActivity(intent);
    }

    /**
     * エラーダイアログを表示する。
     * 
     * {@inheritDoc}
     */
    @Override
    public final void onError(String message)
    {
        DialogParams params = new DialogParams();
        params.message = message;
        params.positiveLabel = getString(R.string.ok_button);
        DialogHelper.showDialog(this, params);
    }

    /**
     * 外部アプリから戻ってきた後の処理を行う。
     * 
     * {@inheritDoc}
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The static flag is checked before the request code. While it is set, a result with
        // request code 2000 shows the dialog and clears the flag, but does not go to the top page
        // on that call.
        super.onActivityResult(requestCode, resultCode, data);

        if (appNotLatestVersion)
        {
            // エラーダイアログを表示
            DialogParams dialogParam = new DialogParams();
            dialogParam.message = getString(R.string.mnp_err_dialog_description_not_latest_ver);
            dialogParam.positiveLabel = getString(R.string.ok_button);
            DialogHelper.showDialog(this, dialogParam);
            // The flag is static and shared by every instance, and this is the only place it is
            // cleared. Without this reset, the dialog would appear again on each later result.
            appNotLatestVersion = false;
        }
        else if (2000 == requestCode)
        {
            TopPage.open(this, new TopPageParams.TopPageTransition(), false);
            finish();
        }
    }

    /**
     * 申し込み支援フローに必要なナビゲータの実装。
     */
    public static final class ApplyNavigator implements ApplyFlow.Navigator
    {
        /** {@inheritDoc} */
        @Override
        public final void prepare(Context context, FragmentActivity activity)
        {
            // NOP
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
            // A launch failure is reported here with an error dialog when the activity is this
            // screen. Otherwise it is recorded in the static flag, which onActivityResult checks.
            try
            {
                // This request code is the one onActivityResult compares against to return to the
                // top page.
                activity.startActivityForResult(intent, 2000);
            }
            catch (ActivityNotFoundException e)
            {
                // 起動先アプリが古く、対象のアクティビティが存在しない。
                if (activity instanceof MyNumberPointApplicationSelect)
                {
                    ((MyNumberPointApplicationSelect) activity).onError(
                            activity.getString(R.string.mnp_err_dialog_description_not_latest_ver));
                }
                else
                {
                    appNotLatestVersion = true;
                }
            }
        }

        /** {@inheritDoc} */
        @Override
        public final void openApplied(FragmentActivity activity)
        {
            // Opens the applied screen on top of the given activity without finishing it.
            activity.startActivity(new Intent(activity, MyNumberPointApplied.class));
        }
    }

    /**
     * 申し込み支援フローの非同期処理用コールバック。
     */
    public static final class ApplySelectCallbacks implements ActionDispatcher.Callbacks
    {
        /** {@inheritDoc} */
        @Override
        public final void onApply(Context context, EntryInfo entry)
        {
            // 申し込み支援フローへ
            ApplyFlow.start((MyNumberPointApplicationSelect) context, new ApplyNavigator(), entry.number, entry.type);
        }

        /** {@inheritDoc} */
        @Override
        public final void onFailureDetail(Context context, String errorCode)
        {
            // The cast throws ClassCastException if the context is not this screen. The shared
            // state is reset before the dialog is shown for the error code.
            MyNumberPointApplicationSelect activity = (MyNumberPointApplicationSelect) context;

            // 非同期オペレーションの後始末
            ActivityHelper.resetState(activity);

            // エラーダイアログを表示
            ErrorDialogs.show(activity, errorCode, null);
        }

        /** {@inheritDoc} */
        @Override
        public final void onFailure(Context context, String errorCode)
        {
            // Same steps as onFailureDetail: reset the state of the asynchronous operation, then
            // show the dialog for the error code.
            MyNumberPointApplicationSelect activity = (MyNumberPointApplicationSelect) context;

            // 非同期オペレーションの後始末
            ActivityHelper.resetState(activity);

            // エラーダイアログを表示
            ErrorDialogs.show(activity, errorCode, null);
        }
    }

    /**
     * The statement flow's close callback does nothing on this screen.
     */
    @Override
    public final void onClose()
    {
        // NOP
    }
}
