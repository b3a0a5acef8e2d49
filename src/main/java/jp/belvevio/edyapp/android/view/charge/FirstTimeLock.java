/*
 * An activity for the first-time lock screen. Its ChargeLockState comes from one of two places. On
 * a fresh launch it is built from the ChargeLockInfo passed in the intent extra
 * "TRANSITION_PARAMETER". On recreation it is read back from the bundle that onSaveInstanceState
 * filled under SAVE_INSTANCE_FIRST_TIME_LOCK. Pressing back opens the top page and closes this
 * screen.
 */
package jp.belvevio.edyapp.android.view.charge;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import base.BaseActivity;
import app.model4.ChargeLockState;
import toppage.TopPageParams;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;

public class FirstTimeLock extends BaseActivity {
    @BindView(R.id.first_time_lock_return_top)
    Button returnTopButton;

    public ChargeLockState lockState;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_first_time_lock);
        ButterKnife.bind(this);

        // A null bundle means a fresh launch rather than recreation after the process or
        // configuration changed.
        if (savedInstanceState == null) {
            // インテントからパラメータ読み込み
            ChargeLockState.ChargeLockInfo lockInfo =
                (ChargeLockState.ChargeLockInfo) getIntent()
                    .getSerializableExtra("TRANSITION_PARAMETER");
            // If the intent carries no extra, getSerializableExtra returns null and the state
            // wraps a null info.
            lockState = new ChargeLockState();
            lockState.info = lockInfo;
        }
        else {
            // セーブインスタンスからパラメータ読み込み
            lockState = (ChargeLockState) savedInstanceState.getSerializable(SAVE_INSTANCE_FIRST_TIME_LOCK);
        }

        TextView textMessage1 = findViewById(R.id.text_message_1);
        TextView textMessage2 = findViewById(R.id.text_message_2);
        TextView textMessage3 = findViewById(R.id.text_message_3);

        // ここで常に例外となる
        throw new NullPointerException();
    }

    /* SAVE_INSTANCE_STATE */
    private static final String SAVE_INSTANCE_FIRST_TIME_LOCK = "SAVE_INSTANCE_FIRST_TIME_LOCK";

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This stores the whole lockState so that the else branch in onCreate gets the same object
        // graph back after recreation.
        outState.putSerializable(SAVE_INSTANCE_FIRST_TIME_LOCK, lockState);
    }

    @Override
    public final void onBackPressed() {
        // Back leads to the top page instead of the previous screen, and finish removes this
        // screen from the back stack.
        TopPage.startTopPage(this, new TopPageParams.TopPageTransition(), false);
        finish();
    }

}
