/*
 * Builds one card page inside the TopPage activity. It reads CardArguments from the fragment
 * arguments and finds the matching NfcCardInfo in the host's TopPageParams. It then binds the
 * layout's views by hand into an EdyCardBinding and wires each tappable view to a method of the
 * host's EdyCardFragmentListener. Every click handler has the same shape: report to ClickAdvice,
 * check the global double-tap stamp, then act, with failures recorded by ErrorReporter.
 * refreshState chooses between the block-notice and add-card banners and runs again from onResume
 * after the point count is refreshed from ApplicationShareInfo.
 */
package app.settings;

import app.aspect.DoubleTapAspect;
import app.balance.BalanceImageUtils;
import app.charge.ViewHelpers;
import app.config2.RemoteConfigAppCloseJson;
import app.config2.BlockListKey;
import app.config2.NoticeKey;
import app.databinding.EdyCardBinding;
import app.edy.errors.ApplicationShareInfo;
import image.ImageLoader;
import app.top.CardArguments;
import toppage.TopPageParams;
import advice.ClickAdvice;

import felica.model.CardDetails;

import payment.model.CreditCardAvailability;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import app.crash.ErrorReporter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.lang.invoke.MethodHandles;
import java.util.Arrays;
import java.util.List;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CardGetDeviceCardInfoResultBean;
import jp.belvevio.edyapp.android.common.view.CustomCountingTextView;
import jp.belvevio.edyapp.android.view.top.TopPage;

public class EdyCardFragment extends Fragment {

    /**
     * Holds the host activity from onAttach until onDetach; the delayed click callbacks check it
     * for null because they can run after detach.
     */
    public EdyCardFragmentListener mListener;
    /**
     * Non-null only between onCreateView and onDestroyView; refreshState returns early when it is
     * null.
     */
    public EdyCardBinding mBinding;
    /**
     * Set in onCreate only when arguments exist, yet onCreateView and refreshState dereference it
     * directly, so the fragment has to be created with the SAVE_KEY argument.
     */
    public CardArguments mCardArguments;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // CardArguments travels as a Serializable under SAVE_KEY; with no arguments,
            // mCardArguments stays null.
            mCardArguments = (CardArguments) getArguments().getSerializable("SAVE_KEY");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host is cast to TopPage, so any other activity type throws here; a null activity,
        // missing params or missing card info each leave nfcCardInfo null.
        TopPage activity = (TopPage) getActivity();
        CardGetDeviceCardInfoResultBean.NfcCardInfo nfcCardInfo = null;
        if (activity != null) {
            TopPageParams params = activity.topPageParams;
            if (params != null) {
                CardGetDeviceCardInfoResultBean cardInfo = params.cardInfo;
                if (cardInfo != null) {
                    // The card info map is keyed by the card ID from the arguments; a card absent
                    // from the map also gives null.
                    nfcCardInfo = cardInfo.getNfcCardInfoMap().get(mCardArguments.cardId);
                }
            }
        }
        // The view is inflated with the fragment's own inflater and not attached to the container,
        // which is left to the fragment manager.
        View view = getLayoutInflater().inflate(R.layout.fragment_edy_card, container, false);
        // Look up the required child views; missingId holds the ID being checked
        EdyCardBinding binding = null;
        // missingId is updated before each lookup, so when a lookup returns null it still holds
        // the ID that failed, and the nested chain stops there.
        int missingId = 2131296382;
        CustomCountingTextView countingText = (CustomCountingTextView) view.findViewById(2131296382);
        if (countingText != null) {
            missingId = 2131296435;
            ImageView cardImage = (ImageView) view.findViewById(2131296435);
            if (cardImage != null) {
                missingId = 2131296439;
                ImageView aboveImage = (ImageView) view.findViewById(2131296439);
                if (aboveImage != null) {
                    missingId = 2131296437;
                    // This view and the final TextView are only checked for presence; neither is
                    // passed to the binding.
                    if ((LinearLayout) view.findViewById(2131296437) != null) {
                        missingId = 2131296449;
                        ImageView underImage = (ImageView) view.findViewById(2131296449);
                        if (underImage != null) {
                            missingId = 2131296530;
                            Button creditButton = (Button) view.findViewById(2131296530);
                            if (creditButton != null) {
                                missingId = 2131296942;
                                LinearLayout blockNoticeLayout = (LinearLayout) view.findViewById(2131296942);
                                if (blockNoticeLayout != null) {
                                    missingId = 2131296943;
                                    LinearLayout addCardLayout = (LinearLayout) view.findViewById(2131296943);
                                    if (addCardLayout != null) {
                                        missingId = 2131297159;
                                        Button tertiaryButton = (Button) view.findViewById(2131297159);
                                        if (tertiaryButton != null) {
                                            missingId = 2131297217;
                                            ImageButton primaryButton = (ImageButton) view.findViewById(2131297217);
                                            if (primaryButton != null) {
                                                missingId = 2131297385;
                                                TextView noticeText = (TextView) view.findViewById(2131297385);
                                                if (noticeText != null) {
                                                    missingId = 2131297386;
                                                    if ((TextView) view.findViewById(2131297386) != null) {
                                                        binding = new EdyCardBinding((FrameLayout) view,
                                                                countingText, cardImage, aboveImage, underImage,
                                                                creditButton, blockNoticeLayout, addCardLayout,
                                                                tertiaryButton, primaryButton, noticeText);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Any missing view ends in a NullPointerException that names the resource as
        // package:type/name after "Missing required view with ID: ".
        if (binding == null) {
            String resourceName = view.getResources().getResourceName(missingId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        this.mBinding = binding;
        // A tap on the card image fades the view in and passes the card ID to onNumberAction at
        // once, unlike the buttons below, which defer their calls.
        binding.cardImage.setOnClickListener(
                new View.OnClickListener() {
                    public static final Invocation.InvocationTarget clickStaticPart;

                    static {
                        SignatureFactory factory = new SignatureFactory(MethodHandles.lookup().lookupClass(),
                                "EdyCardFragment.java");
                        clickStaticPart = factory.makeStaticPart(factory.makeMethodSignature("1", "onClick",
                                "jp.belvevio.edyapp.android.view.top.fragment.EdyCardFragment$1",
                                "android.view.View", "view", "void"));
                    }

                    @Override
                    public final void onClick(View v) {
                        ClickAdvice.beforeClick(SignatureFactory.makeInvocation(clickStaticPart, this, this, v));
                        try {
                            // The stamp is one static value shared by all guarded handlers here
                            // and in other classes, so a guarded tap anywhere suppresses a quick
                            // tap on a different view.
                            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                                ViewHelpers.startFadeIn(getActivity(), v);
                                // mListener is not null-checked on this path, so a tap after
                                // onDetach throws and the catch below records it.
                                mListener.onNumberAction(mCardArguments.cardId);
                            } else {
                                long currentTimeMillis = System.currentTimeMillis();
                                // If the clock is behind the stamp (for example stamp 10000, now
                                // 9000), the stamp moves to 8500 so it is no longer ahead of the
                                // clock.
                                if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                                    DoubleTapAspect.lastClickTime = currentTimeMillis - 500;
                                }
                            }
                        } catch (Throwable e) {
                            ErrorReporter.getInstance().record(e);
                        }
                    }
                }
        );
        // Credit Card Unavailable
        if (nfcCardInfo != null && nfcCardInfo.getCreditAvailableFlg().equals(
                CreditCardAvailability.CREDIT_CARD_UNAVAILABLE.getValue())) {
            // When the card info marks credit as unavailable, the button only gets the disabled
            // background; it keeps the click listener set just below.
            this.mBinding.creditButton.setBackground(getActivity().getDrawable(
                    R.drawable.edy_card_disable_button));
        }

        this.mBinding.creditButton.setOnClickListener(
            new View.OnClickListener() {
                public static final Invocation.InvocationTarget clickStaticPart;

                static {
                    SignatureFactory factory = new SignatureFactory(MethodHandles.lookup().lookupClass(),
                            "EdyCardFragment.java");
                    clickStaticPart = factory.makeStaticPart(factory.makeMethodSignature("1", "onClick",
                            "jp.belvevio.edyapp.android.view.top.fragment.EdyCardFragment$2",
                            "android.view.View", "view", "void"));
                }

                @Override
                public final void onClick(View v) {
                    ClickAdvice.beforeClick(SignatureFactory.makeInvocation(clickStaticPart, this, this, v));
                    try {
                        if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                            DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                            v.startAnimation(
                                    AnimationUtils.loadAnimation(getActivity(), R.anim.shrink_out));
                            // The shrink_out animation starts first, and the listener call runs
                            // 150 ms (0x96) later on the view's handler. mListener and
                            // mCardArguments are read when the delay ends, so the null check
                            // covers a detach in between.
                            v.postDelayed(
                                    () -> {
                                        if (mListener != null) {
                                            mListener.onSecondaryAction(mCardArguments.cardId);
                                        }
                                    }, 0x96);
                        } else {
                            long currentTimeMillis = System.currentTimeMillis();
                            if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                                DoubleTapAspect.lastClickTime = currentTimeMillis - 500;
                            }
                        }
                    } catch (Throwable e) {
                        ErrorReporter.getInstance().record(e);
                    }
                }
            }
        );
        // The tertiary, primary, above-image and under-image handlers repeat this deferred pattern
        // and differ only in the listener method they call; the two image handlers pass no card
        // ID.
        this.mBinding.tertiaryButton.setOnClickListener(
                new View.OnClickListener() {
                    public static final Invocation.InvocationTarget clickStaticPart;

                    static {
                        SignatureFactory factory = new SignatureFactory(MethodHandles.lookup().lookupClass(),
                                "EdyCardFragment.java");
                        clickStaticPart = factory.makeStaticPart(factory.makeMethodSignature("1", "onClick",
                                "jp.belvevio.edyapp.android.view.top.fragment.EdyCardFragment$3",
                                "android.view.View", "view", "void"));
                    }

                    @Override
                    public final void onClick(View v) {
                        ClickAdvice.beforeClick(SignatureFactory.makeInvocation(clickStaticPart, this, this, v));
                        try {
                            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                                v.startAnimation(
                                        AnimationUtils.loadAnimation(getActivity(), R.anim.shrink_out));
                                v.postDelayed(
                                        () -> {
                                            if (mListener != null) {
                                                mListener.onTertiaryAction(mCardArguments.cardId);
                                            }
                                        }, 0x96);
                            } else {
                                long currentTimeMillis = System.currentTimeMillis();
                                if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                                    DoubleTapAspect.lastClickTime = currentTimeMillis - 500;
                                }
                            }
                        } catch (Throwable e) {
                            ErrorReporter.getInstance().record(e);
                        }
                    }
                }
        );
        // The primary button sends the card ID to onPrimaryAction after the same 150 ms delay.
        this.mBinding.primaryButton.setOnClickListener(
                new View.OnClickListener() {
                    public static final Invocation.InvocationTarget clickStaticPart;

                    static {
                        SignatureFactory factory = new SignatureFactory(MethodHandles.lookup().lookupClass(),
                                "EdyCardFragment.java");
                        clickStaticPart = factory.makeStaticPart(factory.makeMethodSignature("1", "onClick",
                                "jp.belvevio.edyapp.android.view.top.fragment.EdyCardFragment$4",
                                "android.view.View", "view", "void"));
                    }

                    @Override
                    public final void onClick(View v) {
                        ClickAdvice.beforeClick(SignatureFactory.makeInvocation(clickStaticPart, this, this, v));
                        try {
                            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                                v.startAnimation(
                                        AnimationUtils.loadAnimation(getActivity(), R.anim.shrink_out));
                                v.postDelayed(
                                        () -> {
                                            if (mListener != null) {
                                                mListener.onPrimaryAction(mCardArguments.cardId);
                                            }
                                        }, 0x96);
                            } else {
                                long currentTimeMillis = System.currentTimeMillis();
                                if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                                    DoubleTapAspect.lastClickTime = currentTimeMillis - 500;
                                }
                            }
                        } catch (Throwable e) {
                            ErrorReporter.getInstance().record(e);
                        }
                    }
                }
        );
        // The above image, which may be filled from remote config further down, calls
        // onSimpleAction.
        this.mBinding.aboveImage.setOnClickListener(
                new View.OnClickListener() {
                    public static final Invocation.InvocationTarget clickStaticPart;

                    static {
                        SignatureFactory factory = new SignatureFactory(MethodHandles.lookup().lookupClass(),
                                "EdyCardFragment.java");
                        clickStaticPart = factory.makeStaticPart(factory.makeMethodSignature("1", "onClick",
                                "jp.belvevio.edyapp.android.view.top.fragment.EdyCardFragment$5",
                                "android.view.View", "view", "void"));
                    }

                    @Override
                    public final void onClick(View v) {
                        ClickAdvice.beforeClick(SignatureFactory.makeInvocation(clickStaticPart, this, this, v));
                        try {
                            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                                v.startAnimation(
                                        AnimationUtils.loadAnimation(getActivity(), R.anim.shrink_out));
                                v.postDelayed(
                                        () -> {
                                            if (mListener != null) {
                                                mListener.onSimpleAction();
                                            }
                                        }, 0x96);
                            } else {
                                long currentTimeMillis = System.currentTimeMillis();
                                if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                                    DoubleTapAspect.lastClickTime = currentTimeMillis - 500;
                                }
                            }
                        } catch (Throwable e) {
                            ErrorReporter.getInstance().record(e);
                        }
                    }
                }
        );
        // The under image calls onCloseRequested, again only if a listener is still attached when
        // the delay ends.
        this.mBinding.underImage.setOnClickListener(
                new View.OnClickListener() {
                    public static final Invocation.InvocationTarget clickStaticPart;

                    static {
                        SignatureFactory factory = new SignatureFactory(MethodHandles.lookup().lookupClass(),
                                "EdyCardFragment.java");
                        clickStaticPart = factory.makeStaticPart(factory.makeMethodSignature("1", "onClick",
                                "jp.belvevio.edyapp.android.view.top.fragment.EdyCardFragment$6",
                                "android.view.View", "view", "void"));
                    }

                    @Override
                    public final void onClick(View v) {
                        ClickAdvice.beforeClick(SignatureFactory.makeInvocation(clickStaticPart, this, this, v));
                        try {
                            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                                v.startAnimation(
                                        AnimationUtils.loadAnimation(getActivity(), R.anim.shrink_out));
                                v.postDelayed(
                                        () -> {
                                            if (mListener != null) {
                                                mListener.onCloseRequested();
                                            }
                                        }, 0x96);
                            } else {
                                long currentTimeMillis = System.currentTimeMillis();
                                if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                                    DoubleTapAspect.lastClickTime = currentTimeMillis - 500;
                                }
                            }
                        } catch (Throwable e) {
                            ErrorReporter.getInstance().record(e);
                        }
                    }
                }
        );
        // The icon is loaded by the name in the arguments, with the grayscale flag passed along,
        // and is padded before it is shown.
        Bitmap big = ViewHelpers.loadIconBitmap(
                getContext(), mCardArguments.iconName, mCardArguments.grayscale);
        this.mBinding.cardImage.setImageDrawable(
                BalanceImageUtils.addPadding(getActivity(), big));
        // The counter animates up to pointCount; onResume runs this animation again only when the
        // stored count changes.
        ViewHelpers.animateCount(this.mBinding.countingText, mCardArguments.pointCount);

        String valueAsString = NoticeKey.APP_CLOSE_NOTIFICATION.getValueAsString();

        // The app-close notice value is parsed as JSON; each of the two images is loaded only when
        // its string is non-null and non-empty, otherwise the view keeps what the layout gives it.
        RemoteConfigAppCloseJson appCloseJson = RemoteConfigAppCloseJson.Companion.fromJson(valueAsString);
        String cardAboveImage = appCloseJson.getCardAboveImage();
        if(cardAboveImage != null && !cardAboveImage.isEmpty()){
            ImageLoader.Companion.with(requireContext())
                    .load(cardAboveImage)
                    .into(this.mBinding.aboveImage);
        }

        String cardUnderImage = appCloseJson.getCardUnderImage();
        if(cardUnderImage != null && !cardUnderImage.isEmpty()){
            ImageLoader.Companion.with(requireContext())
                    .load(cardUnderImage)
                    .into(this.mBinding.underImage);
        }

        // Each banner layout gets a listener object of its own class that holds this fragment;
        // refreshState then chooses which banner shows before the root view is returned.
        this.mBinding.addCardLayout.setOnClickListener(new CardActionClickListener(this));
        this.mBinding.blockNoticeLayout.setOnClickListener(new EdyCardClickListener(this));
        refreshState();
        return mBinding.rootView;
    }

    public final void refreshState() {
        EdyCardBinding binding = this.mBinding;
        // Called from onCreateView and onResume; after onDestroyView the binding is null and
        // nothing happens.
        if (binding == null) {
            return;
        }

        // Both banners are hidden first, so anotherLayoutVisible below is always false here and
        // the block notice depends only on the model list and the message.
        binding.addCardLayout.setVisibility(View.GONE);
        mBinding.blockNoticeLayout.setVisibility(View.GONE);

        String value = BlockListKey.BLOCK_LIST.getValue();
        // The list is split on commas and matched exactly against Build.MODEL; spaces are kept, so
        // "A, B" matches the models "A" and " B".
        List<String> blockList = Arrays.asList(value.split(","));

        String blockNoticeMessage = BlockListKey.BLOCK_LIST_MESSAGE.getValue();

        boolean anotherLayoutVisible =
                binding.addCardLayout.getVisibility() == View.VISIBLE ||
                binding.blockNoticeLayout.getVisibility() == View.VISIBLE;

        // The notice appears only when this model is listed and the message is non-empty; the
        // whole message is underlined.
        if((!anotherLayoutVisible) && blockList.contains(Build.MODEL) && !blockNoticeMessage.isEmpty()){
            this.mBinding.blockNoticeLayout.setVisibility(View.VISIBLE);
            SpannableString content = new SpannableString(blockNoticeMessage);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            mBinding.noticeText.setText(content);
        }
        else {
            this.mBinding.blockNoticeLayout.setVisibility(View.GONE);
        }

        // The pending flag is cleared on every refresh and set again below only from the current
        // card info, so a card that becomes linked loses the prompt.
        mCardArguments.pointUpdatePending = false;

        // Repeats the lookup from onCreateView, so a refresh from onResume sees the host's current
        // card info.
        CardGetDeviceCardInfoResultBean.NfcCardInfo nfcCardInfo = null;
        TopPage topPage = (TopPage) getActivity();
        if (topPage != null && topPage.topPageParams != null) {
            TopPageParams params = topPage.topPageParams;
            if (params.cardInfo != null) {
                CardGetDeviceCardInfoResultBean cardInfo = params.cardInfo;
                nfcCardInfo = cardInfo.getNfcCardInfoMap().get(mCardArguments.cardId);
            }
        }
        if (nfcCardInfo != null) {
            CardGetDeviceCardInfoResultBean.PointLinkageInfo pointLinkageInfo =
                    nfcCardInfo.getPointLinkageInfo();
            CardGetDeviceCardInfoResultBean.EdyNoType edyNoType =
                    nfcCardInfo.getEdyNoType();
            // Without point linkage info, the add-card layout keeps the GONE it was given above.
            if (pointLinkageInfo != null) {
                // The prompt is wanted only for an unlinked card whose number type is
                // EDY_CARD_CAN_ADD_POINT.
                if (!pointLinkageInfo.isLinkage() &&
                        (edyNoType == CardGetDeviceCardInfoResultBean.EdyNoType.EDY_CARD_CAN_ADD_POINT)) {
                    mCardArguments.pointUpdatePending = true;
                }
                // The block notice wins: while it is visible, the add-card layout stays hidden
                // even when an update is pending.
                if((LinearLayout.VISIBLE != mBinding.addCardLayout.getVisibility()) &&
                        (LinearLayout.VISIBLE != mBinding.blockNoticeLayout.getVisibility()) &&
                        mCardArguments.pointUpdatePending) {
                    mBinding.addCardLayout.setVisibility(LinearLayout.VISIBLE);
                }
                else {
                    mBinding.addCardLayout.setVisibility(LinearLayout.GONE);
                }
            }
        }
    }

    /**
     * Implemented by the host activity; the methods that take a String receive the card ID from
     * mCardArguments.
     */
    public interface EdyCardFragmentListener {
        void onCloseRequested();
        void onNumberAction(String cardId);
        void onSecondaryAction(String cardId);
        void onTertiaryAction(String cardId);
        void onPrimaryAction(String cardId);
        void onSimpleAction();
        void onAddCardRequested();
        void onGroupAction();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // A host without this interface fails on attach, so the delayed callbacks only ever see
        // this host or null.
        if (context instanceof EdyCardFragmentListener) {
            mListener = (EdyCardFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + "must implement AddCardFragmentListener");
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        ApplicationShareInfo shareInfo = ApplicationShareInfo.getInstance();
        // While ApplicationShareInfo is locked, resuming leaves the page as it was, banners
        // included.
        if(shareInfo.locked) return;

        // Without arguments or a shared entry for this card ID, there is nothing to compare, and
        // the method returns before refreshState.
        CardDetails found = mCardArguments != null && shareInfo.hasEntry(mCardArguments.cardId)
            ? shareInfo.getEntry(mCardArguments.cardId).cardDetails : null;

        if (found == null) {
            return;
        }
        // recordIndex from the shared card details becomes pointCount; for example a stored 120
        // and a found 150 set 150 and replay the counter animation, while equal values skip it.
        if (found.recordIndex != mCardArguments.pointCount) {
            mCardArguments.pointCount = found.recordIndex;
            ViewHelpers.animateCount(mBinding.countingText, mCardArguments.pointCount);
        }
        // refreshState runs even when the count is unchanged, so the banners follow the latest
        // card info.
        refreshState();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Clearing the binding lets refreshState detect a destroyed view; the click handlers reach
        // their views through their View argument, not through mBinding.
        mBinding = null;
    }
}
