/*
 * Stand-in for part of the SMS-check SDK (not served by any registry): its services for the app that holds it (this
 * app, EdyApplication.instance): the point-card SDK's partner service and member token (core.PointCardManager), the
 * SDK's tracker, its help pages (strings sms_auth_*_url).
 */
package services;

import android.content.Context;
import android.provider.Settings;

import core.PointCardManager;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.application.EdyApplication;
import jp.co.valvilio.pointpartner.sms_auth.SmsAuthParams;
import jp.co.valvilio.pointpartner.sms_auth.SmsAuthRepositoryImpl;
import tracking.SdkAnalytics;

/** The SMS check's services. */
public final class SmsAuthServices {
    private static final SdkAnalytics ANALYTICS = new SdkAnalytics();

    private SmsAuthServices() {
    }

    /** The service's domain, the member's token, this app and device. */
    public static SmsAuthParams getParams() {
        Context app = EdyApplication.instance;
        String version;
        try {
            version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            version = "";
        }
        return new SmsAuthParams(PointCardManager.instance.client().getDomain(), PointCardManager.instance.getAccessToken(),
                app.getPackageName(), app.getString(R.string.sms_auth_app_key), version,
                Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public static SmsAuthRepositoryImpl getRepository() {
        return new SmsAuthRepositoryImpl(getParams(), PointCardManager.instance.requestQueue());
    }

    public static SdkAnalytics getAnalytics() {
        return ANALYTICS;
    }

    public static String getContactUrl() {
        return EdyApplication.instance.getString(R.string.sms_auth_contact_url);
    }

    public static String getFaqUrl() {
        return EdyApplication.instance.getString(R.string.sms_auth_faq_url);
    }
}
