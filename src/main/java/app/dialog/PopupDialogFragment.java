/*
 * Shows at most one full-screen popup dialog per activity, built from a serializable DialogOptions
 * kept in the fragment arguments. show adds the fragment under a fixed tag only when none is
 * present, and onCreateDialog reads those arguments back to build a transparent, layout-based
 * Dialog with an optional dismiss listener and close button. Close taps are checked against a
 * shared last-click timestamp, so rapid repeat taps are ignored, and any failure in the tap
 * handler goes to the error reporter.
 */
package app.dialog;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.AppUtils;
import app.charge.ViewHelpers;
import app.popup.DialogOptions;
import app.crash.ErrorReporter;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.lang.ref.WeakReference;

/**
 * ポップアップ表示用の DialogFragment の実装です。
 */
public class PopupDialogFragment extends DialogFragment {

    public PopupDialogFragment() {
    }

    public static void show(FragmentActivity activity, DialogOptions params) {
        try {
            FragmentManager fm = activity.getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag("POPUP_DIALOG_FRAGMENT_TAG");
            // If a popup already holds the tag, the call does nothing; the new options are neither
            // queued nor applied.
            if (fragment == null || !(fragment instanceof PopupDialogFragment)) {
                PopupDialogFragment newFragment = new PopupDialogFragment();

                Bundle bundle = new Bundle();
                // The options travel in the arguments Bundle, so DialogOptions must be
                // Serializable, and they are available again when the fragment is recreated.
                bundle.putSerializable("DIALOG_INFO", params);
                newFragment.setArguments(bundle);

                // タグを用いて表示を行う
                FragmentTransaction transaction = fm.beginTransaction();
                // Container id 0 adds the fragment without a view container; the DialogFragment
                // shows its content in its own window.
                transaction.add(0, newFragment, "POPUP_DIALOG_FRAGMENT_TAG");
                // Allowing state loss keeps the commit from throwing after onSaveInstanceState,
                // but such an add is not restored with the saved state.
                transaction.commitAllowingStateLoss();
            }
        } catch (RuntimeException ignore) {
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // A RuntimeException propagates with its original cause.
        try {
            return createDialog(getActivity(), this);
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * Works for any DialogFragment whose arguments hold a DialogOptions under DIALOG_INFO; a
     * fragment without arguments fails on the next lines.
     */
    public static Dialog createDialog(FragmentActivity activity, DialogFragment fragment) {
        // 新規でダイアログを生成する
        Dialog dialog = new Dialog(activity);
        Window window = dialog.getWindow();

        // ダイアログ固有データを DialogOptions にキャストして展開
        Bundle arguments = fragment.getArguments();
        DialogOptions info = (DialogOptions) arguments.getSerializable("DIALOG_INFO");

        //
        // タイトルバーの表示有無を設定する
        //
        dialog.setCanceledOnTouchOutside(false);

        String title = null;
        // title is a null local, so the no-title branch runs; requestFeature has to come before
        // setContentView below.
        if (AppUtils.isEmpty(title)) {
            // タイトルを表示しない場合はフィーチャーを削除する
            window.requestFeature(Window.FEATURE_NO_TITLE);
        } else {
            // タイトルが指定されている場合
            // Dialog のタイトルを設定する
            dialog.setTitle(title);
        }

        // レイアウトの適用
        int layoutId = info.layoutId;
        dialog.setContentView(layoutId);

        //
        // ダイアログデザインのインポート
        //
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With a transparent window background and MATCH_PARENT size, the inflated layout fills
        // the window and supplies its own look.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Cancelable is set on the fragment, because DialogFragment applies its own flag to the
        // dialog it shows.
        fragment.setCancelable(info.cancelable);

        //
        // ダイアログクローズ時のリスナの付与
        // ・クローズボタン押下時のリスナの付与
        //

        // ダイアログクローズ時のリスナ設定
        DialogInterface.OnDismissListener dismissListener = info.onDismissListener;
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }

        // クローズボタン押下時のリスナ設定
        int closeButtonId = info.viewId;
        // A positive id must exist in the layout. If findViewById returns null, the call throws
        // and onCreateDialog propagates the exception.
        if (closeButtonId > 0) {
            // クローズボタンの識別子が存在する場合
            dialog.findViewById(closeButtonId).setOnClickListener(
                    new DismissClickListener(dialog));
        }

        return dialog;
    }

    /**
     * ダイアログの「閉じる」ボタン押下時の処理です
     */
    public static final class DismissClickListener implements View.OnClickListener {

        public final WeakReference<Dialog> dialogRef;

        /**
         * The weak reference keeps a pending listener from holding the dialog alive after it is
         * gone.
         */
        public DismissClickListener(Dialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public final void onClick(View view) {
            SdkInitializer.initialize(
                    SignatureFactory.createInvocationWithArg(
                            DismissClickListener.clickPoint, this, this, view
                    )
            );
            try {
                // 連打防止: 前回のクリックから十分に時間が経っている場合のみ閉じる
                if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                    DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                    Dialog dialog = this.dialogRef.get();
                    // The dialog may already have been collected, and then the tap does nothing.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                } else {
                    long now = System.currentTimeMillis();
                    // If the clock has moved behind the stored stamp, the stamp is pulled back to
                    // 500 ms before now; for example, stored 10000 and now 9000 gives 8500, so
                    // later taps are not compared with a future time.
                    if (now < DoubleTapAspect.lastClickTime) {
                        DoubleTapAspect.lastClickTime = now - 500L;
                    }
                }
            } catch (Throwable e) {
                // Any Throwable, including Errors, is reported and then swallowed, so a close tap
                // never propagates a failure.
                ErrorReporter.getInstance().report(e);
            }
        }

        /**
         * Built once in the static initializer and shared by every instance, then passed on each
         * tap to SdkInitializer.initialize.
         */
        public static final Invocation.InvocationTarget clickPoint;
        static {
            SignatureFactory factory = new SignatureFactory(DismissClickListener.class, "PopupDialogFragment.java");
            clickPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.common.fragment.dialog.PopupDialogFragment$OnButtonClickListener", "android.view.View", "v", "void"));
        }
    }
}
