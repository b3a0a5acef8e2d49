/*
 * A Serializable point entry: a description together with its time form field.
 */
package point.model;

import app.form.model.FormField;

import java.io.Serializable;

public final class PointEntry implements Serializable {
    public String description;
    public FormField time;
}
