package app.json2;

/**
 * Each constructor passes its message and/or cause straight to e3.r_2.
 */
final public class JsonParseException extends e3.r_2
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
