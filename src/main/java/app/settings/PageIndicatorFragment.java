/*
 * Draws a row of page dots, one per page, with the dot at activeIndex marked. onCreate reads both
 * counts from the arguments and onCreateView finds the container. onResume then calls
 * updateIndicator, which needs that container and an attached activity. updateIndicator rebuilds
 * the row when its child count differs from pageCount; otherwise it only swaps each dot's image.
 */
package app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

public class PageIndicatorFragment extends Fragment {
    public ViewGroup indicatorContainer;
    public int activeIndex;
    public int pageCount;

    public final void updateIndicator() {
        // Rebuild path: children are inflated with a null parent, so each gets default layout
        // params when added. For example, pageCount 3 with activeIndex 1 inflates normal, active,
        // normal.
        if (this.indicatorContainer.getChildCount() != this.pageCount) {
            this.indicatorContainer.removeAllViews();
            LayoutInflater inflater = getActivity().getLayoutInflater();
            for (int i = 0; i < this.pageCount; i++) {
                if (i == this.activeIndex) {
                    this.indicatorContainer.addView(inflater.inflate(2131493065, null));
                } else {
                    this.indicatorContainer.addView(inflater.inflate(2131493064, null));
                }
            }
            return;
        }
        // Reuse path casts each child to ImageView. An activeIndex outside 0 to pageCount-1 leaves
        // every dot showing the normal image.
        for (int j = 0; j < this.pageCount; j++) {
            ImageView dot = (ImageView) this.indicatorContainer.getChildAt(j);
            if (j == this.activeIndex) {
                dot.setImageResource(2131231060);
            } else {
                dot.setImageResource(2131231059);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing keys default to 0, which draws no dots.
        this.pageCount = getArguments().getInt("max", 0);
        this.activeIndex = getArguments().getInt("active", 0);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131493016, container, false);
        this.indicatorContainer = (ViewGroup) view.findViewById(2131296599);
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        updateIndicator();
    }
}
