/*
 * View action that dismisses a view the way a swipe would. If behavior.s accepts the view, it
 * slides the view a full width sideways, makes it transparent and notifies any dismiss listener.
 */
package app.ui.behavior;

import viewcompat.ViewSupport;

import viewaction.ViewAction;

import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;

public final class SwipeDismissListener implements ViewAction {
    public final SwipeDismissBehavior swipeBehavior;

    public SwipeDismissListener(SwipeDismissBehavior swipeBehavior) {
        this.swipeBehavior = swipeBehavior;
    }

    @Override
    public final boolean perform(View view) {
        SwipeDismissBehavior behavior = swipeBehavior;

        // When s returns false, the view is left untouched and the action reports that it was not
        // performed.
        if (!behavior.s(view)) {
            return false;
        }

        // Layout direction 1 is right-to-left
        boolean rtl = ViewSupport.LayoutDirectionApi.getLayoutDirection(view) == 1;
        // c 0 in right-to-left layout, or c 1 in left-to-right layout, moves the view left by its
        // width, so a 300-pixel view moves by -300. Every other case moves it right by the same
        // amount.
        boolean shouldDismiss =
                (rtl && behavior.c == 0) ||
                        (!rtl && behavior.c == 1);

        view.offsetLeftAndRight(
                shouldDismiss
                        ? -view.getWidth()
                        : view.getWidth()
        );

        view.setAlpha(0.0f);

        // As after a swipe, the listener (when set) is told the view is dismissed.
        if (behavior.getListener() != null) {
            behavior.getListener().onDismiss(view);
        }

        // Returning true marks the action as handled.
        return true;
    }
}
