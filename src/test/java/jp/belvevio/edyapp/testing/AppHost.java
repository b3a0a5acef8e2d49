package jp.belvevio.edyapp.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.felicanetworks.mfc.ChipStore;
import com.felicanetworks.mfc.FSC;
import com.felicanetworks.mfc.Felica;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import jp.belvevio.edyapp.android.view.top.TopPage;
import toppage.TopPageParams;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import server.duc.DucServer;
import server.duc.DucState;

/**
 * The app's host for the tests and the start command: the chip stand-in's contents, its services bound as the
 * app binds them, the server replacement on this machine, and the run of activities the app starts.
 */
public final class AppHost {

    private static DucServer server;

    private AppHost() {
    }

    /** The phone's chip: "none", "issued" (card number, IDm and balance given) or "unissued". */
    public static void chip(String mode, String edyNo, String idm, long balance) {
        System.setProperty("felica.chip", mode);
        System.setProperty("felica.chip.state", "ready");
        System.setProperty("felica.chip.idm", idm == null ? "" : idm);
        System.setProperty("felica.chip.edyNo", edyNo == null ? "" : edyNo);
        System.setProperty("felica.chip.balance", Long.toString(balance));
        ChipStore.reload();
        Application app = RuntimeEnvironment.getApplication();
        if (!"none".equals(mode)) {
            // a phone with the chip has the chip library's package with its adapter service installed
            PackageInfo mfc = new PackageInfo();
            mfc.packageName = "com.felicanetworks.mfc";
            mfc.applicationInfo = new ApplicationInfo();
            mfc.applicationInfo.packageName = mfc.packageName;
            shadowOf(app.getPackageManager()).installPackage(mfc);
            ServiceInfo adapter = new ServiceInfo();
            adapter.packageName = mfc.packageName;
            adapter.name = "com.felicanetworks.mfc.FelicaAdapter";
            adapter.applicationInfo = mfc.applicationInfo;
            shadowOf(app.getPackageManager()).addOrUpdateService(adapter);
        }
        // each service's binder for the intent the app binds it with
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setClass(app, Felica.class),
                new ComponentName(app, Felica.class), Robolectric.setupService(Felica.class).onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setClass(app, FSC.class),
                new ComponentName(app, FSC.class), Robolectric.setupService(FSC.class).onBind(null));
    }

    /** The server replacement on 127.0.0.1 (the port the app's request URLs name), from the duc.stub.* settings. */
    public static DucState startServer() throws IOException {
        stopServer();
        server = DucServer.start(DucServer.DEFAULT_PORT, DucState.fromSystemProperties());
        return server.state();
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Runs the intent's activity and each activity it starts in turn, until none is started any more. */
    public static Activity settle(Intent intent) {
        Activity current = null;
        for (int hop = 0; hop < 12 && intent != null; hop++) {
            Class<? extends Activity> cls = activityClass(intent);
            if (cls == null) {
                break;
            }
            current = Robolectric.buildActivity(cls, intent).setup().get();
            idle();
            intent = shadowOf(current).getNextStartedActivity();
        }
        return current;
    }

    /** Records the card on the phone as the app does once it has read it (its token in the app's database). */
    public static void recordCard(String edyNo, String idm) {
        felica.model.CardDetails card = new felica.model.CardDetails();
        card.edyNo = edyNo;
        card.issuerId = idm;
        app.charge.CardUtils.saveCardToken(RuntimeEnvironment.getApplication(), card, true);
    }

    /** The top page as Start opens it on the chip the test set, after its chip read; nothing started yet. */
    public static TopPage topPage() {
        Activity activity = settle(TopPage.createIntent(RuntimeEnvironment.getApplication(), new TopPageParams.Builder(), false));
        if (!(activity instanceof TopPage)) {
            throw new AssertionError(describe(activity));
        }
        TopPage page = (TopPage) activity;
        long end = System.currentTimeMillis() + 10000;
        while (page.isReadingChip() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        idle();
        shadowOf(page).clearNextStartedActivities();
        return page;
    }

    /**
     * Taps the view as a user can: only a view that is shown (on a window, it and its parents visible) and enabled
     * (performClick alone runs a disabled button's listener too).
     */
    public static void tap(View view) {
        if (view == null || !view.isShown() || !view.isEnabled()) {
            String name = view == null || view.getId() == View.NO_ID ? String.valueOf(view)
                    : view.getResources().getResourceEntryName(view.getId());
            throw new AssertionError("a user can't tap " + name + (view == null ? "" : view.isShown() ? ": disabled" : ": not shown"));
        }
        view.performClick();
    }

    /** Lets the main looper run for ten seconds of app time (delayed posts included). */
    public static void idle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        if (intent.getComponent() == null) {
            return null;
        }
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Waits (real time: network, chip and sign-in threads) for the screen the activity starts next; fails, with what
     * the activity shows, when none starts within fifteen seconds.
     */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent intent = startedWithin(activity, 15000);
        if (intent == null) {
            throw new AssertionError("nothing started\n" + describe(activity));
        }
        return intent;
    }

    /** The screen the activity starts within the given real time, or null when none starts. */
    public static Intent startedWithin(Activity activity, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Activity class, the dialogs it shows and the visible texts. */
    public static String describe(Activity activity) {
        if (activity == null) {
            return "no activity";
        }
        StringBuilder out = new StringBuilder("activity: ").append(activity.getClass().getName()).append('\n');
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                Dialog d = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
                if (d != null && d.getWindow() != null) {
                    out.append("dialog: ").append(f.getClass().getName()).append(' ')
                            .append(texts(d.getWindow().getDecorView())).append('\n');
                }
            }
        }
        return out.append("texts: ").append(texts(activity.getWindow().getDecorView())).toString();
    }

    /** The texts of the visible text views under the view. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
