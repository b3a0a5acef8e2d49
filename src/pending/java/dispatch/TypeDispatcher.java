/*
 * Sends a binding to one of two handlers by the type of the event in its titleView, returning true
 * once a handler has been called and false for any other type.
 */
package dispatch;

import app.report.Event2;
import app.report.TextLayoutBinding;

public final class TypeDispatcher implements Dispatcher {

    public final JavaHandler javaHandler;
    public final NativeHandler nativeHandler;

    public TypeDispatcher(final JavaHandler javaHandler, final NativeHandler nativeHandler) {
        this.javaHandler = javaHandler;
        this.nativeHandler = nativeHandler;
    }

    @Override
    public final boolean dispatch(final TextLayoutBinding binding, final boolean hasFocus) {
        // titleView must be an Event2, or the cast throws ClassCastException; a null type throws
        // NullPointerException in the switch.
        switch (((Event2) binding.titleView).getType()) {
            case JAVA:
                javaHandler.dispatch(binding, hasFocus);
                return true;
            case NATIVE:
                nativeHandler.dispatch(binding, hasFocus);
                return true;
            default:
                return false;
        }
    }
}
