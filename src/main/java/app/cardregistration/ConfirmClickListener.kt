/*
 * Handles the confirm button on the card registration confirm screen. A tap that passes the
 * double-tap check shows a blocking progress indicator and starts an artifact-string fetch, whose
 * result goes to a CookieResultHandler. The last tap time is kept in the static
 * DoubleTapAspect.lastClickTime field, shared with any other code that reads it. Any throwable
 * raised during the click is reported rather than propagated.
 */
package app.cardregistration

import android.app.Application
import android.view.View
import app.aspect.DoubleTapAspect
import app.autocharge3.SdkInitializer
import app.charge.ErrorHandler
import app.charge.ViewHelpers
import app.crash.ErrorReporter
import jp.belvevio.edyapp.android.view.cardregistration.CardRegistrationConfirm
import jp.belvevio.edyapp.android.view.cardregistration.CookieResultHandler
import reflect.signature.Invocation
import reflect.signature.SignatureFactory

class ConfirmClickListener(val activity: CardRegistrationConfirm) : View.OnClickListener {

  override fun onClick(view: View?) {
    // The invocation record is built from the static part, this listener as both this and target,
    // and the clicked view.
    SdkInitializer.initialize(SignatureFactory.createInvocation(staticPart, this, this, view))
    try {
      // Ignore taps that come too soon after the previous one
      if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
        DoubleTapAspect.lastClickTime = System.currentTimeMillis()
        launchRegistration(this)
      } else {
        val currentTimeMillis = System.currentTimeMillis()
        // The clock went backwards; move the last tap time behind it
        if (currentTimeMillis < DoubleTapAspect.lastClickTime) {
          DoubleTapAspect.lastClickTime = currentTimeMillis - 500L
        }
      }
    } catch (throwable: Throwable) {
      ErrorReporter.getInstance().report(throwable)
    }
  }

  companion object {
    @JvmField
    val staticPart: Invocation.InvocationTarget

    init {
      // Describes onClick once, when the class is loaded.
      val signatureFactory = SignatureFactory(ConfirmClickListener::class.java, "CardRegistrationConfirm.java")
      staticPart = signatureFactory.createStaticPart(
        signatureFactory.createMethodSignature(
          "1", "onClick", "jp.belvevio.edyapp.android.view.cardregistration.CardRegistrationConfirm\$1",
          "android.view.View", "v", "void"
        )
      )
    }

    @JvmStatic
    fun launchRegistration(listener: ConfirmClickListener) {
      val activity = listener.activity
      val viewModel = activity.viewModel
      val application = viewModel.getApplication<Application>()
      ErrorHandler.showBlockingProgress(activity)
      viewModel.userAuthorizationViewModel.fetchArtifactString(CookieResultHandler(viewModel, activity, application))
    }
  }
}
