/*
 * A list row that inflates the gift item layout into itself and acts as a Checkable. The real
 * check state lives in the child CheckBox, and the checked field mirrors it only for drawable
 * state. While the filter view is visible the row is kept unchecked, and setValue fills the title,
 * a slash-separated date and the formatted amount.
 */
package jp.belvevio.edyapp.android.view.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.format.NumberFormatter;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.GiftShowResultBean;

public class CheckableGiftItemLayout extends LinearLayout implements Checkable {
    public static final int[] CHECKED_STATE = new int[]{android.R.attr.state_checked};
    /**
     * Mirror read only by onCreateDrawableState; isChecked reads the CheckBox instead.
     */
    public boolean checked;
    public final CheckBox checkBox;
    public final TextView amountView;
    public final TextView dateView;
    public final TextView filterView;
    public final TextView titleView;

    public CheckableGiftItemLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        inflate(context, R.layout.g_listitem, this);
        this.filterView = (TextView) findViewById(R.id.g_listitem_filter_);
        this.checkBox = (CheckBox) findViewById(R.id.g_listitem_checkbox);
        this.titleView = (TextView) findViewById(R.id.g_listitem_title);
        this.dateView = (TextView) findViewById(R.id.g_listitem_date);
        this.amountView = (TextView) findViewById(R.id.g_listitem_amount);
    }

    public final boolean isChecked() {
        return this.checkBox.isChecked();
    }

    public final int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so that merging CHECKED_STATE has room.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (this.checked) {
            mergeDrawableStates(drawableState, CHECKED_STATE);
        }
        return drawableState;
    }

    public void setChecked(boolean checked) {
        // Visibility 0 is View.VISIBLE: while the filter shows, check requests such as toggle are
        // ignored.
        if (this.filterView.getVisibility() == 0) {
            return;
        }

        setCheckedStatus(checked);
    }

    public void setCheckedStatus(boolean checked) {
        // Acts only on a real change. The field is set before refreshDrawableState so that the new
        // state is drawn.
        if (this.checkBox.isChecked() != checked) {
            this.checked = checked;
            refreshDrawableState();
            this.checkBox.setChecked(checked);
        }
    }

    public void setFilterVisible(boolean visible) {
        if (visible) {
            this.filterView.setVisibility(0);
            // Calls setCheckedStatus directly, because setChecked would now be blocked by the
            // visible filter.
            setCheckedStatus(false);
            return;
        }
        // Visibility 8 is View.GONE, so the row collapses the filter's space.
        this.filterView.setVisibility(8);
    }

    public void setValue(GiftShowResultBean.GiftInfo giftInfo) {
        this.titleView.setText(giftInfo.getGiftTitle());
        String effectiveDate = giftInfo.getEffectiveDate();
        StringBuffer stringBuffer = new StringBuffer(10);
        // Needs at least eight characters split 4/2/2: "ABCDEFGH" becomes "ABCD/EF/GH"; a shorter
        // string throws StringIndexOutOfBoundsException.
        stringBuffer.append(effectiveDate.substring(0, 4)).append("/").append(effectiveDate.substring(4, 6)).append("/").append(effectiveDate.substring(6, 8));
        this.dateView.setText(stringBuffer.toString());
        this.amountView.setText(NumberFormatter.formatNumber(giftInfo.getAmount()));
    }

    public final void toggle() {
        setChecked(!this.checkBox.isChecked());
    }
}
