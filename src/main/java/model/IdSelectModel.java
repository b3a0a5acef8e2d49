package model;

import java.io.Serializable;

/** State of the point charge's member select (PointChargeRakutenIdSelect), saved under "SAVED_KEY_MODEL". */
public class IdSelectModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public Parameter parameter;

    /** What opens the select ("TRANSITION_PARAMETER"): the login's parameters, handed on field by field. */
    public static class Parameter extends IdInputModel.Parameter {
        private static final long serialVersionUID = 1L;
    }
}
