/*
 * Handles a tap on a gift row's button. onClick reports the invocation to SdkInitializer, applies
 * the shared debounce through DoubleTapAspect.lastClickTime, and then calls onGiftClicked, which
 * reaches the fragment through the adapter's listener. A gift without a dialog message starts the
 * purchase at once; one with a message first shows a cancelable confirmation dialog whose positive
 * button hands the fragment and gift to GiftConfirmListener. Any exception inside the debounced
 * block is reported to ErrorReporter rather than thrown.
 */
package jp.belvevio.edyapp.android.view.unregisteredcard;

import app.aspect.DoubleTapAspect;
import app.charge.ViewHelpers;
import app.dialog.StandardAlertDialogFragment;
import app.autocharge3.SdkInitializer;
import gifttype.GiftDisplayFilter;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.GiftShowResultBean.GiftInfo;
import navigation.GiftConfirmListener;
import params.DialogParams;
import app.crash.ErrorReporter;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

public final class GiftItemClickListener implements View.OnClickListener {
        public static final Invocation.InvocationTarget joinPoint;

        public final GiftListFragment.GiftListAdapter adapter;
        public final GiftInfo info;

        static {
            final SignatureFactory factory = new SignatureFactory(GiftItemClickListener.class, "GiftListFragment.java");
            joinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.unregisteredcard.GiftListFragment$GiftListAdapter$1", "android.view.View", "view", "void"));
        }

        public GiftItemClickListener(final GiftListFragment.GiftListAdapter adapter, final GiftInfo info) {
            this.adapter = adapter;
            this.info = info;
        }

        /**
         * Does nothing when the adapter has no listener. The listener must be a
         * GiftFragmentListener, since it is cast to reach the fragment's weak reference;
         * TextUtils.isEmpty treats both a null and a zero-length message as empty, and either one
         * skips the dialog.
         */
        public static final void onGiftClicked(final GiftItemClickListener clickListener) {
            final GiftListFragment.GiftItemListener listener = clickListener.adapter.listener;
            if (listener != null) {
                final GiftListFragment giftListFragment = ((GiftListFragment.GiftFragmentListener)listener).fragmentRef.get();
                final GiftInfo info = clickListener.info;
                if (TextUtils.isEmpty((CharSequence) info.getDialogMsg())) {
                    GiftListFragment.startGiftPurchase(giftListFragment, GiftDisplayFilter.NORMAL, info);
                }
                else {
                    int noFlags = GiftListFragment.NO_FLAGS;
                    final FragmentActivity activity = giftListFragment.getActivity();
                    final DialogParams dialogParams = new DialogParams();
                    dialogParams.cancelable = true;
                    dialogParams.message = info.getDialogMsg();
                    dialogParams.positiveLabel = activity.getString(R.string.EA_8710_viewcontroller_gifts_dialog_button);
                    dialogParams.positiveListener = new GiftConfirmListener(giftListFragment, info);
                    dialogParams.negativeLabel = activity.getString(R.string.GBL_8050_button_cancel);
                    dialogParams.closeOnAction = true;
                    StandardAlertDialogFragment.showDialog(activity, dialogParams);
                }
            }
        }

        @Override
        public final void onClick(final View view) {
            // SdkInitializer runs outside the try block, so a failure there is not passed to
            // ErrorReporter.
            SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(joinPoint, (Object)this, (Object)this, (Object)view));
            try {
                // ignore taps that come too soon after the previous one
                if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                    DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                    onGiftClicked(this);
                }
                else {
                    // Clock behind the stored tap time: the shared timestamp is reset to 500 ms
                    // before now so it is not left in the future.
                    final long currentTimeMillis = System.currentTimeMillis();
                    if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                        DoubleTapAspect.lastClickTime = currentTimeMillis - 500L;
                    }
                }
            }
            catch (Throwable t) {
                ErrorReporter.getInstance().report(t);
            }
        }
    }
