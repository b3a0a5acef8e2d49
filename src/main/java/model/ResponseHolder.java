/*
 * Serializable wrapper whose record body carries a charge setting and a completion flag.
 */
package model;

import java.io.Serializable;

import app.model2.BaseRecord;

import payment.model.ChargeSetting;

public final class ResponseHolder implements Serializable {
    public ResponseBody body;

    public static final class ResponseBody extends BaseRecord {
        public ChargeSetting info;
        public boolean done;
    }
}
