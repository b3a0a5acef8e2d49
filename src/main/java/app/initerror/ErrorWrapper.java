package app.initerror;

import java.io.Serializable;

/** What InitialSettingError.launch hands the screen: the type of failure to explain. */
public class ErrorWrapper implements Serializable {

    private static final long serialVersionUID = 1L;

    public final ErrorType errorType;

    public ErrorWrapper(ErrorType errorType) {
        this.errorType = errorType;
    }
}
