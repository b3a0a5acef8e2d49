/*
 * Runs the screen for checking link status. Once ApplyFlow reports completion, it hides the
 * instruction text and the "apply with another provider" button, then attaches listeners to the
 * osaifu, card and other-entry buttons. A chosen entry, from either the statement flow's onApply
 * or DetailsSelectCallbacks.onApply, starts DetailsFlow with a new DetailsSelectNavigator and the
 * entry's number and type. Failures from the asynchronous step show an error dialog for the
 * returned error code. Both nested callbacks cast their Context to this activity.
 */
package jp.belvevio.edyapp.android.view.mynumberpoint;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import analytics.AnalyticsTracker;
import base.BaseActivity;
import entry.EntryInfo;
import flow.ApplyFlow;
import flow.DetailsFlow;
import jp.belvevio.edyapp.R;
import listeners.EdyCardButtonListener;
import listeners.OsaifuButtonListener;
import listeners.OtherEdyEntryListener;
import params.DialogParams;
import support.ActionDispatcher;
import support.ErrorDialogs;
import dialog.DialogHelper;
import ui.StatementFlow;

/**
 * マイナンバーポイント紐づけ状況確認画面のアクティビティクラス。
 */
public class MyNumberPointDetailsSelect extends BaseActivity implements StatementFlow.Callbacks
{
    /**
     * アクティビティを生成する。
     * 
     * {@inheritDoc}
     */
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // Skipped on restore, so recreating the activity does not log the screen view again.
        if (null == savedInstanceState)
        {
            // 「マイナンバーポイント申し込み状況」画面遷移
            AnalyticsTracker.track(null, "[Android_app]maina:statement:select", null);
        }
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.mynumberpoint_datails_select);

        // Completion is read once, at creation. A change made while the screen stays open shows
        // only after the activity is recreated.
        if (ApplyFlow.isCompleted())
        {
            // 「申し込み状況」文言
            {
                TextView instructionTextView = (TextView) findViewById(R.id.mnp_ds_instruction_txt);
                instructionTextView.setVisibility(View.GONE);
            }

            // 「別の事業者と申し込む」ボタン
            {
                Button button = (Button) findViewById(R.id.mnp_other_edy_entry_btn);
                // The same button still gets its listener further down. A view set to GONE takes
                // no clicks, so that listener matters only while the flow is not completed.
                button.setVisibility(View.GONE);
            }
        }

        // おサイフケータイ
        {
            Button button = (Button) findViewById(R.id.mnpds_osaifu_btn);
            button.setOnClickListener(new OsaifuButtonListener(this));
        }

        // カード
        {
            Button button = (Button) findViewById(R.id.mnpds_edy_card_btn);
            button.setOnClickListener(new EdyCardButtonListener(this));
        }

        // 別の事業者と申し込むボタン
        {
            Button button = (Button) findViewById(R.id.mnp_other_edy_entry_btn);
            button.setOnClickListener(new OtherEdyEntryListener(this));
        }
    }

    /**
     * 紐づけ状況の閲覧フローへ遷移する。
     * 
     * {@inheritDoc}
     */
    @Override
    public final void onApply(EntryInfo entry)
    {
        // Starts the viewing flow with a new navigator each time, passing only the entry's number
        // and type.
        DetailsFlow.start(this, new DetailsSelectNavigator(), entry.number, entry.type);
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
     * 紐づけ状況閲覧フローに必要なナビゲータの実装。
     */
    public static final class DetailsSelectNavigator implements DetailsFlow.Callbacks
    {
    }

    /**
     * 紐づけ状況閲覧フローの非同期処理用コールバック。
     */
    public static final class DetailsSelectCallbacks implements ActionDispatcher.Callbacks
    {
        /** {@inheritDoc} */
        @Override
        public final void onApply(Context context, EntryInfo entry)
        {
            // 閲覧フローへ
            DetailsFlow.start((MyNumberPointDetailsSelect) context, new DetailsSelectNavigator(), entry.number, entry.type);
        }

        /** {@inheritDoc} */
        @Override
        public final void onFailureDetail(Context context, String errorCode)
        {
            // エラーダイアログを表示
            ErrorDialogs.show(((MyNumberPointDetailsSelect) context), errorCode, null);
        }

        /** {@inheritDoc} */
        @Override
        public final void onFailure(Context context, String errorCode)
        {
            // エラーダイアログを表示
            ErrorDialogs.show(((MyNumberPointDetailsSelect) context), errorCode, null);
        }
    }
    
    /**
     * The statement flow's close callback has no effect on this screen.
     */
    @Override
    public final void onClose()
    {
        // NOP
    }
}
