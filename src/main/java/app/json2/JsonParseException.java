/*
 * Subclass of Gson's JsonParseException whose three constructors pass the message, the cause, or
 * both straight to the superclass.
 */
package app.json2;

final public class JsonParseException extends com.google.gson.JsonParseException
{
    //region constructors
    public JsonParseException(String msg) {
        super(msg);
    }

    public JsonParseException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public JsonParseException(Throwable cause) {
        super(cause);
    }
    //endregion
}
