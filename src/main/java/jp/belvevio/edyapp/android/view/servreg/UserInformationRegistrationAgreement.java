/*
 * Shows the agreement step of user-information registration. start packs a
 * RegistrationState.TransitionParameter into an intent and launches this screen for a result.
 * onCreate rebuilds state from that intent, or from the bundle written by onSaveInstanceState,
 * then fills the header and two notice areas. It wires four listeners that each receive this
 * activity and read its views or state. onSaveInstanceState records whether notice 1 is open, and
 * the back key first opens the top page when the screen came from another app.
 */
package jp.belvevio.edyapp.android.view.servreg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.annotation.Annotation;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.util.StringUtil;
import jp.belvevio.edyapp.android.crashlytics.aspect.CrashReporter;
import jp.belvevio.edyapp.android.model.servreg.RegistrationState;
import toppage.TopPageParams;
import jp.belvevio.edyapp.android.sitecatalyst.annotation.SiteCatalyst;
import jp.belvevio.edyapp.android.sitecatalyst.aspect.SiteCatalystTracker;
import jp.belvevio.edyapp.android.view.top.TopPage;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * このクラスは、ユーザ情報登録に関する同意画面を表示するアクティビティです。
 * アクティビティの起動方法としてstartメソッドを提供します。引数に各画面で保持しているパラメータを指定することで
 * ユーザ情報登録同意画面で実現する様々なユースケースに対応しています。
 */
public class UserInformationRegistrationAgreement extends AppCompatActivity {

    /** onCreateに付与したSiteCatalystアノテーションのキャッシュ */
    private static Annotation onCreateAnnotation;

    /** onCreate実行時のジョインポイント情報 */
    private static final JoinPoint.StaticPart onCreateStaticPart;

    /** 状態遷移に伴って引き継ぐ値 */
    RegistrationState state;

    static {
        Factory factory = new Factory("UserInformationRegistrationAgreement.java", UserInformationRegistrationAgreement.class);
        onCreateStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate", "jp.belvevio.edyapp.android.view.servreg.UserInformationRegistrationAgreement",
                "android.os.Bundle", "savedInstanceState", "", "void"), 53);
    }

    /**
     * アクティビティ起動時の処理です。
     * 
     * {@inheritDoc}
     */
    @Override
    @SiteCatalyst(state = "[Nok_app]user_registration:top", group = "user_registration")
    protected void onCreate(Bundle savedInstanceState) {
        // Every Throwable in onCreate goes to rethrow, which throws it unchanged, so checked
        // exceptions from getDeclaredMethod leave without a throws clause.
        try {
            JoinPoint joinPoint = Factory.makeJP(onCreateStaticPart, this, this, savedInstanceState);
            CrashReporter.aspectOf();
            // The crash and analytics hooks run before super.onCreate, so they see every start,
            // including one that later fails.
            CrashReporter.beforeOnCreate(joinPoint);
            SiteCatalystTracker.aspectOf();
            Annotation annotation = UserInformationRegistrationAgreement.onCreateAnnotation;
            if (annotation == null) {
                // Reflective lookup done only once; the result is cached in onCreateAnnotation for
                // later creations.
                annotation = UserInformationRegistrationAgreement.class.getDeclaredMethod("onCreate", Bundle.class)
                        .getAnnotation(SiteCatalyst.class);
                UserInformationRegistrationAgreement.onCreateAnnotation = annotation;
            }
            SiteCatalystTracker.beforeOnCreate(joinPoint, (SiteCatalyst) annotation);
            super.onCreate(savedInstanceState);

            // コンテントをセット
            setContentView(R.layout.user_registration_about);

            // A null bundle means a fresh start; otherwise the activity is being recreated and the
            // saved state is used.
            if (savedInstanceState == null) {
                // Intentからパラメータを取得する
                RegistrationState.TransitionParameter parameter = (RegistrationState.TransitionParameter) getIntent()
                                .getSerializableExtra("TRANSITION_PARAMETER");
                // 保持している値を初期化
                state = new RegistrationState();
                // パラメータを設定
                state.transitionParameter = parameter;
                // 通知1の欄を非表示でセットする。
                state.notice1Visibility = View.GONE;
            } else {
                // The key must match the one written in onSaveInstanceState.
                state = (RegistrationState) savedInstanceState.getSerializable("SAVE_INSTANCE_USER_REGIST_AGREEMENT");
            }

            RegistrationState.TransitionParameter parameter = state.transitionParameter;

            // 上部メッセージ
            TextView tvMessage1 = (TextView) findViewById(R.id.ura_tv_message1);

            boolean isCardAdditional = parameter.isCardAdditional;
            // The header wording depends only on whether an additional card is involved.
            if (isCardAdditional) {
                tvMessage1.setText(getString(R.string.UraCCTxt01));
            } else {
                tvMessage1.setText(getString(R.string.UraUITxt01));
            }

            // 通知1の領域
            LinearLayout llNotice1Area = (LinearLayout) findViewById(R.id.ura_ll_notice1area);

            // 通知1のメッセージ
            TextView tvNotice1 = (TextView) findViewById(R.id.ura_tv_notice1);

            String message1 = parameter.notice1Message;
            // Notice 1 is parsed as HTML; a null or empty message leaves the text blank.
            if (!StringUtil.isEmpty(message1)) {
                tvNotice1.setText(Html.fromHtml(message1));
            } else {
                tvNotice1.setText("");
            }

            // GONE on a fresh start; on recreation, the visibility captured when the state was
            // saved.
            llNotice1Area.setVisibility(state.notice1Visibility);

            // 通知2のメッセージ
            LinearLayout llNotice2Area = (LinearLayout) findViewById(R.id.ura_ll_notice2area);

            TextView tvNotice2 = (TextView) findViewById(R.id.ura_tv_notice2);

            String message2 = parameter.notice2Message;
            // Notice 2 is shown only when its message is non-empty and isCardAdditional is true,
            // e.g. a message with isCardAdditional false stays hidden; unlike notice 1 it is set
            // as plain text.
            if (StringUtil.isEmpty(message2) || !isCardAdditional) {
                llNotice2Area.setVisibility(View.GONE);
            } else {
                tvNotice2.setText(message2);
                llNotice2Area.setVisibility(View.VISIBLE);
            }

            // 規約読みリンクの取得
            TextView tevTermsOfUserInfo = (TextView) findViewById(R.id.ura_tv_termsofuserinfo);

            // 開閉ボタンの取得
            TextView tevOpenAccord = (TextView) findViewById(R.id.ura_tv_cautionpoint);

            // チェックボックスの取得
            CheckBox llOpenAccord = (CheckBox) findViewById(R.id.ura_cb_agree);

            // ボタンの取得
            Button btnNext = (Button) findViewById(R.id.ura_btn_next);

            // 開閉ボタンタップ
            tevOpenAccord.setOnClickListener(new AccordionClickListener(this));

            // 規約読みタップ
            tevTermsOfUserInfo.setOnClickListener(new TermsClickListener(this));

            // 同意チェックタップ
            llOpenAccord.setOnCheckedChangeListener(new CheckedChangeListener(this, btnNext));

            // 次へボタンタップ
            btnNext.setOnClickListener(new NextClickListener(this));
        } catch (Throwable thrown) {
            // rethrow is declared to return RuntimeException only so this statement compiles; the
            // throw actually happens inside it.
            throw rethrow(thrown);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // super is called first so the view hierarchy state is saved along with the custom entry.
        super.onSaveInstanceState(outState);

        // Reads the live visibility, which AccordionClickListener may have toggled since onCreate.
        LinearLayout llNotice1Area = (LinearLayout) findViewById(R.id.ura_ll_notice1area);

        // 保持している値を表示・非表示どちらの状態なのかを格納する
        int visibility = llNotice1Area.getVisibility();

        // 保持している値を設定
        state.notice1Visibility = visibility;

        // 格納した情報をシリアライズして格納します。
        outState.putSerializable("SAVE_INSTANCE_USER_REGIST_AGREEMENT", state);
    }

    /**
     * UI情報登録同意画面のアクティビティ起動に伴う初期化および起動処理です。
     * 
     * @param activity
     *            遷移源のアクティビティ。
     * @param transitionParameter
     *            ユーザ情報登録画面で使用される値{@link RegistrationState.TransitionParameter}のインスタンス。
     */
    public static void start(Activity activity, RegistrationState.TransitionParameter transitionParameter) {

        // The request code comes from the parameter, so the result reaches the caller's
        // onActivityResult under that code.
        Intent intent = new Intent(activity, UserInformationRegistrationAgreement.class);
        // Intentに対してパラメータを格納する
        intent.putExtra("TRANSITION_PARAMETER", transitionParameter);
        // インテントのスタート
        activity.startActivityForResult(intent, transitionParameter.requestCode);
    }

    /**
     * 端末の[戻る]ボタン押下時の処理を定義します。
     * 
     * @param keyCode
     *            キー押下時に送信されるキーコード
     * @param event
     *            キー押下時のイベント
     * @return すべてのイベントトラップが終了されたか否か
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Read before the key is checked, so state must be set for any key press.
        boolean isStartByOtherApps = state.transitionParameter.isStartByOtherApps;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // isFinishing stops a second top-page launch when back is pressed again while the
            // activity is already closing.
            if (isStartByOtherApps && !isFinishing()) {
                // 他アプリから起動の場合
                TopPageParams.TopPageTransition args = new TopPageParams.TopPageTransition();
                TopPage.start(this, args);
                finish();
            }
        }
        // super still runs in every case, so the default back handling follows the top-page
        // launch.
        return super.onKeyDown(keyCode, event);
    }

    // 検査例外を宣言せずにそのまま送出する
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and has no effect at runtime, so the original Throwable is
        // thrown with its own type.
        throw (T) thrown;
    }
}
