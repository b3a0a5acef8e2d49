/*
 * Shows the confirmation screen about the device-migration operation, keeps its TransitionState
 * across recreation and wires the Yes and No buttons to their listeners. onCreate first records
 * the creation and sends screen tracking, then inflates the layout. It fills state either from the
 * launch intent's "TRANSITION_PARAMETER" extra or from the saved bundle. onSaveInstanceState
 * writes state under the key onCreate reads back. launch is the entry point for other screens,
 * passing MobileMigrationParams and its request code; both listeners read state on click.
 */
package jp.belvevio.edyapp.android.view.initsetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.widget.Button;

import java.lang.annotation.Annotation;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.crashlytics.aspect.CrashReporter;
import jp.belvevio.edyapp.android.model.initsetting.TransitionState;
import jp.belvevio.edyapp.android.sitecatalyst.annotation.SiteCatalyst;
import jp.belvevio.edyapp.android.sitecatalyst.aspect.PageTracker;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 端末引き継ぎに関する利用者操作確認を表示する画面.
 */
public class ConfirmMobileMigrationOrNot extends AppCompatActivity {

    /** onCreate に付与された SiteCatalyst アノテーションのキャッシュ. */
    private static Annotation onCreateAnnotation;
    /**
     * Static description of onCreate's execution, joined with this activity and the bundle each
     * time onCreate runs.
     */
    private static final JoinPoint.StaticPart onCreateStaticPart;

    /** 画面遷移パラメータ. */
    TransitionState state;

    // onCreate 実行時のジョインポイント定義
    static {
        Factory factory = new Factory("ConfirmMobileMigrationOrNot.java", ConfirmMobileMigrationOrNot.class);
        onCreateStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate", "jp.belvevio.edyapp.android.view.initsetting.ConfirmMobileMigrationOrNot",
                "android.os.Bundle", "savedInstanceState", "", "void"), 46);
    }

    @Override
    @SiteCatalyst(a = "[Nok_app]initial_setting:deny_mypage_migration", b = "initial_setting")
    protected void onCreate(Bundle savedInstanceState) {
        // The whole body is wrapped so that checked exceptions, such as NoSuchMethodException from
        // the annotation lookup, escape unchanged through sneakyThrow without onCreate declaring
        // them.
        try {
            JoinPoint joinPoint = Factory.makeJP(onCreateStaticPart, this, this, savedInstanceState);
            CrashReporter.aspectOf();
            CrashReporter.recordCreate(joinPoint);
            PageTracker.aspectOf();
            Annotation annotation = ConfirmMobileMigrationOrNot.onCreateAnnotation;
            // The annotation is looked up by reflection on the first creation and cached in the
            // static field, so later creations skip the lookup.
            if (annotation == null) {
                annotation = ConfirmMobileMigrationOrNot.class.getDeclaredMethod("onCreate", Bundle.class)
                        .getAnnotation(SiteCatalyst.class);
                ConfirmMobileMigrationOrNot.onCreateAnnotation = annotation;
            }
            // Screen tracking is sent on every creation, including recreation from a saved bundle,
            // before super.onCreate and before the layout exists.
            PageTracker.trackScreen(joinPoint, (SiteCatalyst) annotation);
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.confirm_mobile_migration_or_not);

            // パラメータのセット
            if (savedInstanceState == null) {
                // First launch: the extra is cast to MobileMigrationParams, so launch must have
                // put that type; a missing extra leaves state.params null, which the No listener
                // dereferences on click.
                final TransitionState.MobileMigrationParams params = (TransitionState.MobileMigrationParams)
                        getIntent().getSerializableExtra("TRANSITION_PARAMETER");
                this.state = new TransitionState();
                this.state.params = params;
            } else {
                // Recreation: state comes back from the key written in onSaveInstanceState, and
                // the intent extra is not read again.
                this.state = (TransitionState)
                        savedInstanceState.getSerializable("SAVE_INSTANCE_CMMON");
            }

            // 「はい」ボタン.
            Button nextButton = (Button) findViewById(R.id.cmmon_btn_operated);
            nextButton.setOnClickListener(new ConfirmMobileMigrationYesListener(this));

            // 「いいえ」ボタン.
            Button nextButtonNo = (Button) findViewById(R.id.cmmon_btn_not_operated);
            nextButtonNo.setOnClickListener(new ConfirmMobileMigrationNoListener(this));
        } catch (Throwable thrown) {
            // sneakyThrow never returns normally; the throw keyword only lets the catch block end
            // without a return path.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one onCreate restores from, and state is stored as a
        // Serializable.
        outState.putSerializable("SAVE_INSTANCE_CMMON", state);
    }

    /**
     * この画面を起動する.
     * @param activity アクティビティ
     * @param params 遷移パラメータ
     */
    public static void launch(Activity activity, TransitionState.MobileMigrationParams params) {
        final Intent intent = new Intent(activity, ConfirmMobileMigrationOrNot.class);
        intent.putExtra("TRANSITION_PARAMETER", params);
        // The request code comes from params, so the caller's onActivityResult sees whatever code
        // params carries.
        activity.startActivityForResult(intent, params.requestCode);
    }

    /** 検査例外を宣言せずにそのまま再送出する. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so any Throwable, checked or not, is
        // thrown unchanged without a throws clause at the call site.
        throw (T) thrown;
    }

}
