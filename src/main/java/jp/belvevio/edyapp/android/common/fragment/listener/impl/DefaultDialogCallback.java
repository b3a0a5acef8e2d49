package jp.belvevio.edyapp.android.common.fragment.listener.impl;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import jp.belvevio.edyapp.android.common.fragment.listener.DialogCallback;

/**
 * The callback of a dialog whose closing asks nothing of the screen (a progress dialog that the
 * flow itself replaces or dismisses): the screen stays as it is.
 */
public class DefaultDialogCallback implements DialogCallback {

    private static final long serialVersionUID = 1L;

    @Override
    public void onDialogResult(FragmentActivity activity, DialogInterface dialog) {
        // the flow that opened the dialog carries on by itself
    }
}
