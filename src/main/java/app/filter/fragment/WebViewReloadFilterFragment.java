/*
 * Overlay with a reload button, placed in a container. show adds or reuses the fragment and stores
 * a SerializableDialogViewListener on it, and remove takes the fragment out. The listener survives
 * recreation through onSaveInstanceState and onCreate under EXTRA_PARAM_KEY_LISTENER. The button
 * gets a click listener that holds the fragment weakly and forwards gated clicks to the stored
 * listener. It also gets a touch listener that swaps its background while pressed. The root view's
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.ref.WeakReference;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public class WebViewReloadFilterFragment extends Fragment {
    /**
     * Null until show or a restore sets it. A button click while it is null does nothing.
     */
    public SerializableDialogViewListener listener;

    /**
     * Sets the listener before committing in both branches, so the fragment has it before any
     * click can reach it.
     */
    public static void show(FragmentActivity activity, int containerId,
                            SerializableDialogViewListener listener) {
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment fragment = manager.findFragmentById(containerId);
        FragmentTransaction transaction = manager.beginTransaction();

        WebViewReloadFilterFragment dialog;

        if (fragment != null && fragment instanceof WebViewReloadFilterFragment) {
            dialog = (WebViewReloadFilterFragment)fragment;
            // An instance already present gets the new listener in place of its old one.
            dialog.listener = listener;

            transaction.show(fragment);
        } else {
            dialog = new WebViewReloadFilterFragment();
            dialog.listener = listener;
            transaction.add(containerId, dialog, null);
        }
        // Not executed immediately, so a new fragment is attached only when the manager runs its
        // pending transactions.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Removes the fragment at once, with no animation. An empty container, or one holding a
     * fragment of another type, is left alone.
     */
    public static void remove(FragmentActivity activity, int containerId) {
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment fragment = manager.findFragmentById(containerId);

        if (fragment != null && fragment instanceof WebViewReloadFilterFragment) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so getView returns the inflated partial_filter_reload view that
        // holds button_filter_reload.
        View rootView = this.getView();
        ImageButton filterReloadButton = rootView.findViewById(R.id.button_filter_reload);
        ReloadButtonClickListener listener = new ReloadButtonClickListener();
        // The weak reference does not keep the fragment reachable. Once the fragment is collected,
        // clicks are ignored.
        listener.fragmentRef = new WeakReference<WebViewReloadFilterFragment>(this);
        filterReloadButton.setOnClickListener(listener);
        filterReloadButton.setOnTouchListener(new ReloadButtonTouchListener());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A first creation has no saved bundle and keeps whatever listener show assigned.
        if (savedInstanceState == null) {
            return;
        }
        SerializableDialogViewListener focusedViewOnClickListener = (SerializableDialogViewListener) savedInstanceState.getSerializable("EXTRA_PARAM_KEY_LISTENER");
        // A missing saved value leaves the current listener in place.
        if (focusedViewOnClickListener != null) {
            this.listener = focusedViewOnClickListener;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.partial_filter_reload, container, false);
        view.setOnClickListener(new ReloadFilterClickListener());
        return view;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same key that onCreate reads back, so the listener is restored when
        // the fragment is recreated.
        outState.putSerializable("EXTRA_PARAM_KEY_LISTENER", this.listener);
    }

    /**
     * Forwards a reload-button click to the fragment's listener, passing the host activity and the
     * clicked view.
     */
    public static final class ReloadButtonClickListener
            implements View.OnClickListener {
        public WeakReference<WebViewReloadFilterFragment> fragmentRef;

        public static final Invocation.InvocationTarget joinPoint;

        static {
            SignatureFactory factory = new SignatureFactory(ReloadButtonClickListener.class, "WebViewReloadFilterFragment.java");
            Invocation.InvocationTarget target = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.common.fragment.WebViewReloadFilterFragment$ReloadButtonOnClickListener", "android.view.View", "view", "void"));
            joinPoint = target;
        }

        @Override
        public final void onClick(View view) {
            Invocation invocation = SignatureFactory.createInvocationWithArg(joinPoint, this, this, view);
            SdkInitializer.initialize(invocation);
            try {
                // Uses the same static time as the overlay listeners, so a recent click handled by
                // any of them blocks this one.
                if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                    DoubleTapAspect.lastClickTime = System.currentTimeMillis();

                    WebViewReloadFilterFragment wvFilterReloadFragment = this.fragmentRef.get();
                    // The click is dropped when the fragment is gone or not visible, for example
                    // while hidden or detached.
                    if (wvFilterReloadFragment != null && wvFilterReloadFragment.isVisible()) {
                        SerializableDialogViewListener listener = wvFilterReloadFragment.listener;
                        if (listener != null) {
                            FragmentActivity activity = wvFilterReloadFragment.getActivity();
                            wvFilterReloadFragment.getParentFragment();
                            listener.onViewClick(activity, view);
                        }
                    }
                } else {
                    // the clock moved backwards: rebase the last click time
                    long currentTimeMillis = System.currentTimeMillis();
                    if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
                        // Example: stored 6000 and now 4000 gives 3500, keeping the stored time
                        // behind the clock.
                        DoubleTapAspect.lastClickTime = currentTimeMillis - 500L;
                    }
                }
            }
            catch (Throwable throwable) {
                ErrorReporter.getInstance().report(throwable);
            }
        }
    }

    /**
     * Gives press feedback on the reload button by swapping its background drawable.
     */
    public static final class ReloadButtonTouchListener
            implements View.OnTouchListener {
        @Override
        public final boolean onTouch(View view, MotionEvent motionEvent) {
            ImageButton imageButton = (ImageButton)view;
            // 0, 1 and 3 are MotionEvent.ACTION_DOWN, ACTION_UP and ACTION_CANCEL. Up and cancel
            // both restore the normal background, and other actions such as moves leave it
            // unchanged.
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
            // Returning false leaves the event unconsumed, so the button still handles it and its
            // click listener fires.
            return false;
        }
    }
}
