/*
 * Serializable settings holder with a mutable current NamedEntry and an Integer-to-Integer count
 * map. NamedEntry answers getName with its label field, so name2 plays no part in the name.
 */
package app.settings.store;

import app.model2.NamedRecord;

import java.io.Serializable;
import java.util.HashMap;

public final class ParameterStore implements Serializable {

    public NamedEntry current;

    public final HashMap<Integer, Integer> counts = new HashMap<>();

    public static final class NamedEntry extends NamedRecord {

        public String label;

        public String name2;

        @Override
        public final String getName() {
            return this.label;
        }

    }
}
