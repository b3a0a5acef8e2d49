package misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.felicanetworks.mfc.Felica;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.widget.AppWidgetService;

/** The home-screen widget reads the chip's balance on a tap and shows it digit by digit (each digit's image). */
@RunWith(ManifestProvidersRunner.class)
@Config(shadows = ShadowWidgetManagerByProvider.class)
public class BalanceWidgetTest {

    private Context context;

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        // the host starts WorkManager as the libraries' startup provider would (no manifest merge here)
        try {
            WorkManager.initialize(context, new Configuration.Builder().build());
        } catch (IllegalStateException alreadyStarted) {
            // started by an earlier test in this JVM
        }
    }

    /**
     * The phone's chip library as the reader looks for it (package and adapter service), and the Felica
     * binder for the intent the reader binds with (as chip.ChipReaderTest sets it up; AppHost.chip alone
     * answers every bind with the last binder registered).
     */
    private void chipLibraryInstalled() {
        Application app = ApplicationProvider.getApplicationContext();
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
        Intent intent = new Intent();
        intent.setClass(app, Felica.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, Felica.class), Robolectric.setupService(Felica.class).onBind(null));
    }

    @Test
    public void reloadShowsChipBalance() throws Exception {
        AppHost.chip("issued", "1234567890123456", "0123456789ABCDEF", 12345);
        chipLibraryInstalled();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int id = widgets.createWidget(AppWidgetService.class, R.layout.widget_balance);

        new AppWidgetService().onReceive(context, new Intent("jp.belvevio.edyapp.widget.AppWidgetService.ACTION_BTNRELOAD"));
        View widget = widgets.getViewFor(id);
        long end = System.currentTimeMillis() + 10000;
        while (widget.findViewById(R.id.view_digit_5).getVisibility() != View.VISIBLE
                && widget.findViewById(R.id.view_hyphen).getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            widget = widgets.getViewFor(id);
        }

        // 12345: five digit slots and the thousands comma show (the digit images are the widget's drawables)
        int[] digitViews = {R.id.view_digit_1, R.id.view_digit_2, R.id.view_digit_3, R.id.view_digit_4, R.id.view_digit_5};
        // slot 1 holds the lowest digit: 5, 4, 3, 2, 1
        int[] images = {R.drawable.widget_digit_5, R.drawable.widget_digit_4, R.drawable.widget_digit_3,
                R.drawable.widget_digit_2, R.drawable.widget_digit_1};
        for (int i = 0; i < digitViews.length; i++) {
            assertEquals(View.VISIBLE, widget.findViewById(digitViews[i]).getVisibility());
            assertEquals(images[i], shadowOf(((android.widget.ImageView) widget.findViewById(digitViews[i])).getDrawable())
                    .getCreatedFromResId());
        }
        assertEquals(View.VISIBLE, widget.findViewById(R.id.view_comma).getVisibility());
        assertTrue(widget.findViewById(R.id.frame_logo).getVisibility() != View.VISIBLE);
        assertTrue(widget.findViewById(R.id.view_hyphen).getVisibility() != View.VISIBLE);
    }
}
