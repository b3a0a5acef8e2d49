package app.colors;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;

public final class ColorStateListUtils {

  /**
   * State set used to look up the color shown for a view that is enabled and pressed.
   */
  public static final int[] STATE_ENABLED_PRESSED =
      new int[] {android.R.attr.state_enabled, android.R.attr.state_pressed};

  /**
   * A non-null list is always returned unchanged. A null list becomes a single transparent color,
   * so callers never receive null.
   */
  public static ColorStateList withFallbackColor(ColorStateList colors) {
    if (colors != null) {
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1
          && Color.alpha(colors.getDefaultColor()) == 0) {
        // The result of this lookup is not used.
        Color.alpha(colors.getColorForState(STATE_ENABLED_PRESSED, 0));
      }
      return colors;
    } else {
      return ColorStateList.valueOf(Color.TRANSPARENT);
    }
  }

  /**
   * Returns whether the state set contains the enabled state together with a focused, pressed or
   * hovered state.
   */
  public static boolean hasEnabledAndActiveState(int[] stateSet) {
    boolean enabled = false;
    boolean active = false;
    for (int state : stateSet) {
      if (state == android.R.attr.state_enabled) {
        enabled = true;
      } else if (state == android.R.attr.state_focused
          || state == android.R.attr.state_pressed
          || state == android.R.attr.state_hovered) {
        active = true;
      }
    }
    // Both kinds of state must be present, in any order. An empty array gives false, and a null
    // array throws.
    return enabled && active;
  }
}
