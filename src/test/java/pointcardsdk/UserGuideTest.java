package pointcardsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import jp.co.valvilio.sdtd.pointcard.sdk.UserGuideActivity;

/**
 * The point-card SDK's user guide (opened only from inside the SDK, as its init screen starts it): on the last page
 * the button reads "close"; closing keeps the guide as seen (the key the SDK's init screen reads) and ends with OK.
 */
@RunWith(ManifestProvidersRunner.class)
public class UserGuideTest {

    @Test
    public void closingTheGuideKeepsItAsSeen() {
        Context app = RuntimeEnvironment.getApplication();
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class,
                new Intent(app, UserGuideActivity.class)).setup().get();
        Button skip = guide.findViewById(R.id.rpcsdk_skip_button);
        assertEquals(guide.getString(R.string.rpcsdk_skip), skip.getText().toString());

        ((ViewPager) guide.findViewById(R.id.rpcsdk_userguide_pager)).setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        assertEquals(guide.getString(R.string.rpcsdk_close), skip.getText().toString());
        skip.performClick();

        assertTrue(guide.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
        assertTrue(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE)
                .getBoolean(app.getPackageName() + ".rpc.user_guide_shown", false));
    }
}
