/*
 * Fragment whose two buttons both open the My Number point menu, while applyMode picks which
 * button, if either, is shown. Each tap is checked by ClickGuard against the static
 * ClickTimer.lastClickTime, which other click handlers share. When the tap is accepted, the
 * handler stores the current time, notifies transitionListener if one is set, and then calls
 * MyNumberPointMenu.startMenu with the host activity. applyMode and setContentVisible work on
 * getView(), so they need the view created by onCreateView to still exist.
 */
package jp.belvevio.edyapp.android.view.mynumberpoint.fragment;

import advice.ClickAdvice;
import reflect.signature.SignatureFactory;
import reflect.signature.Invocation;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import click.ClickTimer;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.mynumberpoint.MyNumberPointMenu;


import util.ClickGuard;

/**
 * マイナンバーポイント導線のフラグメント
 */
public class MyNumberPointFragment extends Fragment {

    /**
     * Invocation targets built once in the static block and passed to ClickAdvice.beforeClick at
     * the start of each tap; _0 goes with the first listener and _1 with the second.
     */
    public static Invocation.InvocationTarget ajc$jp_0;
    public static Invocation.InvocationTarget ajc$jp_1;

    static {
        SignatureFactory factory = new SignatureFactory(MyNumberPointFragment.class, "MyNumberPointFragment.java");
        // The class names ending in $1 and $2 are the Java binary names of the first and second
        // anonymous listener in this class, which matches the two onClick methods below.
        ajc$jp_0 = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.mynumberpoint.fragment.MyNumberPointFragment$1", "android.view.View", "view", "void"), 41);
        ajc$jp_1 = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.mynumberpoint.fragment.MyNumberPointFragment$2", "android.view.View", "view", "void"), 50);
    }

    /**
     * 表示モード用列挙型
     */
    public enum ViewMode {
        /**
         * ボタン表示
         */
        BUTTON,
        /**
         * メニュー表示
         */
        MENU_ITEM,
        /**
         * 表示しない
         */
        GONE
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false because a fragment returns its view for the framework
        // to attach.
        View view = inflater.inflate(R.layout.fragment_mynumberpoint, container, false);
        view.findViewById(R.id.mnp_transition_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This call sits before the try, so an exception thrown here is not caught
                        // by the handler below.
                        ClickAdvice.beforeClick(SignatureFactory.createInvocationWithArg(ajc$jp_0, this, this, v));
                        try {
                            // ClickTimer.lastClickTime is static and shared with other guarded
                            // click handlers, so a tap accepted anywhere changes the time this
                            // guard checks.
                            if (ClickGuard.check(ClickTimer.lastClickTime)) {
                                ClickTimer.lastClickTime = System.currentTimeMillis();
                                // The listener is told first, so it runs before the menu starts.
                                if (null != transitionListener) {
                                    transitionListener.onTransitionRequested();
                                }
                                MyNumberPointMenu.startMenu(getActivity());
                            } else {
                                // On a rejected tap, the stored time changes only if the clock
                                // reads earlier than it. It is then pulled back to 500 ms before
                                // now: for example, stored 10000 and now 9000 gives 8500.
                                // Otherwise nothing changes.
                                long now = System.currentTimeMillis();
                                if (now < ClickTimer.lastClickTime) {
                                    ClickTimer.lastClickTime = now - 500;
                                }
                            }
                        } catch (Throwable t) {
                            // Any failure in the click body is reported here and not rethrown, so
                            // it never leaves onClick.
                            app.crash.ErrorReporter.getInstance().report(t);
                        }
                    }
                }
        );
        view.findViewById(R.id.mnp_text_button_with_transition).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same sequence as the first button; only the invocation target differs.
                        ClickAdvice.beforeClick(SignatureFactory.createInvocationWithArg(ajc$jp_1, this, this, v));
                        try {
                            if (ClickGuard.check(ClickTimer.lastClickTime)) {
                                ClickTimer.lastClickTime = System.currentTimeMillis();
                                if (null != transitionListener) {
                                    transitionListener.onTransitionRequested();
                                }
                                MyNumberPointMenu.startMenu(getActivity());
                            } else {
                                long now = System.currentTimeMillis();
                                if (now < ClickTimer.lastClickTime) {
                                    ClickTimer.lastClickTime = now - 500;
                                }
                            }
                        } catch (Throwable t) {
                            app.crash.ErrorReporter.getInstance().report(t);
                        }
                    }
                }
        );
        return view;
    }

    /**
     * 表示を切り替え
     * @param mode 切り替え先モード
     */
    public final void applyMode(ViewMode mode) {
        // mode must not be null, because switching on a null enum throws NullPointerException.
        // Each case calls getView(), which is null before onCreateView or after the view is
        // destroyed.
        switch (mode) {
            case BUTTON:
                // BUTTON shows the text and the transition button and hides the text-style button;
                // MENU_ITEM below is the mirror image.
                setContentVisible(true);
                ((TextView) getView().findViewById(R.id.mnp_text)).setVisibility(View.VISIBLE);
                ((Button) getView().findViewById(R.id.mnp_transition_btn)).
                        setVisibility(View.VISIBLE);
                ((Button) getView().findViewById(R.id.mnp_text_button_with_transition)).
                        setVisibility(View.GONE);
                break;
            case MENU_ITEM:
                setContentVisible(true);
                ((TextView) getView().findViewById(R.id.mnp_text)).setVisibility(View.GONE);
                ((Button) getView().findViewById(R.id.mnp_transition_btn)).setVisibility(View.GONE);
                ((Button) getView().findViewById(R.id.mnp_text_button_with_transition)).
                        setVisibility(View.VISIBLE);
                break;
            case GONE:
                // Only the root is hidden. Child visibilities stay as they were, and the next
                // BUTTON or MENU_ITEM call sets them again.
                setContentVisible(false);
                break;
            default:
                break;

        }
    }

    /**
     * フラグメント全体の表示切替
     * @param visible trueの場合は表示、falseの場合は非表示
     */
    public final void setContentVisible(boolean visible) {
        View view = getView();
        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the fragment takes no layout space while hidden.
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Public and optional; when it is null, taps still open the menu but nobody is notified.
     */
    public TransitionListener transitionListener;

    /**
     * トランジション用リスナー
     */
    public interface TransitionListener {
        /**
         * Called from a button's onClick after the guard accepts the tap and before the menu
         * starts.
         */
        void onTransitionRequested();
    }

}
