package issue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.model.initsetting.IssueTermsModel;
import jp.belvevio.edyapp.android.view.initsetting.InitialSettingRakutenIdInput;
import jp.belvevio.edyapp.android.view.initsetting.IssueTerms;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import model.LoginInputModel;

/**
 * The terms of the initial setting (IssueTerms, which nothing in the app opens: started with its
 * own intent): the start button waits for the agree box; once agreed, it looks for the device's shared
 * member account, finds none and opens the member-ID input with the terms' step data.
 */
@RunWith(ManifestProvidersRunner.class)
public class IssueTermsJobTest {

    @Test
    public void agreedTermsOpenTheMemberIdInput() throws Exception {
        IssueTermsModel.TransitionParameter parameter = new IssueTermsModel.TransitionParameter();
        parameter.commonData = "issue-on-phone";
        parameter.requestCode = 500;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IssueTerms.class)
                .putExtra("TRANSITION_PARAMETER", parameter);
        IssueTerms terms = Robolectric.buildActivity(IssueTerms.class, intent).setup().get();

        assertFalse(terms.findViewById(R.id.isitStartBtn).isEnabled());
        ((CheckBox) terms.findViewById(R.id.isit_cb_agree)).setChecked(true);
        assertTrue(terms.findViewById(R.id.isitStartBtn).isEnabled());

        Thread.sleep(600);
        AppHost.tap(terms.findViewById(R.id.isitStartBtn));
        Intent next = AppHost.nextStarted(terms);
        assertEquals(InitialSettingRakutenIdInput.class.getName(), next.getComponent().getClassName());
        LoginInputModel.TransitionParameter handed =
                (LoginInputModel.TransitionParameter) next.getSerializableExtra("TRANSITION_PARAMETER");
        assertEquals("issue-on-phone", handed.commonData);
        assertEquals(500, handed.requestCode);
    }
}
