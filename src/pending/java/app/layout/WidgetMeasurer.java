/*
 * Wraps one f_2 and one reusable MeasureState. measure loads that state from an e_2's P, l(), i()
 * and the given wrapSize, passes it to b on a ConstraintLayout.c_2, then copies the results back
 * onto the e_2. layoutWidget applies a width and height to an f_2 while its Y and Z are zeroed,
 * then calls G on the wrapped f_2. collectMatchConstraints rebuilds matchWidgets from the elements
 * of m0 that have MATCH_CONSTRAINT on either axis.
 */
package app.layout;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;

import v.e_2;
import v.f_2;

public final class WidgetMeasurer {

    public final f_2 layout;

    public WidgetMeasurer(final f_2 layout) {
        this.layout = layout;
    }

    /**
     * Cleared and refilled by each collectMatchConstraints call.
     */
    public final ArrayList<e_2> matchWidgets = new ArrayList<e_2>();

    public final MeasureState measureState = new MeasureState();


    public interface MeasureListener {

    }

    /**
     * One instance is shared by every measure call, so each call overwrites its inputs and calls
     * must not overlap. The listener's b leaves results in the measured fields, needsBaseline and
     * measured.
     */
    public static final class MeasureState {

        public e_2.b_2 horizontalBehavior;

        public e_2.b_2 verticalBehavior;

        public int width;

        public int height;

        public int measuredWidth;

        public int measuredHeight;

        public int measuredBaseline;

        public boolean measured;

        public int wrapSize;

        public boolean needsBaseline;
    }

    /**
     * Returns the measured flag the listener left in the state. wrapSize is visible to the
     * listener only during the call and is reset to 0 afterward.
     */
    public final boolean measure(final MeasureListener measure, final e_2 constraintWidget, final int wrapSize) {

        final e_2.b_2[] behaviors = constraintWidget.P;
        final MeasureState state = this.measureState;
        state.horizontalBehavior = behaviors[0];
        state.verticalBehavior = behaviors[1];

        state.width = constraintWidget.l();
        state.height = constraintWidget.i();
        state.measured = false;
        state.wrapSize = wrapSize;

        final e_2.b_2 matchConstraint = e_2.b_2.MATCH_CONSTRAINT;
        final boolean horizontalMatch = state.horizontalBehavior == matchConstraint;
        final boolean verticalMatch = state.verticalBehavior == matchConstraint;
        final boolean horizontalUseRatio = horizontalMatch && constraintWidget.T > 0.0f;
        final boolean verticalUseRatio = verticalMatch && constraintWidget.T > 0.0f;

        final int[] matchDefaults = constraintWidget.o;
        // An axis is passed on as FIXED rather than MATCH_CONSTRAINT only when T is positive and
        // that axis's entry in o is 4. The array P itself is left as it was.
        if (horizontalUseRatio && matchDefaults[0] == 4) {
            state.horizontalBehavior = e_2.b_2.FIXED;
        }
        if (verticalUseRatio && matchDefaults[1] == 4) {
            state.verticalBehavior = e_2.b_2.FIXED;
        }

        ((ConstraintLayout.c_2) measure).b(constraintWidget, state);
        constraintWidget.D(state.measuredWidth);
        constraintWidget.A(state.measuredHeight);
        constraintWidget.z = state.needsBaseline;
        constraintWidget.X = state.measuredBaseline;
        constraintWidget.z = state.measuredBaseline > 0;
        state.wrapSize = 0;
        return state.measured;
    }

    /**
     * Saves Y and Z, zeroes them while D and A receive the new width and height, then restores
     * them with negatives clamped to 0. For example, -5 becomes 0 and 12 stays 12. G is then
     * called on the wrapped layout, not on the argument.
     */
    public final void layoutWidget(final f_2 constraintWidgetContainer, final int width, final int height) {

        final f_2 container = constraintWidgetContainer;
        final int minWidth = container.Y;
        final int minHeight = container.Z;

        container.Y = 0;
        container.Z = 0;

        container.D(width);
        container.A(height);

        if (minWidth < 0) {
            container.Y = 0;
        } else {
            container.Y = minWidth;
        }

        if (minHeight < 0) {
            container.Z = 0;
        } else {
            container.Z = minHeight;
        }

        this.layout.G();
    }

    public final void collectMatchConstraints(final f_2 constraintWidgetContainer) {
        final ArrayList<e_2> widgets = this.matchWidgets;
        // Clears first so that widgets from an earlier call do not linger.
        widgets.clear();

        final int size = constraintWidgetContainer.m0.size();

        for (int i = 0; i < size; i++) {
            final e_2 widget = constraintWidgetContainer.m0.get(i);

            final e_2.b_2[] array = widget.P;
            final e_2.b_2 horizontalDimensionBehaviour = array[0];
            final e_2.b_2 matchConstraint = e_2.b_2.MATCH_CONSTRAINT;
            if (horizontalDimensionBehaviour == matchConstraint || array[1] == matchConstraint) {
                widgets.add(widget);
            }
        }

        // Set after the scan, whether or not any widget was added.
        constraintWidgetContainer.o0.b = true;
    }
}
