package idverifymodel;

import java.io.Serializable;

/**
 * State of the identity verification screen (IdVerify): the parameters it was opened with, kept
 * across recreation.
 */
public class IdVerifyModel implements Serializable {

    public IdVerifyParams params;

    /** How the verification screen was asked to behave. */
    public static class IdVerifyParams implements Serializable {
        /** The user may leave the verification without finishing it. */
        public boolean skippable;
        /** The verification flow starts on arrival, without a further tap. */
        public boolean autoStart;
    }
}
