package jp.belvevio.edyapp.android.view.point;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import java.lang.ref.WeakReference;

import login.RakutenLoginHelper;
import model.PointInputState;
import util.ActivityStateChecker;

/**
 * The result of the sign-in that the Rakuten point link screen opened: once signed in, the member's
 * account is looked up for the card and the screen asks the member to confirm the link; a sign-in the
 * member left keeps the member on the screen.
 */
public final class LoginResultCallback implements ActivityResultCallback<ActivityResult> {
    private final WeakReference<RakutenPointInput> inputRef;

    public LoginResultCallback(RakutenPointInput input) {
        this.inputRef = new WeakReference<>(input);
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        RakutenPointInput input = inputRef.get();
        if (ActivityStateChecker.isUnavailable(input) || result.getResultCode() != Activity.RESULT_OK) {
            return;
        }
        PointInputState state = input.transitionState;
        RakutenLoginHelper.login(input, state.parameter.memberId, state.parameter.rakutenId, state.sessionId,
                state.transactionId, false, true, new RakutenPointInput.LinkCallback(input));
    }
}
