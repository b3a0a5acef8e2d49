package json

/** Malformed JSON met by app.json2.JsonCodec (written for the project). */
class JsonFormatException(message: String?, cause: Throwable?) : RuntimeException(message, cause)
