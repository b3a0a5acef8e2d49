/*
 * Connects CardDesignSelect's @BindView fields to the views of its layout and later clears them.
 * The constructor looks up seven view IDs in the given source view and assigns each to its field
 * with a type check. unbind sets those same fields and the target back to null, so it works once;
 * a second call throws IllegalStateException.
 */
package jp.belvevio.edyapp.android.view.card;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.belvevio.edyapp.R;

/**
 * CardDesignSelect のViewBinding
 */
public class CardDesignSelect_ViewBinding implements Unbinder {

    /**
     * ターゲット
     */
    public CardDesignSelect target;

    /**
     * Each lookup is required: a missing ID or a view of another type makes the lookup fail,
     * naming the field in its message.
     */
    public CardDesignSelect_ViewBinding(CardDesignSelect target, View source) {
        this.target = target;
        target.textViewCardListTitle = Utils
                .findRequiredViewAsType(source, R.id.tv_cardlist_title,
                        "field 'textViewCardListTitle'", TextView.class);
        target.cameraButton = Utils
                .findRequiredViewAsType(source, R.id.btn_take_picture_card,
                        "field 'cameraButton'", Button.class);
        target.designGrid = Utils
                .findRequiredViewAsType(source, R.id.gv_card_design,
                        "field 'designGrid'", GridView.class);
        target.zeroText = Utils
                .findRequiredViewAsType(source, R.id.tv_card_no_data,
                        "field 'zeroText'", TextView.class);
        target.mTvExeDelete = Utils
                .findRequiredViewAsType(source, R.id.tv_exe_delete,
                        "field 'mTvExeDelete'", TextView.class);
        target.mToolbar = Utils
                .findRequiredViewAsType(source, R.id.toolbar_card_design_select,
                        "field 'mToolbar'", Toolbar.class);
        target.mTrashButton = Utils
                .findRequiredViewAsType(source, R.id.ib_trash_icon,
                        "field 'mTrashButton'", ImageButton.class);
    }

    @Override
    public void unbind() {
        CardDesignSelect target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target first marks this binding as used, which the null check above relies
        // on for repeated calls.
        this.target = null;

        // The same seven fields as the constructor; a new @BindView field needs adding in both
        // places.
        target.textViewCardListTitle = null;
        target.cameraButton = null;
        target.designGrid = null;
        target.zeroText = null;
        target.mTvExeDelete = null;
        target.mToolbar = null;
        target.mTrashButton = null;
    }
}
