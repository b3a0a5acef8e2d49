/*
 * Serializable holder whose payload carries a single token as a BaseRecord.
 */
package app.model;

import app.model2.BaseRecord;

import java.io.Serializable;

public final class SessionHolder implements Serializable {

    public Payload payload;

    public static final class Payload implements Serializable {

        public BaseRecord token;
    }
}
