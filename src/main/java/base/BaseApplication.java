package base;

import android.app.Application;

/**
 * Base of the app's {@link Application}: {@code EdyApplication} extends it and does its start-up
 * work in its own {@code onCreate}.
 */
public class BaseApplication extends Application {
}
