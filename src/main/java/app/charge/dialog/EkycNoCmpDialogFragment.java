/*
 * Shows a dialog at 95% of the screen width whose title, body text and primary button depend on
 * idVerifyEnabled. When it is set, the idVerifyModel string appears as a message and the primary
 * button gets a LoginIdMismatchError listener. Otherwise the message is hidden and the primary
 * button closes the dialog. A second button dismisses the dialog and starts identity verification
 * in either layout. Both inner listeners pass the shared double-tap guard and act only while the
 * weakly held activity exists and is not finishing. show and dismissIfShowing find the dialog by
 * tag and drop RuntimeExceptions.
 */
package app.charge.dialog;

import advice.ClickAdvice;
import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import app.charge.binding.EkycNoCmpDialogBinding;
import app.crash.ErrorReporter;
import idverifymodel.IdVerifyModel;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;


import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.android.view.idverify.IdVerify;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

/**
 * Dialog with two layouts chosen by idVerifyEnabled. If the activity reference is not set before
 * onCreateView, it is taken from the host activity there.
 */
public class EkycNoCmpDialogFragment extends DialogFragment {
    /**
     * dismissIfShowing looks up this tag, so it cannot find a dialog shown under another tag.
     */
    protected static final String FRAGMENT_TAG = "EKYC_NO_CMP_DIALOG_FRAGMENT_TAG";
    /**
     * Weak, so holding it does not keep the activity reachable; get() may return null by the time
     * a button is tapped.
     */
    public WeakReference<FragmentActivity> activity;
    public String idVerifyModel;
    public DialogCallback flowCallback;
    /**
     * Read only in onCreateView, so it must be set before the view is created to pick the layout.
     */
    public boolean idVerifyEnabled;
    /**
     * Null before onCreateView succeeds and again after onDestroyView.
     */
    public EkycNoCmpDialogBinding formBinding;

    /**
     * Primary-button listener used when idVerifyEnabled is false; it dismisses the dialog through
     * the tag lookup.
     */
    public final class CloseListener implements View.OnClickListener {
        public static final Invocation.InvocationTarget CLICK_STATIC_PART;

        // Describes this onClick for the click advice
        static {
            SignatureFactory factory = new SignatureFactory(CloseListener.class, "EkycNoCmpDialogFragment.java");
            CLICK_STATIC_PART = factory.makeStaticPart(factory.makeMethodSignature("1", "onClick",
                    "jp.belvevio.edyapp.android.view.charge.fragment.EkycNoCmpDialogFragment$CloseListener",
                    "android.view.View", "v", "void"));
        }

        @Override
        public final void onClick(View it) {
            ClickAdvice.beforeClick(SignatureFactory.makeInvocation(CLICK_STATIC_PART, this, this, it));
            try {
                // Ignore taps that follow the previous one too closely; pull the stored time back if the clock went backwards
                if (!ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                    long now = System.currentTimeMillis();
                    if (now < DoubleTapAspect.lastClickTime) {
                        DoubleTapAspect.lastClickTime = now - 500L;
                    }
                    return;
                }
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                // The activity may be gone or finishing by the time of the tap; in that case
                // nothing happens.
                FragmentActivity fragmentActivity = EkycNoCmpDialogFragment.this.activity.get();
                if (fragmentActivity != null && !fragmentActivity.isFinishing()) {
                    EkycNoCmpDialogFragment.dismissIfShowing(fragmentActivity);
                }
            } catch (Throwable e) {
                ErrorReporter.getInstance().recordException(e);
            }
        }
    }

    /**
     * Listener for the second button, which is set in both layouts.
     */
    public final class ToIdVerifyListener implements View.OnClickListener {
        public static final Invocation.InvocationTarget CLICK_STATIC_PART;

        // Describes this onClick for the click advice
        static {
            SignatureFactory factory = new SignatureFactory(ToIdVerifyListener.class, "EkycNoCmpDialogFragment.java");
            CLICK_STATIC_PART = factory.makeStaticPart(factory.makeMethodSignature("1", "onClick",
                    "jp.belvevio.edyapp.android.view.charge.fragment.EkycNoCmpDialogFragment$ToIdVerifyListener",
                    "android.view.View", "v", "void"));
        }

        @Override
        public final void onClick(View it) {
            ClickAdvice.beforeClick(SignatureFactory.makeInvocation(CLICK_STATIC_PART, this, this, it));
            try {
                // Ignore taps that follow the previous one too closely; pull the stored time back if the clock went backwards
                if (!ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                    long now = System.currentTimeMillis();
                    if (now < DoubleTapAspect.lastClickTime) {
                        DoubleTapAspect.lastClickTime = now - 500L;
                    }
                    return;
                }
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                FragmentActivity fragmentActivity = EkycNoCmpDialogFragment.this.activity.get();
                if (fragmentActivity != null && !fragmentActivity.isFinishing()) {
                    IdVerifyModel.IdVerifyParams params = new IdVerifyModel.IdVerifyParams();
                    // The dialog is dismissed before IdVerify.start is called; params is passed on
                    // as constructed, with nothing set here.
                    EkycNoCmpDialogFragment.dismissIfShowing(fragmentActivity);
                    IdVerify.start(fragmentActivity, params);
                }
            } catch (Throwable e) {
                ErrorReporter.getInstance().recordException(e);
            }
        }
    }

    public interface DialogCallback {
    }

    /**
     * Looks up FRAGMENT_TAG in the activity's support fragment manager and dismisses with state
     * loss allowed, so it can run after the activity has saved its state. A tag held by another
     * fragment type is left alone.
     */
    public static void dismissIfShowing(FragmentActivity activity) {
        try {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
            if (fragment != null && (fragment instanceof EkycNoCmpDialogFragment)) {
                EkycNoCmpDialogFragment dialog = (EkycNoCmpDialogFragment) fragment;
                dialog.getFragmentManager();
                dialog.getDialog();
                dialog.dismissAllowingStateLoss();
            }
        } catch (RuntimeException e) {
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // This runs after the dialog exists and widens its window to 95% of the display width; for
        // example, 1080 px gives (int)(1080 × 0.95) = 1026 px.
        params.width = (int) (((double) getResources().getDisplayMetrics().widthPixels) * 0.95d);
        dialog.getWindow().setAttributes(params);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only set when null, so a reference the caller assigned beforehand is kept.
        if (this.activity == null) {
            this.activity = new WeakReference<>(getActivity());
        }
        FragmentActivity activity = this.activity.get();
        // Returning null leaves the dialog without a content view and sets no listeners while the
        // activity is gone or finishing.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        View view = inflater.inflate(2131493012, container, false);
        // Every child view is required; the id of the first missing one goes into the exception
        int missingId = 2131296759;
        Button firstButton = (Button) view.findViewById(2131296759);
        if (firstButton != null) {
            missingId = 2131296760;
            Button idVerifyButton = (Button) view.findViewById(2131296760);
            if (idVerifyButton != null) {
                missingId = 2131296761;
                // Example: if both buttons are found but this TextView is not, missingId still
                // holds 2131296761 when the chain falls through.
                TextView firstTextView = (TextView) view.findViewById(2131296761);
                if (firstTextView != null) {
                    missingId = 2131296762;
                    // Both LinearLayouts and the last TextView are checked but not kept in the
                    // binding.
                    if ((LinearLayout) view.findViewById(2131296762) != null) {
                        missingId = 2131296763;
                        TextView secondTextView = (TextView) view.findViewById(2131296763);
                        if (secondTextView != null) {
                            missingId = 2131296764;
                            TextView thirdTextView = (TextView) view.findViewById(2131296764);
                            if (thirdTextView != null) {
                                missingId = 2131296765;
                                if ((LinearLayout) view.findViewById(2131296765) != null) {
                                    missingId = 2131296766;
                                    if ((TextView) view.findViewById(2131296766) != null) {
                                        // The cast assumes the inflated root is a LinearLayout; it
                                        // becomes the binding root and the returned view.
                                        LinearLayout root = (LinearLayout) view;
                                        this.formBinding = new EkycNoCmpDialogBinding(root, firstButton, idVerifyButton,
                                                firstTextView, secondTextView, thirdTextView);
                                        // Set before the branch, so the identity-verification
                                        // button works whichever layout is shown.
                                        idVerifyButton.setOnClickListener(new ToIdVerifyListener());
                                        if (this.idVerifyEnabled) {
                                            // Visibility 0 is View.VISIBLE and 8 is View.GONE, so
                                            // only this branch shows the message line, filled from
                                            // idVerifyModel.
                                            this.formBinding.titleText.setText(2131755707);
                                            this.formBinding.messageText.setText(this.idVerifyModel);
                                            this.formBinding.messageText.setVisibility(0);
                                            this.formBinding.bodyText.setText(2131755704);
                                            this.formBinding.primaryButton.setText(2131755701);
                                            this.formBinding.primaryButton.setOnClickListener(new LoginIdMismatchError(this));
                                        } else {
                                            this.formBinding.titleText.setText(2131755708);
                                            this.formBinding.messageText.setVisibility(8);
                                            this.formBinding.bodyText.setText(2131755705);
                                            this.formBinding.primaryButton.setText(2131755702);
                                            // Without id verification, the primary button only
                                            // closes the dialog.
                                            this.formBinding.primaryButton.setOnClickListener(new CloseListener());
                                        }
                                        return root;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup failed; getResourceName turns missingId into its resource
        // name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Cleared so the destroyed views are not held; any later use of formBinding must check for
        // null.
        this.formBinding = null;
    }

    @Override
    public final void show(FragmentManager manager, String tag) {
        try {
            // Adds this dialog with no container (id 0) unless an EkycNoCmpDialogFragment already
            // holds the tag, so repeated calls show one copy. commitAllowingStateLoss lets this
            // run after state is saved, and RuntimeExceptions are dropped so a runtime failure
            // does not reach the caller.
            Fragment fragment = manager.findFragmentByTag(tag);
            if (fragment == null || !(fragment instanceof EkycNoCmpDialogFragment)) {
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(0, this, tag);
                ft.commitAllowingStateLoss();
            }
        } catch (RuntimeException e) {
        }
    }
}
