/*
 * Shows a picture chosen elsewhere in a crop view locked to a 650:412 rectangle, lets the user
 * rotate and crop it, then writes the crop as a PNG to app-private storage and finishes with
 * RESULT_OK. The picture's URI and starting rotation come from cropParams, which is built from the
 * launching intent on first creation and carried across recreation through the saved-state bundle.
 * Loading and cropping both run asynchronously and report back through the two listeners. Any load
 * or save failure shows a dialog whose only button closes the screen.
 */
package jp.belvevio.edyapp.android.view.card;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import base.BaseActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.theartofdev.edmodo.cropper.CropImageView;

import params.DialogParams;
import java.lang.ref.WeakReference;

import jp.belvevio.edyapp.R;

import app.dialog2.SerializableDialogButtonClickListener;

import model.CropImageParameter;

import dialog.DialogUtil;

public class CardCropImage extends BaseActivity {

    /**
     * Holds imageInfo.uri, used to load the picture, and imageInfo.rotation, applied once loading
     * completes.
     */
    public CropImageParameter cropParams;

    @BindView(R.id.civ_card_createdesign)
    public CropImageView cropImageView;

    @BindView(R.id.btn_save_picture_card)
    public Button cropButton;

    @BindView(R.id.toolbar_cropimage)
    public Toolbar mToolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_crop_image);
        ButterKnife.bind(this);
        Intent intent = getIntent();

        // A null bundle means a fresh launch. Otherwise the parameters come back under the same
        // key that onSaveInstanceState writes, so the two key strings must stay equal.
        if (savedInstanceState == null) {
            CropImageParameter.TransitionParameter sentParams = (CropImageParameter.TransitionParameter) intent.getSerializableExtra("TRANSITION_PARAMETER");
            cropParams = new CropImageParameter(sentParams);
        } else {
            cropParams = (CropImageParameter) savedInstanceState.getSerializable("SAVE_INSTANCE_CROP_IMAGE");
        }

        // Set Image
        Uri uri = Uri.parse(cropParams.imageInfo.uri);
        uri.toString();
        // Loading is asynchronous, so the starting rotation is applied later in
        // CropCompletionListener rather than here.
        cropImageView.setImageUriAsync(uri);
        // Rectangle
        cropImageView.mCropOverlayView.setAspectRatioX(650);
        cropImageView.mCropOverlayView.setAspectRatioY(412);
        cropImageView.setFixedAspectRatio(true);
        cropImageView.setFixedAspectRatio(true);
        cropImageView.setGuidelines(CropImageView.Guidelines.ON_TOUCH);
        cropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);
        cropImageView.setScaleType(CropImageView.ScaleType.FIT_CENTER);

        cropImageView.setAutoZoomEnabled(true);

        // Both listeners reach the activity only through a WeakReference and do nothing once it
        // has been cleared.
        cropImageView.setOnSetImageUriCompleteListener(new CropCompletionListener(this));
        // The crop result is kept by WeakCropListener (a stored picture the design screen lists).
        cropImageView.setOnCropImageCompleteListener(new WeakCropListener(this));

        // Toolbar
        setUpToolbar(mToolbar);

        // Each tap adds another 90 degrees, so four taps bring the picture back to its first
        // orientation.
        mToolbar.findViewById(R.id.ib_cropimage_rotate).setOnClickListener(v -> cropImageView.rotateImage(90));

        // Only starts the crop. The result arrives later in WeakCropListener.onCropImageComplete,
        // which saves it and closes the screen.
        cropButton.setOnClickListener(v -> cropImageView.getCroppedImageAsync());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 値を保持する。
        outState.putSerializable("SAVE_INSTANCE_CROP_IMAGE", cropParams);
    }

    public class CropCompletionListener implements CropImageView.OnSetImageUriCompleteListener {
        public final WeakReference<CardCropImage> owner;

        public CropCompletionListener(CardCropImage owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
            CardCropImage activity = owner.get();
            if (activity == null) {
                return;
            }
            // After a load error no rotation is applied. The dialog's close button ends the
            // screen.
            if (error != null) {
                activity.showErrorDialog(activity.getString(R.string.error_read_image));
                return;
            }
            // Turns the photo upright by the rotation the design screen read from its EXIF data.
            view.rotateImage(activity.cropParams.imageInfo.rotation);
        }
    }

    public static class WeakCropListener implements CropImageView.OnCropImageCompleteListener {

        public final WeakReference<CardCropImage> owner;

        public WeakCropListener(CardCropImage owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
            CardCropImage activity = owner.get();
            if (activity == null) {
                return;
            }
            // Kept as a stored picture (card_<time>.png), which the design screen lists when it resumes.
            String name = "card_" + System.currentTimeMillis() + ".png";
            // The failed-crop check sits inside the try block, so the file has already been
            // created when it throws. The catch block then deletes it, and try-with-resources
            // closes the stream on both paths.
            try (java.io.FileOutputStream out = activity.openFileOutput(name, MODE_PRIVATE)) {
                if (!result.isSuccessful()) {
                    throw new java.io.IOException(result.getError());
                }
                // PNG is lossless, so the compressed file keeps the full cropped bitmap.
                result.getBitmap().compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            } catch (java.io.IOException e) {
                activity.deleteFile(name);
                activity.showErrorDialog(activity.getString(R.string.error_read_image));
                return;
            }
            // No data intent is attached, so the caller gets only the result code and must find
            // the picture in private storage.
            activity.setResult(RESULT_OK);
            activity.finish();
        }
    }

    /**
     * The dialog cannot be cancelled, and its only button finishes the activity, so every error
     * shown here ends the crop screen.
     */
    public final void showErrorDialog(String errMsg) {
        DialogParams param = new DialogParams();
        param.message = errMsg;
        param.positiveLabel = getString(R.string.btn_close);
        param.positiveListener = new DismissErrorListener();
        param.cancelable = false;
        DialogUtil.showDialog(this, param);
    }

    /**
     * The listener is static and keeps no state. It acts on whichever activity is passed in when
     * the button is clicked.
     */
    public static class DismissErrorListener implements SerializableDialogButtonClickListener {
        @Override
        public void onButtonClick(FragmentActivity activity, DialogInterface dialog, int which) {
            activity.finish();
        }
    }

}
