/*
 * A completion screen shown after a charge setting has been deleted. Its return button gets a
 * ChargeConfigRakutenIdDeleteCompleteClickListener, which is passed this activity. The back key
 * opens the top page and finishes this screen.
 */
package jp.belvevio.edyapp.android.view.charge.conf.card;

import android.os.Bundle;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import braroza.ChargeConfigRakutenIdDeleteCompleteClickListener;

import base.BaseActivity;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;

import toppage.TopPageParams;

public class ChargeConfigRakutenIdDeleteComplete extends BaseActivity {
    @BindView(R.id.button_return_top)
    Button returnTopButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_charge_config_rakuten_id_delete_complete);
        // Binding must come before the listener is set, because returnTopButton is null until bind
        // runs.
        ButterKnife.bind(this);

        returnTopButton.setOnClickListener(new ChargeConfigRakutenIdDeleteCompleteClickListener(this));
    }

    /**
     * 端末の戻るボタンが押されたとき.
     * Activity を終了します。
     */
    @Override
    public final void onBackPressed() {
        // Back leads to the top page rather than back to the delete-confirm screen.
        TopPage.startTopPage(this, new TopPageParams.TopPageTransition(), false);
        finish();
    }

}
