/*
 * Shows a single add-card image and forwards taps on it to the hosting activity through
 * AddCardFragmentListener. onAttach requires the host to implement the listener and keeps it until
 * onDetach clears it. The click handler reports the click to ClickAdvice and applies the shared
 * double-tap guard on DoubleTapAspect.lastClickTime. When the guard allows the tap, it plays a
 * fade-in on the view and calls onAddCard. Any failure inside the handler is recorded with
 * ErrorReporter instead of propagating.
 */
package app.settings;

import app.aspect.DoubleTapAspect;
import app.balance.BalanceImageUtils;
import app.charge.ViewHelpers;
import advice.ClickAdvice;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import app.crash.ErrorReporter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import java.lang.invoke.MethodHandles;

import jp.belvevio.edyapp.R;

public class AddCardFragment extends Fragment {

    public AddCardFragmentListener mListener;

    public interface AddCardFragmentListener {
        void onAddCard();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails attachment with a RuntimeException, so
        // mListener is non-null from onAttach until onDetach.
        if (context instanceof AddCardFragmentListener) {
            mListener = (AddCardFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + "must implement AddCardFragmentListener");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_edy_card, container, false);
        view.findViewById(R.id.add_card).setOnClickListener(
                new View.OnClickListener() {
                    // Join point metadata for click tracking
                    public static final Invocation.InvocationTarget clickStaticPart;

                    static {
                        // The static part is built once for this anonymous class and reused for
                        // every click; it describes an onClick that takes one View and returns
                        // void.
                        SignatureFactory factory = new SignatureFactory(MethodHandles.lookup().lookupClass(),
                                "AddEdyCardFragment.java");
                        clickStaticPart = factory.makeStaticPart(factory.makeMethodSignature("1", "onClick",
                                "jp.belvevio.edyapp.android.view.top.fragment.AddEdyCardFragment$1",
                                "android.view.View", "view", "void"));
                    }

                    @Override
                    public final void onClick(View v) {
                        // The click is reported before the guard, so taps that the guard
                        // suppresses are reported too.
                        ClickAdvice.beforeClick(SignatureFactory.makeInvocation(clickStaticPart, this, this, v));
                        try {
                            // lastClickTime is a static stamp shared with every other listener
                            // that uses the same guard, so a tap here also holds back a quick tap
                            // on any of those views.
                            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                                ViewHelpers.startFadeIn(getActivity(), v);
                                mListener.onAddCard();
                            } else {
                                long currentTimeMillis = System.currentTimeMillis();
                                // If the clock reads earlier than the stamp (for example stamp
                                // 10000, now 9000), the stamp becomes 8500, so it no longer lies
                                // in the future.
                                if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                                    DoubleTapAspect.lastClickTime = currentTimeMillis - 500;
                                }
                            }
                        } catch (Throwable t) {
                            // A listener call after onDetach, or any other failure, is recorded
                            // here instead of escaping the click dispatch.
                            ErrorReporter.getInstance().record(t);
                        }
                    }
                }
        );
        ((ImageView) view.findViewById(R.id.add_card)).setImageDrawable(
                BalanceImageUtils.addPadding(getActivity(),
                        ((BitmapDrawable) getResources().getDrawable(R.drawable.addedycard)).
                                getBitmap()));
        return view;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
