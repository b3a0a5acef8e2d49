package app.weaving;

/**
 * An aspect's instance could not be created (its constructor threw); asking for the instance then fails with this,
 * carrying the aspect's class name and the original cause. Written for the project (the first commit only imports
 * it, from app.crashlytics.aspect.CrashlyticsAspect).
 */
public class InitializationException extends RuntimeException {

    private final String aspectName;

    public InitializationException(String aspectName, Throwable cause) {
        super("Exception while initializing " + aspectName + ": " + cause, cause);
        this.aspectName = aspectName;
    }

    /** @return the class name of the aspect that could not be created */
    public String getAspectName() {
        return aspectName;
    }
}
