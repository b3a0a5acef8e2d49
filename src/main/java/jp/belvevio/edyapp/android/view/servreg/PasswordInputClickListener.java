/*
 * Handles the confirm tap on the service-registration password screen by showing a blocking
 * progress dialog and starting member authentication through a headless MemberLoaderFragment.
 * authenticate reads the password from the fragment on screen and the card's accountId and
 * memberNo from the screen's model, then writes them into the loader's arguments with an
 * AuthCallback. If a loader is already attached under its class-name tag, its arguments are
 * updated in place and loadAuth is called directly. Otherwise a new loader is added in a fragment
 * transaction. onClick runs this only when the shared DoubleTapAspect stamp allows it, and reports
 * any Throwable.
 */
package jp.belvevio.edyapp.android.view.servreg;

import app.aspect.DoubleTapAspect;
import app.charge.ErrorHandler;
import app.charge.ViewHelpers;
import app.dialog.ProgressDialogFragment;
import params.ConfirmDialogParams;
import app.crash.ErrorReporter;
import app.autocharge3.SdkInitializer;
import model.PasswordInputModel;
import edy.member.loader.MemberLoaderFragment;

import reflect.signature.Invocation;
import reflect.signature.SignatureFactory;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.fragment.ServiceRegistrationPasswordInputFragment;

public final class PasswordInputClickListener implements View.OnClickListener {
    public static final Invocation.InvocationTarget clickJoinPoint;
    public final UserInformationPasswordInput screen;

    static {
        SignatureFactory factory = new SignatureFactory(PasswordInputClickListener.class, "UserInformationPasswordInput.java");
        clickJoinPoint = factory.createMethodExecution(factory.parseMethod("1", "onClick", "jp.belvevio.edyapp.android.view.servreg.UserInformationPasswordInput$1", "android.view.View", "v", "void"));
    }

    public PasswordInputClickListener(UserInformationPasswordInput screen) {
        this.screen = screen;
    }

    /**
     * Nothing in this method dismisses the progress dialog it shows; the method returns once the
     * load has been started or the loader has been queued for adding.
     */
    public static final void authenticate(PasswordInputClickListener listener) {
        ConfirmDialogParams params = new ConfirmDialogParams();
        ErrorHandler.setBlockingProgress(params, listener.screen.getApplicationContext());
        UserInformationPasswordInput screen = listener.screen;
        ProgressDialogFragment.show(screen, params);
        FragmentManager manager = screen.getSupportFragmentManager();
        // The password fragment is found by its layout id, so it has to be present in this
        // activity's layout.
        ServiceRegistrationPasswordInputFragment passwordFragment = (ServiceRegistrationPasswordInputFragment) manager.findFragmentById(R.id.service_registration_password_inputfragment);
        PasswordInputModel.PasswordInputData cardInfo = screen.model.data;
        // Stays empty when reading the field throws a RuntimeException, for example when the
        // fragment lookup returned null, and the empty string is then sent as the password.
        String password = "";
        try {
            password = passwordFragment.passwordField.getText().toString();
        } catch (RuntimeException e) {
        }
        // The transaction is opened for both branches below; in the reuse branch nothing is added
        // to it before the commit.
        FragmentTransaction transaction = manager.beginTransaction();
        int loaderId = MemberLoaderFragment.LOADER_ID;
        Fragment fragmentArgs = manager.findFragmentByTag(MemberLoaderFragment.class.getName());
        if (fragmentArgs != null && fragmentArgs instanceof MemberLoaderFragment) {
            Bundle arguments = fragmentArgs.getArguments();
            // Both internal status flags on an existing loader are set to false before the new
            // authentication starts.
            arguments.putBoolean("INTERNAL_KEY_AUTH_MEDIUM_SUCCESS", false);
            arguments.putBoolean("INTERNAL_KEY_LAST_COMMUNICATE_SUCCESS", false);
        }
        String idm = cardInfo.accountId;
        String edyNo = cardInfo.memberNo;
        UserInformationPasswordInput.AuthCallback authCallback = new UserInformationPasswordInput.AuthCallback();
        String tagMember = MemberLoaderFragment.class.getName();
        Fragment showFragment = manager.findFragmentByTag(tagMember);
        // A loader found by the class-name tag is reused: its existing Bundle is changed in place,
        // and loadAuth starts the work with that fragment's own loader manager and tag.
        if (showFragment != null && (showFragment instanceof MemberLoaderFragment)) {
            MemberLoaderFragment loader = (MemberLoaderFragment) showFragment;
            Bundle args = loader.getArguments();
            args.putSerializable("ARGUMENT_KEY_LOAD_LISTENER", authCallback);
            args.putString("ARGUMENT_KEY_CARD_IDM", idm);
            args.putString("ARGUMENT_KEY_EDY_NO", edyNo);
            args.putString("ARGUMENT_KEY_PASSWORD", password);
            loader.loadAuth(showFragment.getLoaderManager(), showFragment.getTag());
        } else {
            // A new loader is added without a container view, under the class-name tag, so the
            // next tap finds it at the tag lookup above.
            MemberLoaderFragment loader = new MemberLoaderFragment();
            Bundle args = new Bundle();
            args.putSerializable("ARGUMENT_KEY_LOAD_LISTENER", authCallback);
            args.putString("ARGUMENT_KEY_CARD_IDM", idm);
            args.putString("ARGUMENT_KEY_EDY_NO", edyNo);
            args.putString("ARGUMENT_KEY_PASSWORD", password);
            loader.setArguments(args);
            transaction.add(loader, tagMember);
        }
        // commitAllowingStateLoss commits even after the activity state has been saved; in that
        // case the added loader can be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public final void onClick(View v) {
        SdkInitializer.initialize(SignatureFactory.createInvocationWithArg(clickJoinPoint, this, this, v));
        try {
            // Ignore rapid repeated clicks; reset the stamp if the clock went backwards.
            if (ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
                DoubleTapAspect.lastClickTime = System.currentTimeMillis();
                authenticate(this);
            } else {
                long currentTime = System.currentTimeMillis();
                if (currentTime < DoubleTapAspect.lastClickTime) {
                    // For example, a stamp of 10,000 with a clock now reading 4,000 becomes 3,500,
                    // so the stamp no longer lies in the future.
                    DoubleTapAspect.lastClickTime = currentTime - 500;
                }
            }
        } catch (Throwable th) {
            // Exceptions from authenticate, including a null argument Bundle on a reused loader,
            // end here and are reported.
            ErrorReporter.getInstance().report(th);
        }
    }
}
