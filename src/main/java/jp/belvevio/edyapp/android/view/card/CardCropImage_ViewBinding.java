/*
 * Connects CardCropImage's three annotated view fields to views in an inflated layout and later
 * disconnects them. The constructor finds each view by id and assigns it to the target. unbind
 * clears those fields and may be called only once.
 */
package jp.belvevio.edyapp.android.view.card;

import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.theartofdev.edmodo.cropper.CropImageView;

import jp.belvevio.edyapp.R;

public class CardCropImage_ViewBinding implements Unbinder {
    public CardCropImage target;
    
    public CardCropImage_ViewBinding(CardCropImage target, View source) {
        this.target = target;
        
        // findRequiredViewAsType throws if the id is missing or the view has another type. The
        // quoted field name appears in that error message.
        target.cropImageView = Utils.findRequiredViewAsType(source, R.id.civ_card_createdesign, "field 'cropImageView'", CropImageView.class);
        target.cropButton = Utils.findRequiredViewAsType(source, R.id.btn_save_picture_card, "field 'cropButton'", Button.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_cropimage, "field 'mToolbar'", Toolbar.class);
    }
    
    @Override
    public void unbind() {
        CardCropImage target = this.target;
        if (target == null) {
            // A second unbind fails here, because the first call set target to null.
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared before its fields, so this binding no longer refers to the
        // activity.
        this.target = null;
        
        target.cropImageView = null;
        target.cropButton = null;
        target.mToolbar = null;
    }
}
