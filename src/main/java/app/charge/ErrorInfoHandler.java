/*
 * Turns server error responses into auto-charge actions. resolveErrorCode picks which code to
 * report from a result bean, preferring the server note for one specific code. handleErrorInfo
 * reads the handling type of an error-info response and, depending on that type and on what
 * triggered the check, clears, resets or suspends auto-charge or reschedules it through
 * ChargeScheduler. It also stores the error as JSON in preferences and may show a notification.
 * Null, "nodata" and handled "success" responses clear the stored AC_ERROR_NO preference and
 * return true; any other result returns false and leaves it in place.
 */
package app.charge;

import android.content.Context;

import app.charge.AppPrefs.Manipulator;
import app.charge.AppPrefs.PrefKey;
import autocharge.schedule.ChargeScheduler;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse.ErrorInfo;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.FssGetFssResultResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.GetErrorInfoResultBean;

import net.arnx.jsonic.JSON;

public final class ErrorInfoHandler
{
    /**
     * DEFAULT is the only trigger that reschedules and always notifies; STARTUP never sets the
     * suspend flag and shows no notification; AC_ALARM notifies only when auto-charge is off or
     * suspended.
     */
    public enum TriggerType { DEFAULT, STARTUP, AC_ALARM }

    /**
     * Returns null for a null bean and otherwise the error code, except that for the code
     * "19800003000" a non-empty server note replaces it. For example, that code with note "abc"
     * yields "abc", and with an empty note yields the code itself.
     */
    public static String resolveErrorCode(FssGetFssResultResultBean aResultBean)
    {
        if (aResultBean == null) {
            return null;
        }

        ErrorInfo errorInfo = aResultBean.getErrorInfo();
        String errorCode = errorInfo.getErrorCode();

        if ("19800003000".equals(errorCode)) {
            String serverNote = errorInfo.getServerNote();

            if (AppUtils.isEmpty(serverNote)) {
                return errorCode;

            } else {
                return serverNote;
            }
        } else {
            return errorCode;
        }
    }

    public static boolean handleErrorInfo(
        Context aContext, GetErrorInfoResultBean aResultBean, TriggerType aTriggerType)
    {
        final AppPrefs appPrefs = AppPrefs.getInstance(aContext);

        try {
            // A null bean and a "nodata" result do nothing here but still reach the AC_ERROR_NO
            // clearing below and return true.
            if (aResultBean == null || "nodata".equals(aResultBean.getResult())) {
                // no operation

            } else if (!"success".equals(aResultBean.getResult())) {
                // Any result other than "success" or "nodata" becomes an exception, so the catch
                // returns false and skips the AC_ERROR_NO clearing.
                throw new Exception("got error! result = " + aResultBean.getResult());

            } else {
                final Manipulator acFlag = PrefKey.AUTO_CHARGE_FLAG.getManipulator();
                final Manipulator acSuspendFlag = PrefKey.AC_SUSPEND_FLAG.getManipulator();
                final String handlingType = aResultBean.getHandlingType();

                // An empty or "0" handling type changes no auto-charge setting, but the error
                // message and notice below are still processed.
                if (AppUtils.isEmpty(handlingType) || "0".equals(handlingType)) {
                    // no operation

                } else if (
                    "1".equals(handlingType)
                        && GetErrorInfoResultBean.Extension.MIGRATE_AUTO_CHARGE_SET ==
                               GetErrorInfoResultBean.Extension.getEnum(aResultBean.getPosiBtnActExt()))
                {
                    // This type "1" case with the migrate extension only clears the auto-charge
                    // flag. It must stay before the plain "1" branch, which would otherwise catch
                    // it and reset all auto-charge settings.
                    acFlag.set(false, appPrefs);

                } else if ("1".equals(handlingType)) {
                    // Any other type "1" response resets the auto-charge settings through
                    // AutoChargeSettings.
                    AutoChargeSettings.resetAutoCharge(aContext, false);

                } else if ("2".equals(handlingType)) {
                    // suspend auto-charge
                    if (aTriggerType != TriggerType.STARTUP) {
                        // Startup checks never set the suspend flag; DEFAULT and AC_ALARM do.
                        acSuspendFlag.set(true, appPrefs);
                    }
                } else if ("3".equals(handlingType)) {
                    // re-schedule auto-charge for next month
                    if (aTriggerType == TriggerType.DEFAULT) {
                        // The current auto-charge flag is handed to the scheduler together with
                        // the job kind.
                        ChargeScheduler.scheduleIfNeeded(
                            aContext, ChargeScheduler.ChargeJob.AUTO_CHARGE_NEXT_MONTH,
                            (Boolean) acFlag.get(appPrefs)
                        );
                    }
                } else if ("4".equals(handlingType)) {
                    // re-schedule auto-charge one day later
                    if (aTriggerType == TriggerType.DEFAULT) {
                        ChargeScheduler.scheduleIfNeeded(
                            aContext, ChargeScheduler.ChargeJob.AUTO_CHARGE_1DAY_LATER,
                            (Boolean) acFlag.get(appPrefs)
                        );
                    }
                }

                // The whole bean, not just the message, is encoded with JSONIC and stored under
                // AC_ERROR_MESSAGE, and only when it carries an error message.
                if (!AppUtils.isEmpty(aResultBean.getErrMsg())) {
                    PrefKey.AC_ERROR_MESSAGE.getManipulator()
                        .set(JSON.encode(aResultBean), appPrefs);
                }

                final String noticeMsg = aResultBean.getNoticeMsg();

                if (!AppUtils.isEmpty(noticeMsg)) {
                    // STARTUP has no case, so no notification is shown for it. For AC_ALARM the
                    // flags are read after the handling-type branch above has run.
                    switch (aTriggerType) {
                        case DEFAULT:
                            NotificationHelper.showChargeNotification(aContext, noticeMsg); break;

                        case AC_ALARM: {
                            if (!(Boolean) acFlag.get(appPrefs) || (Boolean) acSuspendFlag.get(appPrefs)) {
                                NotificationHelper.showChargeNotification(aContext, noticeMsg);
                            }
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Every exception, including the one thrown for an unexpected result, ends here as
            // false.
            return false;
        }

        final AppPrefs clearPrefs = AppPrefs.getInstance(aContext);
        // Reached only when no exception was thrown; setting null clears the stored error number.
        PrefKey.AC_ERROR_NO.getManipulator().set(null, clearPrefs);

        return true;
    }
}
