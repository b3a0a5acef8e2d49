/*
 * Table layout that inflates its own message row and shows or hides itself according to the error
 * text it is given.
 */
package jp.belvevio.edyapp.android.common.view;

import app.charge.AppUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import jp.belvevio.edyapp.R;

/**
 * バリデーションエラー表示のための部品
 */
public class ValidationErrorView extends TableLayout {

    public final TextView messageView;

    public ValidationErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        // The inflated layout is attached to this view, so the findViewById below searches the
        // inflated row.
        View v = inflater.inflate(R.layout.part_validation_error_view, this, true);

        messageView = (TextView) v.findViewById(R.id.message);
    }

    public void setErrorMessage(String message) {

        // An empty message hides the whole view with GONE, so it takes no layout space; the
        // earlier text stays in messageView.
        if (AppUtils.isEmpty(message)) {
            setVisibility(GONE);
        } else {
            messageView.setText(message);
            setVisibility(VISIBLE);
        }
    }
}
