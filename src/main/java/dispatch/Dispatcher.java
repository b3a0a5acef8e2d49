/*
 * Routes a binding and focus flag; the result reports whether it was handled.
 */
package dispatch;

import app.report.TextLayoutBinding;

public interface Dispatcher {

    boolean dispatch(final TextLayoutBinding binding, final boolean hasFocus);
}
