/*
 * Moves a tutorial forward one page per click, and on the last page records completion and leaves
 * the tutorial by its type. onClick drops clicks that come too soon after the last one, using a
 * click time shared through DoubleTapAspect. It then hands the click to handleClick, and any
 * Throwable is reported instead of thrown.
 */
package app.tutorial;

import app.aspect.DoubleTapAspect;
import app.autocharge3.SdkInitializer;
import app.charge.AppPrefs;
import app.charge.ViewHelpers;
import app.migration.MyPageExplainHelper;
import app.crash.ErrorReporter;
import app.state.TutorialState;
import toppage.TopPageParams;

import android.content.Context;
import android.view.View;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.android.view.tutorial.Tutorial;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

public final class TutorialClickListener implements View.OnClickListener {

    public static final Invocation.InvocationTarget clickSignature;

    public final Tutorial tutorial;

    static {
        SignatureFactory factory = new SignatureFactory(TutorialClickListener.class, "Tutorial.java");
        clickSignature = factory.createMethodExecution(factory.createMethodSignature("1", "onClick",
                "jp.belvevio.edyapp.android.view.tutorial.Tutorial$1", "android.view.View", "view", "void"));
    }

    public TutorialClickListener(Tutorial tutorial) {
        this.tutorial = tutorial;
    }

    public static final void handleClick(TutorialClickListener listener) {
        Tutorial tutorial = listener.tutorial;
        TutorialState.TutorialType tutorialType = tutorial.state.type;

        // With three layouts the last index is 2. From index 0 the next screen opens at index 1,
        // and only index 2 counts as the last page.
        int topLayout = tutorialType.getLayouts().length;
        // 現在見ているページ
        int currentIndex = tutorial.state.index;
        boolean isLastPage = currentIndex == topLayout - 1;

        if (!isLastPage) {
            // 最後のページではない時
            TutorialState.TutorialParameter param = new TutorialState.TutorialParameter(tutorialType);
            param.index = currentIndex + 1;

            // 次のパラメータをセットし、その次のページに進む
            Tutorial.start(tutorial, param);
            // Each page is its own activity, so the current one is finished after the next one is
            // started.
            tutorial.finish();
            tutorial.overridePendingTransition(R.anim.tutorial_start_next_anim, R.anim.tutorial_finish_anim);
            return;
        }

        Context ctx = tutorial.getApplicationContext();
        final boolean isOsaifuTutorial = tutorialType == TutorialState.TutorialType.OSAIFU;
        AppPrefs prefs = AppPrefs.getInstance(ctx);

        // チュートリアルの実施済みフラグ
        if (isOsaifuTutorial) {
            // Only OSAIFU sets the osaifu flag. NFC, ADD_CARD and any other type all set the card
            // flag.
            AppPrefs.PrefKey.IS_FINISHED_OSAIFU_TUTORIAL.getManipulator().set(Boolean.TRUE, prefs);
        } else {
            AppPrefs.PrefKey.IS_FINISHED_CARD_TUTORIAL.getManipulator().set(Boolean.TRUE, prefs);
        }


        switch (tutorialType) {
            case NFC:
                // If the my-page explanation is shown, its dismiss listener takes over. Otherwise
                // the NFC guide opens and this activity is not finished here.
                if (MyPageExplainHelper.showMyPageExplainIfNeeded(tutorial, new Tutorial.DismissListener(tutorial))) {
                    return;
                }
                tutorial.viewModel.showNfcGuide(tutorial);
                break;
            case OSAIFU:
                TopPage.startTopPage(tutorial, new TopPageParams.TopPageTransition(), false);
                tutorial.finish();
                break;
            case ADD_CARD:
                tutorial.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onClick(View view) {
        // The join point is created before the try, so a failure here is not reported by the catch
        // below.
        SdkInitializer.initialize(SignatureFactory.createJoinPoint(clickSignature, this, this, view));
        try {
            // The stamp is updated only for a click that is accepted.
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                handleClick(this);
            } else {
                final long now = System.currentTimeMillis();
                // If the clock has moved backwards, the stamp is reset to 500 ms before now, so it
                // is never later than the current time.
                if (now < DoubleTapAspect.lastClickTime) {
                    DoubleTapAspect.lastClickTime = now - 500L;
                }
            }
        } catch (Throwable t) {
            ErrorReporter.getInstance().report(t);
        }
    }
}
