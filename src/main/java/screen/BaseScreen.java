package screen;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/**
 * Screens that are opened with one transition parameter (the "TRANSITION_PARAMETER" extra).
 */
public final class BaseScreen {

    private BaseScreen() {
    }

    /** Opens one screen with its transition parameter. */
    public static final class Launcher {
        private final Class<?> screen;

        public Launcher(Class<?> screen) {
            this.screen = screen;
        }

        public void launch(Context context, Serializable parameter) {
            Intent intent = new Intent(context, screen);
            intent.putExtra("TRANSITION_PARAMETER", parameter);
            context.startActivity(intent);
        }
    }
}
