package app.dialog3;

import androidx.fragment.app.p_2;

/**
 * One callback per dialog stage; each implementation picks its own progress values and messages.
 */
public interface DialogStep {

    public abstract void showNotice(final p_2 activity);

    public abstract void showCaution(final p_2 activity);

    public abstract void showError(final p_2 activity);

    public abstract void showInfo(final p_2 activity);
}
