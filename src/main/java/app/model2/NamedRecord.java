package app.model2;

import java.io.Serializable;

public class NamedRecord implements Serializable {
    public String name;

    /**
     * Neither BaseRecord.copyFrom nor ExtendedRecord.populateFrom copies this field.
     */
    public int count;

    public String getName() {
        return this.name;
    }
}
