package image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A drawable showing one bitmap scaled to its bounds; the bitmap is kept in {@link #state} so
 * the screen that shows it can save the picture shown.
 */
public class BitmapImageDrawable extends Drawable {

    /** What the drawable shows. */
    public static final class State {
        public final Bitmap bitmap;

        State(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    public final State state;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public BitmapImageDrawable(Bitmap bitmap) {
        this.state = new State(bitmap);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.drawBitmap(state.bitmap, null, bounds, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return state.bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return state.bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return state.bitmap.hasAlpha() ? PixelFormat.TRANSLUCENT : PixelFormat.OPAQUE;
    }
}
