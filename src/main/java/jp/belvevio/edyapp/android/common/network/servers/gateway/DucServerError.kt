/*
 * Turns duc-server responses into AppError values. DucServerError takes its code, message and
 * cause from responseBean.errorInfo, and the message falls back to an empty string when errorInfo
 * is missing. ResultFactory decides which error to build from whether a response exists and from
 * its HTTP status. ErrorCode maps code strings to enum entries.
 */
package jp.belvevio.edyapp.android.common.network.servers.gateway

import android.content.Context
import app.error.AppError
import app.error.ContextError
import app.payload.ServiceException
import jp.belvevio.edyapp.R
import java.net.HttpURLConnection

/**
 * duc-server からのエラー
 */
class DucServerError(
    context: Context,
    val responseBean: ApiResponse
) : AppError(
    domain = "be.service.example",
    codeStr = responseBean.errorInfo?.run { errorCode },
    cause = causeOf(responseBean.errorInfo?.run { ducErrorType }),
    localizedMessage = responseBean.errorInfo?.errorMessage ?: "",
    title = context.getString(R.string.message_error_dialog_title)
) {
    // ResultFactory uses the plain ErrorCause for non-200 responses, and causeOf picks one of the
    // three subclasses for DucServerError.
    open class ErrorCause : Exception()
    class BusinessErrorCause : ErrorCause()
    class SystemErrorCause : ErrorCause()
    class UnknownErrorCause : ErrorCause()

    /**
     * duc-server が使用するエラーコード集
     */
    enum class ErrorCode(
        /**
         * エラーコードを文字列として保持する。
         */
        val codeStr: String
    ) {
        INCOMPATIBLE_DEVICE_ERROR_CODE("15206003001"), // 対応機種ではない
        ID_MISMATCH_LOGIN_ID_AND_REO_ID("18601012002"), // ログインID、会員ID不一致エラー
        FRAUD_API_PGW_VERITRANS_3DS_STOP_BUSINESS("18808012004"), // 3Dセキュア
        ICHIMOUDAJIN_3DS_DENY_THRESHOLD_ERROR("1430001200101"), // 一猛打尽 3Dセキュア利用しきい値エラー
        ICHIMOUDAJIN_3DS_DENY_IP_ERROR("1430001200102"), // 一猛打尽 3Dセキュア 決済元IPアドレスエラー
        ICHIMOUDAJIN_3DS_DENY_MEMBER_INFO_ERROR("1430001200103"), // 一猛打尽 3Dセキュア 会員情報エラー
        ICHIMOUDAJIN_3DS_DENY_MULTIPLE_EASY_ID_ERROR("1430001200104"), // 一猛打尽 3Dセキュア 複数イージID利用エラー
        ICHIMOUDAJIN_3DS_DENY_MULTIPLE_DEVICE_ID_ERROR("1430001200105"), // 一猛打尽 3Dセキュア 複数端末利用エラー
        ICHIMOUDAJIN_3DS_DENY_MULTIPLE_EDY_ERROR("1430001200106"), // 一猛打尽 3Dセキュア 複数Edy利用エラー
        ICHIMOUDAJIN_3DS_DENY_MULTIPLE_CARD_ERROR("1430001200107"), // 一猛打尽 3Dセキュア 複数カード利用エラー
        ICHIMOUDAJIN_3DS_DENY_GENERAL_ERROR("1430001200108"), // 一猛打尽 3Dセキュア 一般エラー
        OTHERS("");

        companion object {
            /**
             * 渡された文字列に対応するenumの値を返す。
             * 一致するenumが見つからない場合は [OTHERS] を返す。
             */
            @JvmStatic
            fun getEnumOf(codeStr: String): ErrorCode {
                // This scans every entry in declaration order and returns the first exact match.
                // For example, "18601012002" gives ID_MISMATCH_LOGIN_ID_AND_REO_ID, while any code
                // not listed gives OTHERS.
                return values().firstOrNull { it.codeStr == codeStr } ?: OTHERS
            }
        }
    }

    object ResultFactory {
        fun createResult(context: Context, resultBean: ApiResponse?): AppError {
            // The checks run in order: null first, then any status other than 200. For example,
            // 500 gives a ServiceException that carries 500 and a generic internal-error message.
            // Only a 200 response is read for its errorInfo.
            return if (resultBean == null) {
                ContextError.UnexpectedContextError(context)
            } else if (resultBean.httpResponseCode != HttpURLConnection.HTTP_OK) {
                ServiceException(
                    "be.service.example",
                    resultBean.httpResponseCode,
                    ErrorCause(),
                    context.getString(R.string.message_internal_error_code),
                    context.getString(R.string.message_error_dialog_title)
                )
            } else {
                DucServerError(context, resultBean)
            }
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0

        /**
         * A null type, or any type other than BUSINESS and SYSTEM, gives UnknownErrorCause, so a
         * response without errorInfo still gets a cause.
         */
        private fun causeOf(serverErrorType: ServerErrorType?) = when (serverErrorType) {
            ServerErrorType.BUSINESS -> BusinessErrorCause()
            ServerErrorType.SYSTEM -> SystemErrorCause()
            else -> UnknownErrorCause()
        }
    }
}
