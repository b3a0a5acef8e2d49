package jp.belvevio.edyapp.android.common.validation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The inputs a screen's button waits for (a sub-form, an agreement check box). Each input reports its
 * result through {@link #applyResult}; the state listeners hear "enable" once every input in
 * {@link #inputs} has last reported valid, "disable" otherwise.
 */
public class InputValidatorGroup {
    public final List<Object> inputs = new ArrayList<>();
    private final Set<Object> valid = new HashSet<>();
    private final List<ButtonStateCallback> listeners = new ArrayList<>();

    public void addStateListener(ButtonStateCallback listener) {
        listeners.add(listener);
    }

    public void applyResult(Object input, boolean isValid) {
        if (isValid) {
            valid.add(input);
        } else {
            valid.remove(input);
        }
        boolean all = valid.containsAll(inputs);
        for (ButtonStateCallback listener : listeners) {
            if (all) {
                listener.onEnable();
            } else {
                listener.onDisable();
            }
        }
    }
}
