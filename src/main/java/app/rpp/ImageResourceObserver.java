/*
 * Switches an ImageView between two drawables according to a Boolean that LiveData emits.
 */
package app.rpp;

import android.widget.ImageView;

import androidx.lifecycle.Observer;

public final class ImageResourceObserver implements Observer {
    public final ImageView imageView;

    public ImageResourceObserver(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public final void onChanged(Object flag) {
        // The value must be a non-null Boolean: a null fails when unboxed, and another type fails
        // at the cast.
        boolean displayIntro = (Boolean) flag;
        ImageView imageView = this.imageView;
        if (displayIntro) {
            imageView.setImageResource(2131231177);
        } else {
            imageView.setImageResource(2131231176);
        }
    }
}
