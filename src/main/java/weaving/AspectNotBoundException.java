package weaving;

import org.aspectj.lang.NoAspectBoundException;

/**
 * Thrown when an aspect's single instance is asked for but could not be made; carries the
 * aspect's name and the error its construction threw.
 */
public class AspectNotBoundException extends NoAspectBoundException {
    public AspectNotBoundException(String aspectName, Throwable cause) {
        super(aspectName, cause);
    }
}
