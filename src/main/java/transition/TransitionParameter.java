package transition;

import java.io.Serializable;

/** Launch parameters of a screen that is started for a result: the request code it is started under. */
public class TransitionParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    public int requestCode;
}
