/*
 * Builds and shows an AlertDialog whose content, buttons and callbacks all come from a
 * Serializable DialogParams kept in the fragment arguments under DIALOG_INFO. createDialog chooses
 * one of three shapes: a checkbox layout, a terms layout with fixed attention and link texts, or a
 * plain title-and-message dialog. The buttons come from PositiveClickListener and
 * addNegativeButton. show, showDialog and showReplacing add the fragment under one tag, either
 * skipping when one is already there or replacing it. The lifecycle overrides read DialogParams
 * again to forward cancel and dismiss, optionally finish the activity, and restyle buttons in
 * onResume.
 */
package app.dialog;

import app.charge.AppUtils;
import app.charge.ViewHelpers;
import app.dialog2.SerializableDialogAction;
import app.dialog2.SerializableDialogButtonClickListener;
import app.dialog2.SerializableDialogDismissListener;
import params.DialogParams;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.util.EnvironmentUtil;

public class StandardAlertDialogFragment extends DialogFragment {
    // タグを含むメッセージはHTMLとして表示し、リンクを有効にする
    public static void setMessageText(final FragmentActivity activity,
                                       final TextView messageView,
                                       final String message) {
        if (null == message) {
            messageView.setText("");
        } else if (
            message.matches(".*<.+?>.*")
        ) {
            messageView.setMovementMethod(new ViewHelpers.ActivityLinkTarget(activity));
            messageView.setText(Html.fromHtml(message));
        } else {
            messageView.setText(message);
        }
    }

    /**
     * Also adds the neutral button when neutralListener is set, using the default neutral string
     * if neutralLabel is empty. The negative button appears only with a non-empty label. Its
     * listener is read from info at click time and may be null, in which case the click just
     * closes the dialog as AlertDialog buttons do.
     */
    public static void addNegativeButton(final AlertDialog.Builder builder,
                                          final FragmentActivity activity,
                                          final DialogParams info) {
        final SerializableDialogAction neutral = info.neutralListener;
        if (neutral != null) {
            final String neutralLabel = AppUtils.isEmpty(info.neutralLabel)
                    ? activity.getString(R.string.dialog_button_neutral_default) : info.neutralLabel;
            builder.setNeutralButton(neutralLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    neutral.onAction(activity, dialog);
                }
            });
        }
        final String negativeLabel = info.negativeLabel;

        if (
            !AppUtils.isEmpty(negativeLabel)
            ) {
            builder.setNegativeButton(negativeLabel,
                                      new DialogInterface.OnClickListener() {
                                          @Override
                                          public void onClick(final DialogInterface dialog, final int which) {
                                              final SerializableDialogButtonClickListener listener = info.negativeListener;

                                              if (
                                                  null != listener
                                                  ) {
                                                  listener.onButtonClick(activity, dialog, which);
                                              }
                                          }
                                      });
        }
    }

    /**
     * The builder is themed from context, while the inflater, listeners and link handling use
     * fragment.getActivity(). The checkbox and terms branches return b.create() directly. The
     * plain branch returns null if create throws.
     */
    @SuppressLint("InlinedApi")
    public static AlertDialog createDialog(final FragmentActivity context,
                                            final DialogParams info,
                                            final DialogFragment fragment) {
        final FragmentActivity activity = fragment.getActivity();

        final AlertDialog ret;
        final AlertDialog.Builder b;
        // On ICE_CREAM_SANDWICH and later, the builder is wrapped in the app's dialog theme;
        // earlier releases use the plain context.
        if (EnvironmentUtil.isSdkAtLeast(android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
            b = new AlertDialog.Builder(
                new ContextThemeWrapper(context, R.style.Dialog_Theme_Edy_Load)
            );
        } else {
            b = new AlertDialog.Builder(context);
        }

        if (
            info.withCheckbox
            ) {
            // The inflater is cloned into the application context, so the custom view is inflated
            // with that context rather than the activity's.
            final LayoutInflater inflater = activity.getLayoutInflater().cloneInContext(activity.getApplicationContext());
            final View view =
                inflater.inflate(R.layout.dialog_alert_checkbox,
                                 null);

            b.setView(view);
            b.setTitle(info.title);

            if (
                info.showIcon
                ) {
                b.setIcon(info.icon);
            }

            final String messageValue = info.message;
            final TextView messageView = (TextView) view.findViewById(R.id.dialog_message);
            setMessageText(activity, messageView, messageValue);

            final CheckBox check = (CheckBox) view.findViewById(R.id.dialog_check);

            final String checkboxLabel = info.checkboxLabel;

            // Without a checkbox label, the checkbox is hidden, and no CheckChangeListener is
            // attached.
            if (
                !AppUtils.isEmpty(checkboxLabel)
                ) {
                check.setText(checkboxLabel);
                check.setOnCheckedChangeListener(new CheckChangeListener(activity, info));
            } else {
                check.setVisibility(View.GONE);
            }

            final String positiveLabel = info.positiveLabel;

            // The positive button needs a non-empty label and negativeOnly false; the same rule is
            // repeated in each branch.
            if (
                !AppUtils.isEmpty(positiveLabel) && !info.negativeOnly
                ) {
                b.setPositiveButton(positiveLabel,
                                    new PositiveClickListener(activity, info));
            }

            addNegativeButton(b, activity, info);

            b.setOnKeyListener(new ViewHelpers.SearchKeyListener());

            ret = b.create();
            final Button linkButton = (Button) view.findViewById(R.id.dialog_link);

            final String linkLabel = null;

            if (
                !AppUtils.isEmpty(linkLabel)
                ) {
                linkButton.setText(linkLabel);
                linkButton.setOnClickListener(new CancelClickListener(ret));
            } else {
                linkButton.setVisibility(View.GONE);
            }
        } else if (
            info.withTerms
            ) {
            // In the terms branch, the attention and terms-link texts are fixed string resources
            // rendered as HTML with clickable links. Only the title, message and buttons come from
            // info, and no icon or key listener is set.
            final LayoutInflater inflater = activity.getLayoutInflater().cloneInContext(activity.getApplicationContext());
            final View view =
                inflater.inflate(R.layout.dialog_wakeup_and_piyo,
                                 null);

            b.setView(view);
            b.setTitle(info.title);

            final TextView messageView  = (TextView) view.findViewById(R.id.dialog_terms_message);
            final TextView attentionView = (TextView) view.findViewById(R.id.dialog_attention);
            final TextView linkLawView  = (TextView) view.findViewById(R.id.dialog_import_flag);

            final String messageValue = info.message;
            setMessageText(activity, messageView, messageValue);

            attentionView.setMovementMethod(new ViewHelpers.ActivityLinkTarget(activity));
            attentionView.setText(Html.fromHtml(activity.getResources()
                                                .getString(R.string.affiliate_attention)));

            linkLawView.setMovementMethod(new ViewHelpers.ActivityLinkTarget(activity));
            linkLawView.setText(Html.fromHtml(activity.getResources()
                                              .getString(R.string.progval_link_terms)));

            final String positiveLabel = info.positiveLabel;

            if (
                !AppUtils.isEmpty(positiveLabel) && !info.negativeOnly
                ) {
                b.setPositiveButton(positiveLabel,
                                    new PositiveClickListener(activity, info));
            }

            addNegativeButton(b, activity, info);

            ret = b.create();
        } else {
            final boolean needCustomTitle = info.useCustomTitle;
            if (
                !needCustomTitle
                ) {
                b.setTitle(info.title);
            } else {
                // The custom title is a centered TextView. Its text size is read with getDimension
                // and applied as raw pixels, and its padding uses pixel sizes from dimens.
                final TextView customTitle =
                    new TextView(b.getContext());
                customTitle.setText(info.title);
                customTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                        customTitle.getResources().getDimension(R.dimen.dialog_title_text_px));
                customTitle.setGravity(Gravity.CENTER);
                final int titlePaddingHorizontal = customTitle.getResources().getDimensionPixelSize(R.dimen.dialog_title_padding_horizontal);
                final int titlePaddingVertical = customTitle.getResources().getDimensionPixelSize(R.dimen.dialog_title_padding_vertical);
                customTitle.setPadding(titlePaddingHorizontal, titlePaddingVertical, titlePaddingHorizontal, titlePaddingVertical);
                b.setCustomTitle(customTitle);
            }

            // With htmlMessage set, the message is parsed by Html.fromHtml; unlike setMessageText,
            // no link movement method is attached here.
            final boolean supportHtmlMessage = info.htmlMessage;
            if (
                !supportHtmlMessage
                ) {
                b.setMessage(info.message);
            } else {
                b.setMessage(Html.fromHtml(info.message));
            }

            if (
                info.showIcon
                ) {
                b.setIcon(info.icon);
            }

            final String positiveLabel = info.positiveLabel;

            if (
                !AppUtils.isEmpty(positiveLabel) && !info.negativeOnly
                ) {
                b.setPositiveButton(positiveLabel,
                                    new PositiveClickListener(activity, info));
            }

            addNegativeButton(b, activity, info);

            // The key listener is installed only for dialogs that are not cancelable.
            final boolean doPolicyCheck = info.cancelable;
            if (
                !doPolicyCheck
                ) {
                b.setOnKeyListener(new ViewHelpers.SearchKeyListener());
            }

            // A failure in create is swallowed, and ret becomes null instead of the exception
            // propagating.
            AlertDialog alertDialog = null;
            try {
                alertDialog = b.create();
            } catch (final RuntimeException ignored) {
            }
            ret = alertDialog;
        }

        return ret;
    }

    /**
     * doReplace chooses between replacing any current dialog and leaving an existing one in place.
     */
    public static void show(final FragmentActivity activity,
                            final DialogParams info,
                            final boolean doReplace) {
        if (
            doReplace
            ) {
            showReplacing(activity, info);
        } else {
            showDialog(activity, info);
        }
    }

    /**
     * Nothing is added while a StandardAlertDialogFragment is already under the tag, so the
     * earlier dialog stays and this info is dropped. The commit is not executed immediately, so
     * the new fragment is added when the main thread processes pending transactions.
     */
    public static void showDialog(final FragmentActivity activity,
                                   final DialogParams info) {
        try {
            final FragmentManager manager = activity.getSupportFragmentManager();

            final Fragment currentFragment = manager.findFragmentByTag("STANDARD_DIALOG_FRAGMENT_TAG");
            final boolean isNotShowing =
                null == currentFragment
                ||
                !(currentFragment instanceof StandardAlertDialogFragment);

            if (
                isNotShowing
                ) {
                final Fragment newFragment = new StandardAlertDialogFragment();

                final Bundle arguments = new Bundle();
                arguments.putSerializable("DIALOG_INFO", info);
                newFragment.setArguments(arguments);

                final FragmentTransaction transaction = manager.beginTransaction();
                transaction.add(0, newFragment, "STANDARD_DIALOG_FRAGMENT_TAG");
                transaction.commitAllowingStateLoss();
            }
        } catch (final RuntimeException ignored) {
        }
    }

    /**
     * The new dialog is added and the old one removed in a single transaction, so the most recent
     * info is the one shown.
     */
    public static void showReplacing(final FragmentActivity activity,
                                      final DialogParams info) {
        try {
            final FragmentManager manager = activity.getSupportFragmentManager();

            final Fragment currentFragment = manager.findFragmentByTag("STANDARD_DIALOG_FRAGMENT_TAG");
            final boolean isShowing =
                null != currentFragment
                &&
                currentFragment instanceof StandardAlertDialogFragment;

            final Fragment newFragment = new StandardAlertDialogFragment();

            final Bundle arguments = new Bundle();
            arguments.putSerializable("DIALOG_INFO", info);
            newFragment.setArguments(arguments);

            final FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(0, newFragment, "STANDARD_DIALOG_FRAGMENT_TAG");

            if (isShowing) {
                transaction.remove(currentFragment);
            }
            transaction.commitAllowingStateLoss();
        } catch (final RuntimeException ignored) {}
    }

    /**
     * cancelListener runs before the superclass handling. A cancelled Dialog also dismisses, so
     * onDismiss follows and its listener runs after this one. Runtime failures are swallowed so
     * that super.onCancel still runs.
     */
    @Override
    public final void onCancel(final DialogInterface dialog) {
        try {
            final Bundle arguments = getArguments();
            final DialogParams info = (DialogParams) arguments.getSerializable("DIALOG_INFO");

            final SerializableDialogAction action = info.cancelListener;

            if (
                null != action
                ) {
                action.onAction(getActivity(), dialog);
            }
        } catch (final RuntimeException ignored) {
        }

        super.onCancel(dialog);
    }

    /**
     * setCancelable here controls both back presses and outside touches through DialogFragment.
     * When the title is empty, the title bar is removed. Any runtime failure, including a null
     * arguments bundle, makes this return null.
     */
    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        Dialog dialog = null;

        try {
            final Bundle arguments = getArguments();
            final DialogParams info = (DialogParams) arguments.getSerializable("DIALOG_INFO");

            dialog =
                createDialog(getActivity(), info, this);

            final boolean isCancelable = info.cancelable;
            setCancelable(isCancelable);

            if (
                AppUtils.isEmpty(info.title)
                ) {
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
        } catch (final RuntimeException ignored) {
            dialog = null;
        }

        return dialog;
    }

    /**
     * dismissListener is called before the finishOnDismiss check, so it still sees a live
     * activity; finish is skipped when the fragment has no activity.
     */
    @Override
    public final void onDismiss(final DialogInterface dialog) {
        try {
            final Bundle arguments = getArguments();
            final DialogParams info = (DialogParams) arguments.getSerializable("DIALOG_INFO");

            final SerializableDialogDismissListener listener = info.dismissListener;
            if (
                null != listener
                ) {
                final FragmentActivity activity = getActivity();
                listener.onDismiss(activity, dialog);
            }
            final FragmentActivity host = getActivity();
            if (info.finishOnDismiss && host != null) {
                host.finish();
            }
        } catch (final RuntimeException ignored) {
        }

        super.onDismiss(dialog);
    }

    /**
     * Runs after DialogFragment has shown the dialog, which is when AlertDialog.getButton returns
     * real buttons. Both labels keep their original case. A positive button without a negative
     * label is made single-line with wrap-content width.
     */
    @Override
    public final void onResume() {
        super.onResume();

        try {
            final Bundle arguments = getArguments();
            final DialogParams info = (DialogParams) arguments.getSerializable("DIALOG_INFO");

            final AlertDialog dialog = (AlertDialog) getDialog();

            final String okLabel = info.positiveLabel;
            if (
                !AppUtils.isEmpty(okLabel)
                ) {
                final Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positiveButton.setAllCaps(false);

                if (
                    AppUtils.isEmpty(info.negativeLabel)
                    ) {
                    positiveButton.setSingleLine();

                    final ViewGroup.LayoutParams layoutParams = positiveButton.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    positiveButton.setLayoutParams(layoutParams);
                }
            }

            final String cancelLabel = info.negativeLabel;
            if (
                !AppUtils.isEmpty(cancelLabel)
                ) {
                final Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                negativeButton.setAllCaps(false);
            }
        } catch (final RuntimeException ignored) {
        }
    }
}
