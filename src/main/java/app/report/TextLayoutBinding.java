/*
 * View binding for a layout whose root is a LinearLayout holding a required TextView. bind looks
 * up the child by resource ID and packs root, container and title into one holder.
 */
package app.report;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.protobuf.n0_2;

public final class TextLayoutBinding {
    public final Object container;

    public final Object rootView;

    public final Object titleView;

    public TextLayoutBinding(Object rootView, Object container, Object titleView) {
        this.rootView = rootView;
        this.container = container;
        this.titleView = titleView;
    }

    public static TextLayoutBinding bind(View rootView) {
        // The cast requires the root to be a LinearLayout; any other view type throws
        // ClassCastException.
        LinearLayout container = (LinearLayout) rootView;

        int id = 2131297224;
        TextView titleView = (TextView) n0_2.b(rootView, id);
        // A missing child is reported using the resource name resolved from the ID, rather than
        // being returned as null.
        if (titleView == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The root serves as both rootView and container.
        return new TextLayoutBinding(
                container,
                container,
                titleView
        );
    }
}
