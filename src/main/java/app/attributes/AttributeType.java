/*
 * Lists the value kinds an attribute can hold, both scalars and arrays.
 */
package app.attributes;

public enum AttributeType {
    STRING, BOOLEAN, LONG, DOUBLE, STRING_ARRAY, BOOLEAN_ARRAY, LONG_ARRAY, DOUBLE_ARRAY
}
