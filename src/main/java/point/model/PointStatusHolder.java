package point.model;

import app.model2.BaseRecord;
import app.model2.NamedRecord;

import jp.belvevio.edyapp.android.common.network.servers.duc.responses.PointGetActivePointResultBean;

/**
 * Status code plus nested info, whose pointResult stays null until assigned.
 */
public final class PointStatusHolder extends NamedRecord {
    public String statusCode;
    public PointStatusInfo info;

    public static final class PointStatusInfo extends BaseRecord {
        /** The card's Edy number (label holds the card's IDm). */
        public String code;
        /** Request code under which the point cancel screen is started (0: no result is awaited). */
        public int requestCode;
        public PointGetActivePointResultBean pointResult;
    }
}
