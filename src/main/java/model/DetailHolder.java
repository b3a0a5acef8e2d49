/*
 * Serializable holder that pairs a detail record (titles, account price, a flag and a charge
 * setting) with a name and three integers for page, count and total.
 */
package model;

import java.io.Serializable;

import app.model2.BaseRecord;

import payment.model.AccountInfo;
import payment.model.ChargeSetting;

public final class DetailHolder implements Serializable {
    public DetailBody body;
    public String name;
    public int page;
    public int count;
    public int total;

    public static final class DetailBody extends BaseRecord {
        public String title;
        public String subtitle;
        public AccountInfo price;
        public boolean flag;
        public ChargeSetting info;
    }
}
