/*
 * Receives the asynchronous token-and-cookie result for the point-select screen. On success it
 * writes the ID token, exchange token and cookie into the saved operation context and runs the
 * check with registration off. On failure it dismisses progress and shows an error dialog, except
 * when the cause is an InvalidRequestException.
 */
package app.pointselect.auth

import app.auth.request.InvalidRequestException
import app.dialog.ProgressDialogFragment
import app.dialog.StandardAlertDialogFragment
import app.errordialog.ErrorDialogFactory
import jp.belvevio.edyapp.android.view.point.PointSelect
import jp.belvevio.edyapp.android.view.top.TopPage
import livedata.AsyncResult
import r10.one.auth.Token

/**
 * PointSelect
 */
class PointSelectAuthHandler(
  private val viewModel: PointSelectViewModel,
  private val select: PointSelect
) : Function1<AsyncResult<Pair<Token?, String?>>, Unit> {

  override fun invoke(result: AsyncResult<Pair<Token?, String?>>) {
    val data = result.data
    if (data != null) {
      TopPage.markRestartNeeded()
      val (token, cookie) = data
      val idToken = viewModel.userAuthorizationViewModel.currentIdToken().toString()
      viewModel.run {
        // The operation context must already be set and both pair values must be non-null, or
        // these assignments throw.
        operationContext.value!!.run {
          this.idToken = idToken
          exchangeToken = token!!.a
          raCookie = cookie!!
        }
      }
      viewModel.runOperation(select, false)
    } else {
      ProgressDialogFragment.dismissIfShowing(select)
      val error = result.error(select)
      if (error.cause is InvalidRequestException) {
        // No dialog for this error
      } else {
        // Show error
        StandardAlertDialogFragment.showDialog(
            select, ErrorDialogFactory.create(select, error)
        )
      }
    }
  }
}
