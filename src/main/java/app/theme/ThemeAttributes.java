/*
 * Reads three theme attributes and the display density from a context once, at construction, into
 * immutable fields.
 */
package app.theme;

import com.google.android.material.resources.MaterialAttributes;

import android.content.Context;
import android.util.TypedValue;

public final class ThemeAttributes {
    public final boolean enabled;
    public final int primaryValue;
    public final int secondaryValue;
    public final float density;

    public ThemeAttributes(Context context) {
        // Attributes the theme does not define resolve to null, so enabled falls back to false and
        // both values fall back to 0.
        TypedValue enabledAttr = MaterialAttributes.resolve(context, 2130968887);
        // 18 is TypedValue.TYPE_INT_BOOLEAN
        this.enabled = enabledAttr != null && enabledAttr.type == 18 && enabledAttr.data != 0;
        TypedValue primaryAttr = MaterialAttributes.resolve(context, 2130968886);
        this.primaryValue = primaryAttr != null ? primaryAttr.data : 0;
        TypedValue secondaryAttr = MaterialAttributes.resolve(context, 2130968782);
        this.secondaryValue = secondaryAttr != null ? secondaryAttr.data : 0;
        this.density = context.getResources().getDisplayMetrics().density;
    }
}
