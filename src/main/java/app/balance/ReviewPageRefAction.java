package app.balance;

import app.push.NotificationPermissionDialogs;

/**
 * Like ReviewPageAction, but the page comes from the controller's activityRef, so none is held here.
 */
public final class ReviewPageRefAction implements NotificationPermissionDialogs.PermissionResultListener {
    public final CardInfoFlow controller;

    public ReviewPageRefAction(CardInfoFlow controller) {
        this.controller = controller;
    }

    @Override // app.push.NotificationPermissionDialogs.PermissionResultListener
    public final void onGranted() {
        CardInfoFlow controller = this.controller;
        // Page and card id are both read at grant time.
        NotificationPermissionDialogs.registerAfterPermission(controller.activityRef.get(), controller.cardId);
    }

    @Override // app.push.NotificationPermissionDialogs.PermissionResultListener
    public final void onDenied() {
    }
}
