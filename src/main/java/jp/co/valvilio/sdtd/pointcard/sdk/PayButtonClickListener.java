/*
 * Forwards clicks on a menu item's custom action view to the menu's action_pay item, so the click
 * gets that item's handling.
 */
package jp.co.valvilio.sdtd.pointcard.sdk;

import android.view.Menu;
import android.view.View;

import jp.belvevio.edyapp.R;

public final class PayButtonClickListener implements View.OnClickListener {
    public final Menu menu;

    public PayButtonClickListener(Menu menu) {
        this.menu = menu;
    }

    @Override
    public final void onClick(View view) {
        this.menu.performIdentifierAction(R.id.action_pay, 0);
    }
}
