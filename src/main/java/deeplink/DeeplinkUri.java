package deeplink;

/**
 * The deep link a task was started with (ApplicationShareInfo.recordTaskIntent): the link's path
 * and the value of its "app" parameter (the calling application); both empty when the task was
 * not started by a link.
 */
public final class DeeplinkUri {

    /** Query parameters of the app's deep links that are kept. */
    public enum Param {
        APP("app");

        public final String key;

        Param(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    public String path;

    public String app = "";

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    /** The link the task was started with (its path), or null when it was not started by a link. */
    public String getUri() {
        return path;
    }

    /** The calling application named by the link ("" when none). */
    public String getCallerApp() {
        return app;
    }

    @Override
    public String toString() {
        return "DeeplinkUri{path=" + path + ", app=" + app + "}";
    }
}
