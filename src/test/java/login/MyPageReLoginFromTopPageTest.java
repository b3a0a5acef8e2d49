package login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.click.topmenu.PageDialogButtonListener;
import app.click.topmenu.TopPageViewModel;
import chargeweb.TopPageSignIn;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import topmenu.TopPageRun;

/**
 * My Page login again from the top page (the login button of its sign-in error dialog): the member signs in
 * (MYPAGE_LOGIN), TopPageLoginCallback hands the ID token to the My Page check, and on success the top page
 * opens afresh and this one closes.
 */
@RunWith(ManifestProvidersRunner.class)
public class MyPageReLoginFromTopPageTest extends TopPageSignIn {

    @Override
    protected String chargeMethod() {
        return "2";
    }

    @Test
    public void loginButtonOfTheErrorDialogSignsInAndReopensTheTopPage() throws Exception {
        TopPage page = TopPageRun.open();
        Thread.sleep(600);
        new PageDialogButtonListener().onButtonClick(page, null, DialogInterface.BUTTON_POSITIVE);
        Intent next = signInAndNext(page);

        assertNotNull(AppHost.describe(page), next);
        assertEquals(TopPage.class.getName(), next.getComponent().getClassName());
        assertTrue(page.isFinishing());
        assertEquals(TopPageViewModel.UserAuthOperation.NONE, page.viewModel.getUserAuthOperation().getValue());
    }
}
