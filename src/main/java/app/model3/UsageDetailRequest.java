/*
 * A deprecated serializable record with two public mutable string fields, label and code, both
 * null until a caller assigns them.
 */
package app.model3;

import usage.DetailLevel;
import usage.ServiceType;

import java.io.Serializable;

@Deprecated
public final class UsageDetailRequest implements Serializable {
    public String label;
    public String code;

    public UsageDetailRequest() {
        DetailLevel detailLevel = DetailLevel.NO_DETAIL;
        ServiceType serviceType = ServiceType.BUSINESS;
    }
}
