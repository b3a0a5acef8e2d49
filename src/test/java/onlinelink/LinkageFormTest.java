package onlinelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import jp.belvevio.edyapp.android.common.fragment.RppEdyLinkageRakutenIdPasswordInputFragment;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;

/**
 * The online link's member ID and password form (a fragment no first-commit screen hosts: hosted
 * here as a screen hosts it): the check its host asks for refuses an empty password and tells the
 * host's listener; once both are typed it passes; the "show password" box unmasks the password.
 */
@RunWith(ManifestProvidersRunner.class)
public class LinkageFormTest {

    static final List<Boolean> RESULTS = new ArrayList<>();

    static final class Host implements RppEdyLinkageRakutenIdPasswordInputFragment.LinkageResultListener {
        @Override
        public void onLinkageResult(FragmentActivity activity, boolean isSuccess, boolean isCanceled) {
            RESULTS.add(isSuccess);
        }
    }

    @Test
    public void theFormPassesOnceIdAndPasswordAreTyped() {
        RESULTS.clear();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RppEdyLinkageRakutenIdPasswordInputFragment form = new RppEdyLinkageRakutenIdPasswordInputFragment();
        form.listener = new Host();
        host.getSupportFragmentManager().beginTransaction().add(form, "form").commitNow();

        form.idField.setText("edy.member");
        assertFalse(form.validate(true));
        assertEquals(Boolean.FALSE, RESULTS.get(RESULTS.size() - 1));

        form.passwordField.setText("pass1234");
        assertTrue(form.validate(true));
        assertEquals(Boolean.TRUE, RESULTS.get(RESULTS.size() - 1));

        form.showPasswordBox.setChecked(true);
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                form.passwordField.getInputType() & InputType.TYPE_MASK_VARIATION);
    }
}
