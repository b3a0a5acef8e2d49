package point.model;

import app.model2.NamedRecord;

import payment.model.PointInfo;

import java.io.Serializable;

import jp.belvevio.edyapp.android.common.network.servers.duc.responses.PointGetPointListResultBean;

/**
 * A Serializable bundle of a PointListInfo header, the PointGetPointListResultBean list result and
 * an extra PointInfo.
 */
public final class PointListHolder implements Serializable {
    public PointListInfo header;
    public PointGetPointListResultBean pointList;
    public PointInfo extra;

    public static final class PointListInfo extends NamedRecord {
        public String code;
        public String label;
        /**
         * This field starts as an empty string rather than null.
         */
        public String note = "";
    }
}
