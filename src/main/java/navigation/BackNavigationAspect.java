package navigation;

import backpress.BackPressAspect;

/** The back-key advice under the name some screens call it by; see {@link BackPressAspect}. */
public final class BackNavigationAspect extends BackPressAspect {
}
