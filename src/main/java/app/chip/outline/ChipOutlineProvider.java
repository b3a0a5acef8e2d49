/*
 * Supplies a Chip's view outline from its ChipDrawable, so shadows and clipping follow the chip's
 * shape; when the chip has no drawable, the outline is made fully transparent instead.
 */
package app.chip.outline;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipDrawable;

public final class ChipOutlineProvider extends ViewOutlineProvider
{
    public final Chip chip;

    public ChipOutlineProvider(Chip chip)
    {
        super();
        this.chip = chip;
    }

    /**
     * The view argument is ignored; the outline always comes from the chip given to the
     * constructor.
     */
    @Override
    @TargetApi(21)
    public final void getOutline(View view, Outline outline)
    {
        ChipDrawable chipDrawable = (ChipDrawable) this.chip.getChipDrawable();
        if (chipDrawable != null)
        {
            chipDrawable.getOutline(outline);
        }
        else
        {
            // 透明にする
            outline.setAlpha(0.0F);
        }
    }
}
