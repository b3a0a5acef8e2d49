package app.weaving;

import weaving.AspectNotBoundException;

/** Thrown when an aspect's single instance is asked for but its construction had failed. */
public class InitializationException extends AspectNotBoundException {
    public InitializationException(String aspectName, Throwable cause) {
        super(aspectName, cause);
    }
}
