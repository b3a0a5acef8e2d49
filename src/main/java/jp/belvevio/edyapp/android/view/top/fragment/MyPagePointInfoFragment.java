/*
 * Shows the my-page points section with two tap targets that share the static double-tap gate. The
 * point-history button opens a URL from string resources through UrlLauncher with a dialog. The
 * layout showing the points asks the host activity, through PointsNavigationListener, to show
 * points. Each listener builds its own join point once in its static initializer, passes it to
 * ClickAdvice before the click body and reports any throwable from that body.
 */
package jp.belvevio.edyapp.android.view.top.fragment;

import app.aspect.DoubleTapAspect;

import app.charge.UrlLauncher;
import app.charge.ViewHelpers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.lang.invoke.MethodHandles;

import jp.belvevio.edyapp.R;

import app.crash.ErrorReporter;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import advice.ClickAdvice;

public class MyPagePointInfoFragment extends Fragment {

  /**
   * Implemented by the host activity; the points layout's listener casts requireActivity to it.
   */
  public interface PointsNavigationListener {
    void onPointsRequested();
  }

  @Override @NonNull
  public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
    // attachToRoot is false; the fragment manager attaches the returned view.
    final View v = inflater.inflate(R.layout.fragment_top_menu_mypage_point_info, container, false);
    final View pointHistoryButton = v.findViewById(R.id.top_menu_point_history_btn);
    pointHistoryButton.setOnClickListener(new View.OnClickListener() {
      // Separate from the second listener's join point; each anonymous class describes its own
      // onClick.
      public static final Invocation.InvocationTarget clickJoinPoint;

      @Override
      public final void onClick(View v_) {
        ClickAdvice.beforeClick(SignatureFactory.makeJP(clickJoinPoint, this, this, v_));
        try {
          if (ViewHelpers.isClickAllowed(DoubleTapAspect.lastClickTime)) {
            // Both listeners here and those in the other top-screen fragments read and write this
            // same static field. A tap on one therefore holds back the others.
            DoubleTapAspect.lastClickTime = System.currentTimeMillis();
            // getString needs the fragment attached; if it throws, the catch below reports it.
            final String url = getString(R.string.edyapp_center_point_url);
            // The third argument is passed as null.
            UrlLauncher.openUrlWithDialog(getActivity(), url, null);
          } else {
            long currentTimeMillis = System.currentTimeMillis();
            // Clock went backwards: pull the last click time back
            if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
              // Example: with lastClickTime 10000 and the clock now at 9000, it becomes 8500.
              DoubleTapAspect.lastClickTime = currentTimeMillis - 500L;
            }
          }
        } catch (Throwable t) {
          ErrorReporter.getInstance().report(t);
        }
      }
      static {
        SignatureFactory constructor =
          new SignatureFactory(MethodHandles.lookup().lookupClass(), "MyPagePointInfoFragment.java");
        clickJoinPoint = constructor.createMethodExecution(constructor.parseMethod(
          "1",
          "onClick",
          "jp.belvevio.edyapp.android.view.top.fragment.MyPagePointInfoFragment$1",
          "android.view.View", "v", "void"));
      }
    });

    // The generic findViewById returns the LinearLayout without a cast; a missing id leaves it
    // null and the next line would throw.
    final LinearLayout layout = v.findViewById(R.id.show_point_layout_);
    layout.setOnClickListener(new View.OnClickListener() {
      public static final Invocation.InvocationTarget clickJoinPoint;

      @Override
      public final void onClick(View v_) {
        ClickAdvice.beforeClick(SignatureFactory.makeJP(clickJoinPoint, this, this, v_));
        try {
          if (ViewHelpers.isClickAllowed(DoubleTapAspect.lastClickTime)) {
            // Unlike the login fragment, navigation here is immediate. A host without
            // PointsNavigationListener throws ClassCastException inside the try and gets reported.
            DoubleTapAspect.lastClickTime = System.currentTimeMillis();
            ((PointsNavigationListener) requireActivity()).onPointsRequested();
          } else {
            long currentTimeMillis = System.currentTimeMillis();
            // Clock went backwards: pull the last click time back
            if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
              DoubleTapAspect.lastClickTime = currentTimeMillis - 500L;
            }
          }
        } catch (Throwable t) {
          ErrorReporter.getInstance().report(t);
        }
      }
      static {
        // Same construction as the first listener, but for this second anonymous class.
        SignatureFactory constructor =
          new SignatureFactory(MethodHandles.lookup().lookupClass(), "MyPagePointInfoFragment.java");
        clickJoinPoint = constructor.createMethodExecution(constructor.parseMethod(
          "1",
          "onClick",
          "jp.belvevio.edyapp.android.view.top.fragment.MyPagePointInfoFragment$2",
          "android.view.View", "v", "void"));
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
