package annotations

/** The JSON member name of a field for app.json2.JsonCodec (written for the project). */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class JsonName(val value: String)
