/*
 * Shows the Edy transaction history of an unregistered card. It reads a CardDetails object from
 * the launching intent, fills the title with the record index and the formatted Edy number, and
 * lists the history entries through EdyHistoryAdapter. The list gets a fixed header and footer,
 * plus a no-data footer when the list is empty.
 */
package jp.belvevio.edyapp.android.view.unregisteredcard;

import app.charge.AppUtils;

import payment.model.Transaction;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.card.ui.EdyHistoryAdapter;

import felica.model.CardDetails;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import lifecycle.ActivityCreateAspect;

import base.BaseActivity;

import jp.belvevio.edyapp.R;

public class EdyHistory extends BaseActivity {

    /**
     * Describes onCreate for ActivityCreateAspect, which receives it before super.onCreate.
     */
    public static final Invocation.InvocationTarget ON_CREATE_STATIC_PART;
    public CardDetails parameters;

    static {
        SignatureFactory factory = new SignatureFactory(EdyHistory.class, "EdyHistory.java");
        ON_CREATE_STATIC_PART = factory.makeStaticPart(factory.makeMethodSignature("4", "onCreate",
                "jp.belvevio.edyapp.android.view.unregisteredcard.EdyHistory", "android.os.Bundle",
                "savedInstanceState", "void"));
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        ActivityCreateAspect.beforeCreate(
                SignatureFactory.makeInvocation(ON_CREATE_STATIC_PART, this, this, savedInstanceState));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.afterwards_edy_history);

        // Get parameter from intent.
        Intent intent = getIntent();
        // The launching intent must carry a CardDetails under TRANSITION_PARAMETER, because every
        // later step reads parameters.
        parameters = (CardDetails) intent.getSerializableExtra("TRANSITION_PARAMETER");

        // Organise title
        TextView title = (TextView) findViewById(R.id.recharge_history_list_title);
        // The history_list_title string is a format pattern whose argument is recordIndex.
        title.setText(String.format(getString(R.string.history_list_title), parameters.recordIndex));

        // Organise statement
        TextView statement = (TextView) findViewById(R.id.edy_card_history_recharge_statementTextView);
        // The Edy number is shown through AppUtils.formatWithSpaces.
        statement.setText(AppUtils.formatWithSpaces(parameters.edyNo));

        ListView listView = (ListView) findViewById(R.id.edy_card_list);
        ArrayAdapter<Transaction> adapter =
            new EdyHistoryAdapter(this, parameters.historyList);
        listView.setAdapter(adapter);
        listView.addHeaderView(View.inflate(this, R.layout.afterwards_edy_history_header, null));

        listView.setHeaderDividersEnabled(false);
        // The adapter count covers only history entries, not the header. With zero entries the
        // no-data footer goes first and the regular footer below it.
        if (adapter.getCount() == 0) {
            // 履歴が0件の場合のフッターを追加
            listView.addFooterView(View.inflate(this, R.layout.afterwards_edy_history_no_data, null));
        }
        View footer = View.inflate(this, R.layout.afterwards_edy_history_footer, null);
        listView.addFooterView(footer);

        // Back to top.
        Button backTopTopButton = (Button) findViewById(R.id.edy_card_history_back_top_button);
        // The back-to-top button is handled by EdyHistoryClickListener, which is given this
        // activity.
        backTopTopButton.setOnClickListener(new EdyHistoryClickListener(this));
    }
}
