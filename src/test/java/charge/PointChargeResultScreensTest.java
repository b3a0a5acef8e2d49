/*
 * Builds three of the point charge's end screens with no intent extras and checks where their
 * buttons lead, along with the marked span in the beginner's complete text. Before each tap,
 * ClickTimer.lastClickTime is reset to zero so the app's repeated-tap guard does not swallow the
 * tap. Each destination is read from Robolectric's record of the next started activity rather than
 * from a launched screen.
 */
package charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.widget.TextView;

import click.ClickTimer;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.charge.HiddenEdyNoError;
import jp.belvevio.edyapp.android.view.charge.PointChargeCardGiftError;
import jp.belvevio.edyapp.android.view.charge.PointChargeCompleteForBeginner;
import jp.belvevio.edyapp.android.view.top.TopPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import jp.belvevio.edyapp.testing.AppHost;

/**
 * The point charge's result and refusal screens: the beginner's complete screen marks the charged points and returns to the top
 * page; a card that takes no point charge leads back to the top; a hidden Edy number leads to the member page.
 */
@RunWith(ManifestProvidersRunner.class)
public class PointChargeResultScreensTest {

    @Test
    public void beginnerCompleteMarksPointsAndReturnsToTop() {
        PointChargeCompleteForBeginner screen =
                Robolectric.buildActivity(PointChargeCompleteForBeginner.class).setup().get();
        Spanned text = (Spanned) ((TextView) screen.findViewById(R.id.pt_cmp_bgnr_tv)).getText();
        // Exactly one TextAppearanceSpan may exist, and it must mark the red part of the text.
        TextAppearanceSpan[] red = text.getSpans(0, text.length(), TextAppearanceSpan.class);
        assertEquals(1, red.length);
        // The span must start right after the text before the red part and cover exactly the red
        // text; e.g. a prefix 10 characters long means the span starts at 10.
        int start = screen.getString(R.string.pcrg_cmp_txt_02_red_bef).length();
        assertEquals(start, text.getSpanStart(red[0]));
        assertEquals(screen.getString(R.string.pcrg_cmp_txt_02_red_sec),
                text.subSequence(start, text.getSpanEnd(red[0])).toString());

        // Zero makes the last click look long past, so this tap is not taken as a repeat.
        ClickTimer.lastClickTime = 0L;
        AppHost.tap(screen.findViewById(R.id.pt_cmp_bgnr_btn_top));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(TopPage.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void cardGiftErrorReturnsToTop() {
        PointChargeCardGiftError screen = Robolectric.buildActivity(PointChargeCardGiftError.class).setup().get();
        ClickTimer.lastClickTime = 0L;
        AppHost.tap(screen.findViewById(R.id.button_close));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(TopPage.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void hiddenEdyNoOpensMemberPage() {
        HiddenEdyNoError screen = Robolectric.buildActivity(HiddenEdyNoError.class).setup().get();
        ClickTimer.lastClickTime = 0L;
        AppHost.tap(screen.findViewById(R.id.goto_mypage_btn));
        Intent next = shadowOf(screen).getNextStartedActivity();
        // The member page opens as an ACTION_VIEW intent whose data string equals the mypage_url
        // resource.
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(screen.getString(R.string.mypage_url), next.getDataString());

        // Back does more than close this screen: it starts the top page and the screen finishes.
        screen.onBackPressed();
        next = shadowOf(screen).getNextStartedActivity();
        assertEquals(TopPage.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
