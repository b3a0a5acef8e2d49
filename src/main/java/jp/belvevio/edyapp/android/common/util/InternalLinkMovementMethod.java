package jp.belvevio.edyapp.android.common.util;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import app.charge.ViewHelpers;

/**
 * Opens the links of a text (terms, policy) from the screen showing it, with the dialog for a link that
 * cannot be opened (ViewHelpers.SafeLinkMovement), as plain views of the link.
 */
public class InternalLinkMovementMethod extends ViewHelpers.SafeLinkMovement {

    public InternalLinkMovementMethod(Context context, boolean forResult, Integer requestCode) {
        linkTarget = requestCode == null
                ? new ViewHelpers.ActivityLinkTarget.ActivityTarget((FragmentActivity) context)
                : new ViewHelpers.ActivityLinkTarget.ActivityTarget((FragmentActivity) context, requestCode);
    }
}
