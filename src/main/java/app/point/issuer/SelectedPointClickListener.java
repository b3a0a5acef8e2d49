/*
 * Opens the next screen for a selected point issuer, guarded against rapid repeat taps. onClick
 * first passes an invocation record of itself to SdkInitializer, then checks the shared static
 * DoubleTapAspect.lastClickTime and calls showNextScreen only when ViewHelpers.hasElapsed allows
 * it. showNextScreen shows a blocking progress dialog and copies the point issuer, Edy number and
 * card IDm from the owning fragment's arguments. It then either adds a new NextViewFragment with
 * those values or rewrites an existing one's arguments and restarts its loading.
 */
package app.point.issuer;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.aspect.DoubleTapAspect;
import params.ConfirmDialogParams;
import app.charge.ErrorHandler;
import app.charge.ViewHelpers;
import payment.model.PointInfo;
import app.dialog.ProgressDialogFragment;
import app.crash.ErrorReporter;
import app.autocharge3.SdkInitializer;
import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class SelectedPointClickListener implements View.OnClickListener {
   public final PointIssuerFragment fragment;

   public SelectedPointClickListener(final PointIssuerFragment pointIssuerFragment, boolean equals) {
      this.fragment = pointIssuerFragment;
   }

   /**
    * The click method's signature is built once in the static initializer; each click wraps it
    * with the listener and the clicked view.
    */
   public static final Invocation.InvocationTarget ON_CLICK_TARGET;

   static {
      final SignatureFactory factory = new SignatureFactory(SelectedPointClickListener.class, "SelectedPointFragment.java");
      ON_CLICK_TARGET = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.point.fragment.SelectedPointFragment$1",
            "android.view.View", "v", "void"));
   }

   @Override
   public final void onClick(final View v) {
      // Runs before the tap guard, so it is reached on every click, including clicks the guard
      // then drops.
      SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(ON_CLICK_TARGET, this, this, v));


      // Any throwable from the guard or from opening the screen is reported rather than
      // propagating out of the click callback.
      try {
         // 連続タップを防止する
         boolean hasElapsed = ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime);
         // The timestamp moves only for accepted clicks, so a burst of taps is timed from the
         // first accepted one.
         if (hasElapsed) {
            DoubleTapAspect.lastClickTime = System.currentTimeMillis();
            showNextScreen(this);
         } else {
            long currentTimeMillis = System.currentTimeMillis();
            // If the clock reads earlier than the stored time, for example after the system time
            // is set back, the stored time is moved to 500 ms before now so it no longer lies in
            // the future.
            if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
               DoubleTapAspect.lastClickTime = currentTimeMillis - 500L;
            }
         }
      } catch (Throwable e) {
         ErrorReporter.getInstance().report(e);
      }
   }

   public static final void showNextScreen(final SelectedPointClickListener selectedPointClickListener) {
      {
         final ConfirmDialogParams dialogParams = new ConfirmDialogParams();
         // The dialog is shown before any fragment work is queued; nothing in this class dismisses
         // it.
         ErrorHandler.setBlockingProgress(dialogParams, selectedPointClickListener.fragment.getActivity());
         ProgressDialogFragment.show(selectedPointClickListener.fragment.getActivity(), dialogParams);
      }

      // 前の画面から受け取っているパラメータを取得
      final Bundle arguments = selectedPointClickListener.fragment.getArguments();
      final PointInfo pointInfo = (PointInfo) arguments.getSerializable("ARGUMENT_KEY_POINTISSUERINFO");
      final String edyNo = arguments.getString("ARGUMENT_KEY_EDYNO");
      final String cardIdm = arguments.getString("ARGUMENT_KEY_CARDIDM");

      // フラグメントマネージャの取得
      final FragmentManager fm = selectedPointClickListener.fragment.getFragmentManager();
      final FragmentTransaction fragmentTransaction = fm.beginTransaction();
      final Fragment launcher = fm.findFragmentByTag(NextViewFragment.class.getName());
      // Resets the success flag kept in an existing NextViewFragment's arguments before its inputs
      // are replaced below.
      if (launcher != null && launcher instanceof NextViewFragment) {
         // OFFにして状態をリセット
         launcher.getArguments().putBoolean("INTERNAL_KEY_NEXTSCREEN_LOAD_SUCCESS", false);
      }

      // 次画面フラグメントに渡すコールバック作成
      final PointIssuerFragment.NextViewResultCallback listener = new PointIssuerFragment.NextViewResultCallback(edyNo, cardIdm);
      final String pointIssuerId = pointInfo.getId();
      // Second lookup for the same tag; the instanceof check makes a fragment of another type
      // under this tag count as absent.
      final Fragment existingFragment = fm.findFragmentByTag(NextViewFragment.class.getName());
      if ((existingFragment == null) || !(existingFragment instanceof NextViewFragment)) {
         final Fragment newFragment = new NextViewFragment();

         // 次画面フラグメントの引数を設定
         final Bundle hm = new Bundle();
         hm.putSerializable("ARGUMENT_KEY_LOAD_LISTENER", listener);
         hm.putString("ARGUMENT_KEY_CARD_IDM", cardIdm);
         hm.putString("ARGUMENT_KEY_EDY_NO", edyNo);
         hm.putString("ARGUMENT_KEY_POINT_ISSUER_ID", pointIssuerId);
         newFragment.setArguments(hm);
         // Container id 0 adds the fragment without placing it in a view, tagged with its class
         // name so the lookups above find it next time.
         fragmentTransaction.add(0, newFragment, NextViewFragment.class.getName());
      } else {
         final NextViewFragment nextViewFragment = (NextViewFragment) existingFragment;
         final Bundle nextViewArguments = nextViewFragment.getArguments();
         nextViewArguments.putSerializable("ARGUMENT_KEY_LOAD_LISTENER", listener);
         nextViewArguments.putString("ARGUMENT_KEY_CARD_IDM", cardIdm);
         nextViewArguments.putString("ARGUMENT_KEY_EDY_NO", edyNo);
         nextViewArguments.putString("ARGUMENT_KEY_POINT_ISSUER_ID", pointIssuerId);
         // A reused fragment gets its new arguments in place and is told to start loading
         // directly, with its own loader manager and tag.
         nextViewFragment.startNextView(existingFragment.getLoaderManager(),
               existingFragment.getTag());
      }
      // Allowing state loss avoids an exception when the activity has already saved its state, at
      // the cost that the transaction may be lost on restore.
      fragmentTransaction.commitAllowingStateLoss();
   }
}
