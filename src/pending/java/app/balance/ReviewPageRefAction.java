package app.balance;

import app.push.NotificationPermissionDialogs;

/**
 * Like ReviewPageAction, but the page comes from the controller's pageRef, so none is held here.
 */
public final class ReviewPageRefAction implements NotificationPermissionDialogs.PermissionResultListener {
    public final TopPageController controller;

    public ReviewPageRefAction(TopPageController controller) {
        this.controller = controller;
    }

    @Override // app.push.NotificationPermissionDialogs.PermissionResultListener
    public final void onGranted() {
        TopPageController controller = this.controller;
        // Page and card id are both read at grant time.
        NotificationPermissionDialogs.registerAfterPermission(controller.pageRef.get(), controller.state.cardId);
    }

    @Override // app.push.NotificationPermissionDialogs.PermissionResultListener
    public final void onDenied() {
    }
}
