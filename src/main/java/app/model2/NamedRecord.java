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

    /** count holds the request code that the screen opened with this record returns its result under. */
    public int getRequestCode() {
        return this.count;
    }

    public void setRequestCode(int requestCode) {
        this.count = requestCode;
    }
}
