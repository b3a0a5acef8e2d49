/*
 * Rationale listener that, on grant, registers the controller's card id for the stored page, and
 * on denial does nothing.
 */
package app.balance;

import app.push.NotificationPermissionDialogs;

import jp.belvevio.edyapp.android.view.top.TopPage;

public final class ReviewPageAction implements NotificationPermissionDialogs.RationaleListener {

    public final CardInfoFlow controller;

    public final TopPage page;

    public ReviewPageAction(CardInfoFlow controller, TopPage topPage) {
        this.controller = controller;
        this.page = topPage;
    }

    @Override // app.push.NotificationPermissionDialogs.RationaleListener
    public final void onDenied() {
    }

    @Override // app.push.NotificationPermissionDialogs.RationaleListener
    public final void onGranted() {
        // The card id is read at grant time, not when this listener is built, so later changes to
        // it are used.
        String cardId = this.controller.cardId;
        NotificationPermissionDialogs.registerAfterPermission(this.page, cardId);
    }
}
