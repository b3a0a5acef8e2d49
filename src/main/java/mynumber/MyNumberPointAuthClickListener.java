package mynumber;

import android.view.View;

import app.analytics.params.Analytics;
import app.aspect.DoubleTapAspect;
import app.charge.FelicaControllerFactory;
import app.charge.ViewHelpers;
import app.util.ClientFactory;
import jp.belvevio.edyapp.android.view.mynumberpoint.LocalGovernmentMyNumberPointMenu;

/**
 * The start button of the local-government point programme menu for an Edy card: the card is
 * read over NFC, and MyNumberPointActionListener signs its number and opens the programme's page
 * (the osaifu button does the same with the phone's chip).
 */
public final class MyNumberPointAuthClickListener implements View.OnClickListener {
    private final LocalGovernmentMyNumberPointMenu menu;

    public MyNumberPointAuthClickListener(LocalGovernmentMyNumberPointMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        // A second tap within the interval is ignored, as on the other screens.
        if (!ViewHelpers.hasElapsed(DoubleTapAspect.lastClickTime)) {
            return;
        }
        DoubleTapAspect.lastClickTime = System.currentTimeMillis();
        Analytics.track("[Android_app]maina:jichitai", "mainapoint_jichitai_card");
        FelicaControllerFactory.createController(menu,
                new LocalGovernmentMyNumberPointMenu.MyNumberPointActionListener(),
                ClientFactory.StorageMode.EXTERNAL);
    }
}
