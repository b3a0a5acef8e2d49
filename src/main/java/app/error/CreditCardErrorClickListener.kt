/*
 * Handles a click for a NoCreditCardExistError by fetching the account through the error's view
 * model, then an artifact string, and when both arrive, showing blocking progress and requesting
 * charge methods with a callback built from the account id, id token and artifact. A failed fetch
 * is turned into an app error and shown as a dialog unless its cause is an
 * InvalidRequestException. Clicks that come too soon after the shared last click time are ignored,
 * and anything thrown while the handler runs is recorded by the error reporter.
 */
package app.error

import android.view.View
import app.aspect.DoubleTapAspect
import app.auth.request.InvalidRequestException
import app.autocharge3.SdkInitializer
import app.cancel.ErrorChecker
import app.charge.ErrorHandler
import app.charge.ViewHelpers
import app.dialog.StandardAlertDialogFragment
import app.edy.errors.ApplicationShareInfo
import app.edy.request.BankChargeRequester
import app.errordialog.ErrorDialogFactory
import app.crash.ErrorReporter
import jp.belvevio.edyapp.android.common.error.NoCreditCardExistError
import payment.model.ChargeSetting
import reflect.signature.SignatureFactory

/**
 * The error supplies the view model and transition parameter and is also passed as the first
 * argument to the progress, request and dialog helpers.
 */
class CreditCardErrorClickListener(private val error: NoCreditCardExistError) : View.OnClickListener {
    override fun onClick(view: View) {
        // Runs before the tap check, so SdkInitializer gets the invocation built from the static
        // signature, this listener and the view on every click, including ignored ones.
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(onClickStaticPart, this, this, view))

        try {
            view.run {
                // A click is accepted only when ViewHelpers reports enough time since the shared
                // last click time; stamping the time at once means a quick second tap is judged
                // against this click.
                if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                    DoubleTapAspect.lastClickTime = System.currentTimeMillis()
                    error.run {
                        // The token fetch comes first and its callback starts the artifact fetch,
                        // so the charge request needs both to return data, in that order.
                        viewModel.also { viewModel ->
                            viewModel.userAuthorizationViewModel.fetchToken { accountLiveData ->
                                if ((accountLiveData.data) != null) {
                                    val accountId = accountLiveData.data!!.a
                                    viewModel.userAuthorizationViewModel.fetchArtifactString { idTokenLiveData ->
                                        if ((idTokenLiveData.data) != null) {
                                            // If currentIdToken() is null, the trailing toString
                                            // turns it into the text "null", so idToken is never
                                            // null.
                                            val idToken =
                                                viewModel.userAuthorizationViewModel.currentIdToken()?.toString()
                                                    .toString()

                                            // When no entry exists for the transition label, run
                                            // is skipped and neither progress nor a request
                                            // happens; a null transitionParameter throws a
                                            // NullPointerException here.
                                            ApplicationShareInfo.getInstance()
                                                .getEntry(error.transitionParameter!!.label)
                                                ?.run {
                                                    // For example, an enabled entry requests
                                                    // ALL_CHARGE_INFO and a disabled one
                                                    // CURRENT_CHARGE_INFO.
                                                    val chargeSetting =
                                                        if (enabled) ChargeSetting.ALL_CHARGE_INFO
                                                        else ChargeSetting.CURRENT_CHARGE_INFO

                                                    // Progress is shown before the request starts; the
                                                    // callback receives the same idToken, account id and
                                                    // artifact string that the request is given.
                                                    ErrorHandler.showBlockingProgress(error)
                                                    BankChargeRequester.requestChargeMethod(
                                                        error,
                                                        error.ChargeMethodCallback(
                                                            error,
                                                            idToken,
                                                            accountId,
                                                            idTokenLiveData.data as String
                                                        ),
                                                        error.transitionParameter!!.label,
                                                        error.transitionParameter!!.name,
                                                        chargeSetting,
                                                        idToken,
                                                        idTokenLiveData.data as String
                                                    )
                                                }
                                        } else {
                                            // The result is converted twice, once for the cause
                                            // check and once for the dialog; errors caused by
                                            // InvalidRequestException show no dialog at all.
                                            if (idTokenLiveData.toAppError(error.applicationContext).cause !is InvalidRequestException) {
                                                val appError = idTokenLiveData.toAppError(error.applicationContext)
                                                ErrorDialogFactory.create(
                                                    error,
                                                    appError
                                                ).apply {
                                                    // Only cancel errors get NoCreditCardDialogListener;
                                                    // other errors keep whatever dismiss listener the
                                                    // factory set.
                                                    if (ErrorChecker.isCancelError(appError)) {
                                                        dismissListener = NoCreditCardDialogListener(error)
                                                    }
                                                }.also {
                                                    StandardAlertDialogFragment.showDialog(
                                                        error,
                                                        it
                                                    )
                                                }
                                            }
                                        }
                                    }

                                } else {
                                    // Same dialog handling as the artifact failure branch, used
                                    // when the account fetch returns no data.
                                    val appError = accountLiveData.toAppError(error.applicationContext)
                                    if (appError.cause !is InvalidRequestException) {
                                        ErrorDialogFactory.create(
                                            error,
                                            appError
                                        ).apply {
                                            if (ErrorChecker.isCancelError(appError)) {
                                                dismissListener = NoCreditCardDialogListener(error)
                                            }
                                        }.also {
                                            StandardAlertDialogFragment.showDialog(
                                                error,
                                                it
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // 端末の時刻が巻き戻った場合は最終クリック時刻を補正する
                    val nowTime = System.currentTimeMillis()
                    // Only a clock moved behind the stored time is corrected; an ordinary too-soon
                    // tap is dropped without touching it. For example, a stored 10000 and a
                    // current 4000 give 3500, so later clicks are measured from a past time
                    // instead of a future one.
                    if (nowTime < DoubleTapAspect.lastClickTime) {
                        val PERIOD = 500L
                        DoubleTapAspect.lastClickTime = nowTime - PERIOD
                    }
                }
            }
        } catch (e: Throwable) {
            // Anything thrown while onClick runs is recorded here instead of propagating to the
            // view system.
            ErrorReporter.getInstance().recordException(e)
        }
    }

    /**
     * The parsed onClick signature is built once, when the class is initialised, and reused for
     * every click.
     */
    companion object {
        // onClick のジョインポイント情報
        private val onClickStaticPart =
            SignatureFactory(CreditCardErrorClickListener::class.java, "NoCreditCardExistError.java").let { factory ->
                factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.common.error.NoCreditCardExistError\$2", "android.view.View", "v", "void"))
            }
    }
}
