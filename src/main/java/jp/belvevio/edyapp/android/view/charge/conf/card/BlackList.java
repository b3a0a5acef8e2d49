/*
 * An activity telling the user that a card is blocked. Callers open it through start with a
 * ChargeSettingBlock. onCreate wraps that block in a BlackListParameter on a fresh launch, or
 * restores the saved parameter on recreation. The block's type then chooses the title and which of
 * the three message texts is visible. The parameter is saved under SAVE_INSTANCE_BLACK_LIST so
 * that the choice survives recreation. The back key opens the top page and finishes this screen.
 */
package jp.belvevio.edyapp.android.view.charge.conf.card;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import braroza.BlackListTopClickListener;

import base.BaseActivity;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;

import toppage.TopPageParams;

import app.param.BlackListParameter;

public class BlackList extends BaseActivity {
    /* TRANSITION_PARAMETER */
    private static final String TRANSITION_PARAMETER = "TRANSITION_PARAMETER";

    /**
     * 画面起動
     */
    public static void start(FragmentActivity fragmentActivity, BlackListParameter.ChargeSettingBlock parameter) {
        Intent intent = new Intent(fragmentActivity, BlackList.class);
        fragmentActivity.getComponentName().getClassName();
        // The extra key is the same constant that onCreate reads, so the key must stay identical
        // in both places.
        intent.putExtra(TRANSITION_PARAMETER, parameter);
        fragmentActivity.startActivity(intent);
    }

    @BindView(R.id.button_return_top)
    Button returnTopButton;

    public BlackListParameter viewState;

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_black_list);
        ButterKnife.bind(this);

        // パラメータ読み込み
        if (savedInstanceState == null) {
            BlackListParameter.ChargeSettingBlock parameter =
                (BlackListParameter.ChargeSettingBlock) getIntent().getSerializableExtra(TRANSITION_PARAMETER);
            // Only the block is passed in; BlackListParameter carries it as viewState.block, which
            // the type check below reads.
            viewState = new BlackListParameter(parameter);
        }
        else {
            viewState = (BlackListParameter) savedInstanceState.getSerializable(SAVE_INSTANCE_BLACK_LIST);
        }

        TextView textView1 = findViewById(R.id.text_black_list_view1);
        TextView textView2 = findViewById(R.id.text_black_list_view2);
        TextView textView3 = findViewById(R.id.text_black_list_view3);

        // If the type is neither of the two values checked, no branch runs: the title and the text
        // visibilities keep their layout defaults.
        BlackListParameter.ChargeSettingType type = viewState.block.type;
        // For CHARGE, texts 1 and 2 are shown and text 3 is hidden.
        if (type == BlackListParameter.ChargeSettingType.CHARGE) {
            setTitle(R.string.credit_card_blocked_title);
            textView1.setVisibility(View.VISIBLE);
            textView2.setVisibility(View.VISIBLE);
            textView3.setVisibility(View.GONE);
        } else if (type == BlackListParameter.ChargeSettingType.CHARGE_SETTING) {
            setTitle(R.string.credit_card_blocked_setup_title);
            textView1.setVisibility(View.GONE);
            textView2.setVisibility(View.GONE);
            textView3.setVisibility(View.VISIBLE);
        }

        returnTopButton.setOnClickListener(new BlackListTopClickListener(this));
    }

    /**
     * ステートを保存しインスタンスに保存
     *
     * @param outState ステート保存先
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This saves the wrapped parameter so that the restore branch in onCreate skips re-reading
        // the intent.
        outState.putSerializable(SAVE_INSTANCE_BLACK_LIST, viewState);
    }

    /**
     * 端末の戻るボタンが押されたとき.
     * Activity を終了します。
     */
    @Override
    public final void onBackPressed() {
        // Back leads to the top page, and finish drops this screen from the stack.
        TopPage.startTopPage(this, new TopPageParams.TopPageTransition(), false);
        finish();
    }

    /* SAVE_INSTANCE_STATE */
    private static final String SAVE_INSTANCE_BLACK_LIST = "SAVE_INSTANCE_BLACK_LIST";

}
