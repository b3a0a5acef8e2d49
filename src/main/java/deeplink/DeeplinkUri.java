package deeplink;

/**
 * The deep link a task was started with (ApplicationShareInfo.recordTaskIntent): the path of the
 * VIEW intent's data and its "app" query parameter (the calling app). Both stay null for a task
 * started without a deep link.
 */
public class DeeplinkUri {

    /** Query parameters of the app's deep links. */
    public enum Param {
        APP("app");

        public final String key;

        Param(String key) {
            this.key = key;
        }
    }

    public String path;
    public String app;

    @Override
    public String toString() {
        return "DeeplinkUri{path=" + path + ", app=" + app + "}";
    }
}
