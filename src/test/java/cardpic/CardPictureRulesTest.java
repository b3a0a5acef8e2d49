/*
 * Checks the card picture screens one rule at a time, each screen built directly from an intent.
 * setUp must set both stub properties before AppHost.startServer, then reset the database helper
 * and record one card, which every test's TabCardItem points to. waitFor drives the main looper
 * until a condition holds, and tapPositive confirms the latest alert. Stored pictures are read
 * back from the app's files directory as card_*.png to check cropping and deletion.
 */
package cardpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.charge.CardUtils;
import app.database.AppDatabaseHelper;
import app.edy.errors.ApplicationShareInfo;
import cardtype.CardType;
import felica.model.CardDetails;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.view.card.CardCropImage;
import jp.belvevio.edyapp.android.view.card.CardDesignSelect;
import jp.belvevio.edyapp.android.view.card.CardDesignTypeSelect;
import jp.belvevio.edyapp.testing.AppHost;
import jp.belvevio.edyapp.testing.ManifestProvidersRunner;
import request.CardDesignRequest;
import tabcard.TabCardItem;

/**
 * The rules the card picture rests on: the user's own photo is cropped to the card's shape (650:412) and kept as a stored
 * picture the design screen then lists; stored pictures marked in the delete mode are deleted; a kind of card
 * the server offers no designs for is refused with an error and no grid.
 */
@RunWith(ManifestProvidersRunner.class)
public class CardPictureRulesTest {

    /**
     * Shared by the stub entry, recordCard and every TabCardItem, so all of them describe one
     * card.
     */
    static final String CARD_NO = "3000000000000002";
    static final String CARD_IDM = "FEDCBA9876543210";

    @Before
    public void setUp() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // A single number:IDm:flag entry.
        System.setProperty("duc.stub.cards", CARD_NO + ":" + CARD_IDM + ":false");
        // The stub lists designs under one kind only, so the other kind in
        // kindWithoutDesignsIsRefused has none.
        System.setProperty("duc.stub.cardDesigns", "rakuten:101:Crimson:BF0000");
        AppHost.startServer();
        ApplicationShareInfo.getInstance().entries.clear();
        // Drops any helper instance an earlier test left set, before recordCard stores this test's
        // card.
        AppDatabaseHelper.Companion.setInstance(null);
        AppHost.recordCard(CARD_NO, CARD_IDM);
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
        // Both properties are cleared so the next server does not start with this test's cards and
        // designs.
        System.clearProperty("duc.stub.cards");
        System.clearProperty("duc.stub.cardDesigns");
        ApplicationShareInfo.getInstance().entries.clear();
    }

    /**
     * Runs up to 400 rounds, each idling the main looper 25 ms and sleeping 25 ms. It returns
     * silently on timeout, so callers assert the condition afterwards.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
    }

    @Test
    public void ownPhotoIsCroppedToTheCardShapeAndListed() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        Intent intent = new Intent(context, CardDesignSelect.class).putExtra("TRANSITION_PARAMETER",
                new CardDesignRequest.Args(new TabCardItem(CARD_NO, "design_" + CARD_NO, true, 0), CardType.PICTURE));
        ActivityController<CardDesignSelect> controller = Robolectric.buildActivity(CardDesignSelect.class, intent).setup();
        CardDesignSelect select = controller.get();
        TextView zero = select.findViewById(R.id.tv_card_no_data);
        // There are no stored pictures yet, so the no-data view is shown in place of the grid.
        assertEquals(View.VISIBLE, zero.getVisibility());

        // the photo the chooser hands back: 400 x 300
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // A blue 400 × 300 photo, written as PNG to the cache directory so it can be handed back
        // as a file URI.
        photo.eraseColor(Color.BLUE);
        File file = new File(context.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Feeds the file back as the chooser's result. The screen must answer by starting
        // CardCropImage with it.
        select.onActivityResult(41, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent cropIntent = shadowOf(select).getNextStartedActivity();
        assertNotNull(AppHost.describe(select), cropIntent);
        assertEquals(CardCropImage.class.getName(), cropIntent.getComponent().getClassName());

        CardCropImage crop = Robolectric.buildActivity(CardCropImage.class, cropIntent).setup().get();
        // Saving before the crop view has a rectangle would have nothing to crop.
        waitFor(() -> crop.cropImageView.getCropRect() != null);
        AppHost.tap(crop.findViewById(R.id.btn_save_picture_card));
        // The crop screen finishes once the picture is written, so the file check below waits for
        // that.
        waitFor(crop::isFinishing);
        assertTrue(AppHost.describe(crop), crop.isFinishing());

        // Stored pictures are the app's private files named card_*.png. Exactly one must exist
        // after a single save.
        File[] kept = context.getFilesDir().listFiles((dir, name) -> name.startsWith("card_") && name.endsWith(".png"));
        assertEquals(1, kept.length);
        Bitmap stored = BitmapFactory.decodeFile(kept[0].getPath());
        assertEquals(400, stored.getWidth());
        // A 650:412 crop across the full 400 px width is 400 × 412 / 650 = 253 px tall after
        // integer division, which fits in the photo's 300 px.
        assertEquals(400 * 412 / 650, stored.getHeight());

        // The test relies on the screen re-listing stored pictures when it resumes, so the grid
        // now holds the new picture.
        controller.pause().resume();
        GridView grid = select.findViewById(R.id.gv_card_design);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void markedStoredPicturesAreDeleted() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        for (String name : new String[]{"card_1.png", "card_2.png"}) {
            // Two 65 × 41 pictures written under the same card_ naming the screen lists, which
            // gives the grid two items.
            Bitmap picture = Bitmap.createBitmap(65, 41, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        Intent intent = new Intent(context, CardDesignSelect.class).putExtra("TRANSITION_PARAMETER",
                new CardDesignRequest.Args(new TabCardItem(CARD_NO, "design_" + CARD_NO, true, 0), CardType.PICTURE));
        CardDesignSelect select = Robolectric.buildActivity(CardDesignSelect.class, intent).setup().get();
        GridView grid = select.findViewById(R.id.gv_card_design);
        assertEquals(2, grid.getAdapter().getCount());

        Thread.sleep(600);
        // The trash icon asks for confirmation before entering the delete mode; tapPositive
        // answers it.
        AppHost.tap(select.findViewById(R.id.ib_trash_icon));
        AppHost.idle();
        tapPositive();
        Thread.sleep(600);
        // Marks the first item. The checks below expect it to be card_1.png.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        View delete = select.findViewById(R.id.tv_exe_delete);
        // The delete action appears only once an item is marked.
        assertEquals(View.VISIBLE, delete.getVisibility());
        Thread.sleep(600);
        AppHost.tap(delete);
        AppHost.idle();
        // The second confirmation carries out the deletion.
        tapPositive();

        assertTrue(!context.getFileStreamPath("card_1.png").exists());
        assertTrue(context.getFileStreamPath("card_2.png").exists());
        // The grid must drop the deleted picture as well as the file.
        assertEquals(1, grid.getAdapter().getCount());
    }

    /**
     * Takes the most recent alert, waits out the double-tap guard, presses its positive button,
     * then idles so the button's handler runs.
     */
    private static void tapPositive() throws InterruptedException {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        Thread.sleep(600);
        AppHost.tap(dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        AppHost.idle();
    }

    @Test
    public void kindWithoutDesignsIsRefused() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        Intent intent = new Intent(context, CardDesignTypeSelect.class).putExtra("TRANSITION_PARAMETER",
                new ua.TransitionParameter(new TabCardItem(CARD_NO, "design_" + CARD_NO, true, 0)));
        CardDesignTypeSelect type = Robolectric.buildActivity(CardDesignTypeSelect.class, intent).setup().get();
        Thread.sleep(600);
        // Picks the other kind, which the stub offers no designs for.
        AppHost.tap(type.findViewById(R.id.btn_card_type_other));
        Intent next = shadowOf(type).getNextStartedActivity();
        assertNotNull(next);

        // Cleared so the wait below cannot be satisfied by a dialog from an earlier step.
        ShadowAlertDialog.reset();
        CardDesignSelect select = Robolectric.buildActivity(CardDesignSelect.class, next).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(AppHost.describe(select), dialog);
        // describe(select) must include the design load error text, which shows the dialog is that
        // error.
        assertTrue(AppHost.describe(select).contains(select.getString(R.string.error_card_design_load)));
        GridView grid = select.findViewById(R.id.gv_card_design);
        // Either no adapter was set or it is empty; both mean no grid of designs was shown.
        assertTrue(grid.getAdapter() == null || grid.getAdapter().getCount() == 0);
    }
}
