/*
 * Overlay whose button forwards clicks to a caller-supplied SerializableDialogViewListener. Unlike
 * the reload overlay, the listener is not kept in a field. It is read from the fragment's
 * arguments on each click under PARAM_KEY_APP_TOP_BUTTON_ON_CLICK_LISTENER, so it comes back with
 * the arguments when the fragment is recreated. The button gets a gated click listener holding the
 * fragment weakly, plus a touch listener that swaps its background while pressed. The root view's
 * own click listener consumes taps on the overlay.
 */
package app.filter.fragment;

import jp.belvevio.edyapp.R;
import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.ViewHelpers;
import app.crash.ErrorReporter;
import app.dialog2.SerializableDialogViewListener;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public class WebViewUncontinuableFilterFragment
extends Fragment {
    /**
     * Fixed at 0 by the static initializer.
     */
    public static final int defaultValue;

    static {
        defaultValue = 0;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView is set here because onCreateView has already returned the
        // partial_filter_uncontinuable view that holds button_app_top.
        View rootView = this.getView();
        ImageButton imageButton = rootView.findViewById(R.id.button_app_top);
        AppTopButtonClickListener listener = new AppTopButtonClickListener();
        // Held weakly, so after the fragment is collected, clicks on the button are ignored.
        listener.fragmentRef = new WeakReference<WebViewUncontinuableFilterFragment>(this);
        imageButton.setOnClickListener(listener);
        imageButton.setOnTouchListener(new AppTopButtonTouchListener());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.partial_filter_uncontinuable, container, false);
        view.setOnClickListener(new UncontinuableFilterClickListener());
        return view;
    }

    public static final class AppTopButtonClickListener
            implements View.OnClickListener {
        public WeakReference<WebViewUncontinuableFilterFragment> fragmentRef;

        public static final Invocation.InvocationTarget joinPoint;

        static {
            SignatureFactory factory = new SignatureFactory(AppTopButtonClickListener.class, "WebViewUncontinuableFilterFragment.java");
            Invocation.InvocationTarget target = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.common.fragment.WebViewUncontinuableFilterFragment$AppTopButtonOnClickListener", "android.view.View", "view", "void"));
            joinPoint = target;
        }

        /**
         * Shares DoubleTapAspect.lastClickTime with every other listener here, so clicks across
         * all these overlays are gated by one timestamp.
         */
        @Override
        public final void onClick(View view) {
            Invocation invocation = SignatureFactory.createInvocationWithArg(joinPoint, this, this, view);
            SdkInitializer.initialize(invocation);
            try {
                if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                    DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                    // Only a fragment that is still reachable and visible forwards the click.
                    Fragment fragment = this.fragmentRef.get();
                    if (fragment != null && fragment.isVisible()) {
                        // If the fragment has no arguments bundle, the lookup throws. The catch
                        // below reports it, and the listener is not called.
                        Bundle bundle = fragment.getArguments();
                        SerializableDialogViewListener listener = (SerializableDialogViewListener) bundle.getSerializable("PARAM_KEY_APP_TOP_BUTTON_ON_CLICK_LISTENER");
                        // A bundle without the key yields null, and the click is ignored.
                        if (listener != null) {
                            FragmentActivity activity = fragment.getActivity();
                            fragment.getParentFragment();
                            listener.onViewClick(activity, view);
                        }
                    }
                } else {
                    // the clock moved backwards: rebase the last click time
                    long currentTimeMillis = System.currentTimeMillis();
                    if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                        // Example: stored 8000 and now 5000 gives 4500, so the stored time is
                        // again earlier than now.
                        DoubleTapAspect.lastClickTime = currentTimeMillis - 500L;
                    }
                }
            } catch (Throwable throwable) {
                ErrorReporter.getInstance().report(throwable);
            }
        }
    }

    public static final class AppTopButtonTouchListener
            implements View.OnTouchListener {
        @Override
        public final boolean onTouch(View view, MotionEvent motionEvent) {
            ImageButton imageButton = (ImageButton)view;
            // 0 is ACTION_DOWN and sets the pressed background. 1 (ACTION_UP) and 3
            // (ACTION_CANCEL) restore the normal one, and any other action leaves it as it is.
            switch (motionEvent.getAction()) {
                case 0: {
                    imageButton.setBackgroundResource(R.drawable.ll_bg_bread_circle_re);
                    break;
                }
                case 1:
                case 3: {
                    imageButton.setBackgroundResource(R.drawable.ll_bg_bread_circle);
                }
            }
            // Returning false lets the button keep processing the touch, so its click listener
            // still runs.
            return false;
        }
    }
}
