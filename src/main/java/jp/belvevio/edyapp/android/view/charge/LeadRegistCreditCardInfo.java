/*
 * Shows the charge_setting_registered_users_ccard_registration layout. onCreate first logs its own
 * execution and sends the page tag from its SiteCatalyst annotation. It then sets the layout,
 * fills registParams and wires the change button to LeadRegistCreditCardInfoChangeListener.
 * registParams comes from the intent's TRANSITION_PARAMETER extra on a fresh start, or from the
 * saved bundle after recreation; onSaveInstanceState writes it under that same bundle key.
 */
package jp.belvevio.edyapp.android.view.charge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.widget.Button;

import java.lang.annotation.Annotation;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.crashlytics.aspect.CrashReporter;
import jp.belvevio.edyapp.android.model.charge.CreditCardRegistParams;
import jp.belvevio.edyapp.android.sitecatalyst.aspect.SiteCatalystTracker;
import jp.belvevio.edyapp.android.sitecatalyst.annotation.SiteCatalyst;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class LeadRegistCreditCardInfo extends AppCompatActivity {

    // onCreateに付与されたSiteCatalystアノテーションのキャッシュ
    private static Annotation onCreateAnnotation;
    private static final JoinPoint.StaticPart onCreateStaticPart;

    /**
     * Package-private so LeadRegistCreditCardInfoChangeListener can read transitionParams when the
     * button is clicked.
     */
    CreditCardRegistParams registParams;

    static {
        Factory factory = new Factory("LeadRegistCreditCardInfo.java", LeadRegistCreditCardInfo.class);
        // The signature strings are not checked against the real method, so renaming onCreate or
        // its parameter must be mirrored here.
        onCreateStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate", "jp.belvevio.edyapp.android.view.charge.LeadRegistCreditCardInfo", "android.os.Bundle",
                "savedInstanceState", "", "void"), 42);
    }

    @Override
    @SiteCatalyst(pageName = "[Nok_app]charge:set:sabikure:userinfo_nocredit",
            channel = "charge")
    protected void onCreate(final Bundle savedInstanceState) {
        try {
            // ログ出力・計測タグ送信
            JoinPoint joinPoint = Factory.makeJP(onCreateStaticPart, this, this, savedInstanceState);
            CrashReporter.aspectOf();
            CrashReporter.logExecution(joinPoint);
            SiteCatalystTracker.aspectOf();
            Annotation annotation = LeadRegistCreditCardInfo.onCreateAnnotation;
            // Reflection runs only on the first call and the result is cached; if onCreate(Bundle)
            // no longer exists, NoSuchMethodException leaves through rethrow.
            if (annotation == null) {
                annotation = LeadRegistCreditCardInfo.class.getDeclaredMethod("onCreate", Bundle.class)
                        .getAnnotation(SiteCatalyst.class);
                LeadRegistCreditCardInfo.onCreateAnnotation = annotation;
            }
            SiteCatalystTracker.trackPage(joinPoint, (SiteCatalyst) annotation);

            super.onCreate(savedInstanceState);
            setContentView(R.layout.charge_setting_registered_users_ccard_registration);

            // A null bundle means a fresh start; otherwise the activity is being recreated and the
            // params saved in onSaveInstanceState are used.
            if (savedInstanceState == null) {
                // カード登録の始点の場合、アクティビティ間でパラメータの引き継ぎを行う。
                final Intent intent = getIntent();
                final CreditCardRegistParams.RegistTransitionParams params = (CreditCardRegistParams.RegistTransitionParams)intent.getSerializableExtra("TRANSITION_PARAMETER");

                registParams = new CreditCardRegistParams();
                // If the extra was absent, transitionParams ends up null here.
                registParams.transitionParams = params;
            } else {
                registParams = (CreditCardRegistParams) savedInstanceState.getSerializable("SAVE_INSTANCE_RECEIPT_METHOD_SELECT");
            }

            Button btnChange = (Button) findViewById(R.id.csrucr_btn_change);
            btnChange.setOnClickListener(new LeadRegistCreditCardInfoChangeListener(this));
        } catch (Throwable throwable) {
            // rethrow never returns; its RuntimeException return type only lets this line compile
            // as a throw.
            throw rethrow(throwable);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("SAVE_INSTANCE_RECEIPT_METHOD_SELECT", registParams);
    }

    /**
     * クレジットカード登録へ遷移
     * @param fromActivity 遷移元アクティビティ
     * @param param 遷移パラメータ
     */
    public static void start(final Activity fromActivity, final CreditCardRegistParams.RegistTransitionParams param) {
        final Intent intent = new Intent(fromActivity, LeadRegistCreditCardInfo.class);
        intent.putExtra("TRANSITION_PARAMETER", param);
        // param must be non-null, since its requestCode is read; the result is delivered back to
        // fromActivity with that code.
        fromActivity.startActivityForResult(intent, param.requestCode);
    }

    /**
     * 例外をそのまま再送出する。
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable, checked or not, is
        // thrown unwrapped.
        throw (T) thrown;
    }
}
