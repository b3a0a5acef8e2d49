/*
 * A Serializable pairing of a PointViewInfo header with an ArrayList of PointEntry items. The
 * header holds code, label and the PointGetNextViewResultBean.
 */
package point.model;

import app.model2.NamedRecord;

import java.io.Serializable;
import java.util.ArrayList;

import jp.belvevio.edyapp.android.common.network.servers.duc.responses.PointGetNextViewResultBean;

public final class PointViewHolder implements Serializable {
    public PointViewInfo header;

    /**
     * This is declared as ArrayList, which is itself a Serializable type.
     */
    public ArrayList<PointEntry> entries;

    public static final class PointViewInfo extends NamedRecord {
        public String code;
        public String label;
        public PointGetNextViewResultBean nextView;
    }
}
