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
        /** The linked point programme's code (label holds its name). */
        public String code;
        public PointGetActivePointResultBean pointResult;
    }
}
