/*
 * Composes a bitmap onto a frame drawable and returns the result as a padded BitmapDrawable.
 */
package app.balance;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import androidx.fragment.app.FragmentActivity;

public final class BalanceImageUtils {

    // Scales the frame image so the bitmap covers 90% of its width and centres the bitmap horizontally on it.
    public static BitmapDrawable addPadding(FragmentActivity context, Bitmap bitmap) {
        Resources resources = context.getResources();
        Bitmap base = ((BitmapDrawable) resources.getDrawable(2131230902))
                .getBitmap();

        // Example: a 900-pixel-wide bitmap gives 900 / 0.9 = 1000 after truncation to int. A
        // 500x200 frame then scales to a height of 200 * 1000 / 500 = 400, keeping its aspect
        // ratio.
        int croppedWidth = (int) (bitmap.getWidth() / 0.9);
        int croppedHeight = (int) ((double) (base.getHeight() * croppedWidth) / base.getWidth());

        // For that example the left offset is (1000 - 900) / 2 = 50; the bitmap is drawn at y = 0,
        // so it is not centred vertically.
        int widthPadding = (croppedWidth - bitmap.getWidth()) / 2;

        Rect rect = new Rect(0, 0, croppedWidth, croppedHeight);
        Bitmap croppedBitmap = Bitmap.createBitmap(croppedWidth, croppedHeight,
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(croppedBitmap);
        // The frame is drawn first, stretched over the full rect, so the bitmap drawn next lands
        // on top of it.
        canvas.drawBitmap(base, null, rect, null);
        canvas.drawBitmap(bitmap, widthPadding, 0.0F, null);

        return new BitmapDrawable(resources, croppedBitmap);
    }

}
