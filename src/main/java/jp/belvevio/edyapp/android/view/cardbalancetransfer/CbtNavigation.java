/*
 * Step indicator shared by the balance transfer screens. The constructor inflates four markers
 * into this layout, and setStatus highlights exactly one of them by setting the level of its
 * background drawable.
 */
package jp.belvevio.edyapp.android.view.cardbalancetransfer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.belvevio.edyapp.R;

public class CbtNavigation extends RelativeLayout {

    /**
     * Steps of the flow in order; each value corresponds to one marker in setStatus.
     */
    public enum Step {
        STEP1,
        STEP2,
        STEP3,
        COMPLETE;
    }

    public CbtNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot set to true, the markers are added directly to this layout, so
        // findViewById in setStatus can find them.
        inflater.inflate(R.layout.view_cbt_navigation, this, true);
    }

    public void setStatus(Step step) {

        TextView navigation1 = (TextView) findViewById(R.id.NavigationStep1);
        TextView navigation2 = (TextView) findViewById(R.id.NavigationStep2);
        TextView navigation3 = (TextView) findViewById(R.id.NavigationStep3);
        TextView navigationEnd = (TextView) findViewById(R.id.NavigationEnd);

        // The chosen marker's background gets level 1 and the other three get level 0. For
        // example, STEP2 sets the levels 0, 1, 0, 0. Setting all four each time clears any earlier
        // highlight.
        switch (step) {

            case STEP1:
                navigation1.getBackground().setLevel(1);
                navigation2.getBackground().setLevel(0);
                navigation3.getBackground().setLevel(0);
                navigationEnd.getBackground().setLevel(0);
                break;

            case STEP2:
                navigation1.getBackground().setLevel(0);
                navigation2.getBackground().setLevel(1);
                navigation3.getBackground().setLevel(0);
                navigationEnd.getBackground().setLevel(0);
                break;

            case STEP3:
                navigation1.getBackground().setLevel(0);
                navigation2.getBackground().setLevel(0);
                navigation3.getBackground().setLevel(1);
                navigationEnd.getBackground().setLevel(0);
                break;
            case COMPLETE:
                navigation1.getBackground().setLevel(0);
                navigation2.getBackground().setLevel(0);
                navigation3.getBackground().setLevel(0);
                navigationEnd.getBackground().setLevel(1);
                break;
            default:
                break;
        }
    }
}
