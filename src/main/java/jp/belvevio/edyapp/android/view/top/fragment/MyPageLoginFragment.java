/*
 * Shows the my-page login prompt. A tap on its login button that passes the shared double-tap gate
 * plays a fade animation. 150 ms later it asks the host activity, through LoginNavigationListener,
 * to start login. The host activity is expected to implement that interface.
 */
package jp.belvevio.edyapp.android.view.top.fragment;

import app.aspect.DoubleTapAspect;

import app.charge.ViewHelpers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.lang.invoke.MethodHandles;

import jp.belvevio.edyapp.R;

import app.crash.ErrorReporter;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import advice.ClickAdvice;

public class MyPageLoginFragment extends Fragment {

  /**
   * Implemented by the activity hosting this fragment; it is reached by casting getActivity.
   */
  public interface LoginNavigationListener {
    void onLoginRequested();
  }

  @Override @NonNull
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false, so the fragment manager adds the view to the container.
    final View v = inflater.inflate(R.layout.fragment_top_menu_mypage_login, container, false);
    final View loginButton = v.findViewById(R.id.top_menu_login_btn);
    loginButton.setOnClickListener(new View.OnClickListener() {

      // Built once in this anonymous class's static initializer and handed to ClickAdvice on each
      // click.
      public static final Invocation.InvocationTarget clickJoinPoint;

      @Override
      public final void onClick(View v_) {
        ClickAdvice.beforeClick(SignatureFactory.makeJP(clickJoinPoint, this, this, v_));
        try {
          if (ViewHelpers.isClickAllowed(DoubleTapAspect.lastClickTime)) {
            // Stamped first, so repeated taps during the animation and delay are rejected by the
            // gate.
            DoubleTapAspect.lastClickTime = System.currentTimeMillis();
            v_.startAnimation(
              AnimationUtils.loadAnimation(getActivity(), R.anim.fadein_and_release_highlight));
            // The delay lets the animation begin before navigation. The runnable runs later on the
            // UI thread, outside onClick's try.
            v_.postDelayed(new Runnable() {
              @Override
              public final void run() {
                // getActivity is null if the fragment detached during the delay; the null check
                // then skips navigation. A host that does not implement the interface throws
                // ClassCastException inside this runnable, where onClick's handler does not catch
                // it.
                LoginNavigationListener listener = (LoginNavigationListener) getActivity();
                if (listener != null) {
                  listener.onLoginRequested();
                }
              }
            }, 150L);
          } else {
            long currentTimeMillis = System.currentTimeMillis();
            // Clock went backwards: pull the last click time back
            if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
              // Example: lastClickTime 10000 with the clock now at 9000 becomes 8500.
              DoubleTapAspect.lastClickTime = currentTimeMillis - 500L;
            }
          }
        } catch (Throwable t) {
          ErrorReporter.getInstance().report(t);
        }
      }

      static {
        // lookupClass yields this anonymous listener class itself, which is the class the
        // signature is built for.
        SignatureFactory constructor =
          new SignatureFactory(MethodHandles.lookup().lookupClass(), "MyPageLoginFragment.java");
        clickJoinPoint = constructor.createMethodExecution(constructor.parseMethod(
          "1",
          "onClick",
          "jp.belvevio.edyapp.android.view.top.fragment.MyPageLoginFragment$1",
          "android.view.View",
          "view",
          "void"));
      }
    });
    return v;
  }

  @Override
  public final void onActivityCreated(Bundle savedInstanceState) {
    // Adds nothing beyond the superclass behaviour.
    super.onActivityCreated(savedInstanceState);
  }
}
