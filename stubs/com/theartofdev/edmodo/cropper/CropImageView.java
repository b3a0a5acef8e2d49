/*
 * Stand-in for com.theartofdev.edmodo.cropper.CropImageView (android-image-cropper 2.8.0, which no
 * served Maven repository holds), with only the members the card crop screen uses. It shows the
 * picture loaded from a Uri (in the background), keeps it turned by rotateImage, places the crop
 * window as the largest centred rectangle of the fixed aspect ratio (or the whole picture without
 * one), and crops that rectangle with android.graphics in the background, handing the result to
 * the OnCropImageCompleteListener. No touch dragging of the window.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CropImageView extends FrameLayout {

    public enum Guidelines { OFF, ON_TOUCH, ON }

    public enum CropShape { RECTANGLE, OVAL }

    public enum ScaleType { FIT_CENTER, CENTER, CENTER_CROP, CENTER_INSIDE }

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /** A crop: the picture cut out, the rectangle of the (turned) picture it came from, or the error. */
    public static class CropResult {
        private final Uri originalUri;
        private final Bitmap bitmap;
        private final Rect cropRect;
        private final int rotation;
        private final Exception error;

        CropResult(Uri originalUri, Bitmap bitmap, Rect cropRect, int rotation, Exception error) {
            this.originalUri = originalUri;
            this.bitmap = bitmap;
            this.cropRect = cropRect;
            this.rotation = rotation;
            this.error = error;
        }

        public boolean isSuccessful() {
            return error == null;
        }

        public Uri getOriginalUri() {
            return originalUri;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Rect getCropRect() {
            return cropRect;
        }

        public int getRotation() {
            return rotation;
        }

        public Exception getError() {
            return error;
        }
    }

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    /** The crop frame (its aspect ratio). */
    public final CropOverlayView mCropOverlayView = new CropOverlayView();

    private final ImageView imageView;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Bitmap original;
    private Uri imageUri;
    private int rotation;
    private boolean fixedAspectRatio;
    /**
     * Stored only: nothing here zooms, while the library zooms in on the picture as the crop
     * window gets small.
     */
    private boolean autoZoomEnabled = true;
    /**
     * Stored but never drawn: there is no drawn crop window here, while the library paints the
     * window with its guidelines and its oval or rectangle shape on its overlay.
     */
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private CropShape cropShape = CropShape.RECTANGLE;
    private OnSetImageUriCompleteListener onSetImageUriComplete;
    private OnCropImageCompleteListener onCropImageComplete;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Loads the picture of the Uri in the background; the listener hears when it is shown (or failed). */
    public void setImageUriAsync(final Uri uri) {
        imageUri = uri;
        final Context context = getContext();
        WORKER.execute(() -> {
            Bitmap loaded = null;
            Exception error = null;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                // Decoded at full size and not turned by the picture's EXIF orientation, unlike
                // the library, which samples large pictures down and turns them by their EXIF
                // data.
                loaded = BitmapFactory.decodeStream(in);
                if (loaded == null) {
                    error = new IllegalStateException("Failed to decode image: " + uri);
                }
            } catch (Exception e) {
                error = e;
            }
            final Bitmap bitmap = loaded;
            final Exception failure = error;
            main.post(() -> {
                if (bitmap != null) {
                    original = bitmap;
                    rotation = 0;
                    imageView.setImageBitmap(bitmap);
                }
                if (onSetImageUriComplete != null) {
                    onSetImageUriComplete.onSetImageUriComplete(this, uri, failure);
                }
            });
        });
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
    }

    public void setCropShape(CropShape cropShape) {
        this.cropShape = cropShape;
    }

    public void setScaleType(ScaleType scaleType) {
        switch (scaleType) {
            case CENTER:
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                break;
            case CENTER_CROP:
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
            case CENTER_INSIDE:
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                break;
            default:
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    public void setAutoZoomEnabled(boolean autoZoomEnabled) {
        this.autoZoomEnabled = autoZoomEnabled;
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        this.onSetImageUriComplete = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        this.onCropImageComplete = listener;
    }

    /** Turns the picture by the degrees given (clockwise, in steps of 90). */
    public void rotateImage(int degrees) {
        if (original == null) {
            return;
        }
        rotation = ((rotation + degrees) % 360 + 360) % 360;
        imageView.setImageBitmap(turned());
    }

    /** The crop window in the turned picture: the largest centred rectangle of the aspect ratio. */
    public Rect getCropRect() {
        if (original == null) {
            return null;
        }
        boolean sideways = rotation == 90 || rotation == 270;
        int width = sideways ? original.getHeight() : original.getWidth();
        int height = sideways ? original.getWidth() : original.getHeight();
        if (!fixedAspectRatio) {
            return new Rect(0, 0, width, height);
        }
        int ax = mCropOverlayView.aspectRatioX;
        int ay = mCropOverlayView.aspectRatioY;
        // The window fills the turned picture along one side, unlike the library, which starts the
        // window inset from the picture's edges by a padding ratio.
        int cropWidth = width;
        int cropHeight = (int) ((long) width * ay / ax);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) ((long) height * ax / ay);
        }
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;
        return new Rect(left, top, left + cropWidth, top + cropHeight);
    }

    /** Crops the window in the background; the OnCropImageCompleteListener gets the result. */
    public void getCroppedImageAsync() {
        final Bitmap source = original;
        final Rect rect = getCropRect();
        final int turn = rotation;
        final Uri uri = imageUri;
        WORKER.execute(() -> {
            Bitmap cropped = null;
            Exception error = null;
            try {
                // With no picture, the listener gets a failed result here; the library starts no
                // crop at all when it has no picture.
                if (source == null) {
                    throw new IllegalStateException("No image set");
                }
                Bitmap turnedSource = turn == 0 ? source : rotate(source, turn);
                cropped = Bitmap.createBitmap(turnedSource, rect.left, rect.top, rect.width(), rect.height());
            } catch (Exception e) {
                error = e;
            }
            final CropResult result = new CropResult(uri, cropped, rect, turn, error);
            main.post(() -> {
                if (onCropImageComplete != null) {
                    onCropImageComplete.onCropImageComplete(this, result);
                }
            });
        });
    }

    private Bitmap turned() {
        return rotation == 0 ? original : rotate(original, rotation);
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
