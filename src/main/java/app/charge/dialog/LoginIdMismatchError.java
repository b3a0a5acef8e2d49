package app.charge.dialog;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import app.click.topmenu.ResultCallbackHolder;
import app.crash.ErrorReporter;
import jp.belvevio.edyapp.android.view.top.TopPage;

/**
 * Main button of EkycNoCmpDialogFragment while the identity-verification grace period runs: the
 * dialog closes and the charge flow that showed it goes on (its callback, with the flag it was
 * shown with). Guarded by the shared double-tap window.
 */
public final class LoginIdMismatchError implements View.OnClickListener {
    public final EkycNoCmpDialogFragment fragment;

    public LoginIdMismatchError(EkycNoCmpDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        try {
            if (!ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                long now = System.currentTimeMillis();
                if (now < DoubleTapAspect.lastClickTime) {
                    DoubleTapAspect.lastClickTime = now - 500L;
                }
                return;
            }
            DoubleTapAspect.lastClickTime = System.currentTimeMillis();
            FragmentActivity activity = fragment.activity.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            EkycNoCmpDialogFragment.dismissIfShowing(activity);
            if (fragment.flowCallback instanceof ResultCallbackHolder && activity instanceof TopPage) {
                ResultCallbackHolder holder = (ResultCallbackHolder) fragment.flowCallback;
                holder.callback.launchFlow((TopPage) activity, holder.enabled);
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().recordException(e);
        }
    }
}
