/*
 * Holds a point program's id, name, detail, URL and two flags, filled by JSONIC through the
 * annotated setters. The getters carry no hints, so encoding would use the default property names.
 * Both booleans stay false when their key is absent.
 */
package payment.model;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

import proguard.annotation.KeepClassMembers;

@KeepClassMembers
public final class PointInfo implements Serializable {
    
    private boolean canUpdateId;
    private String detail;
    private String id;
    private boolean isNewPoint;
    private String name;
    private String url;
    
    public PointInfo() {
    }
    
    public String getDetail() {
        return detail;
    }
    
    public String getId() {
        return id;
    }
    
    public String getName() {
        return name;
    }
    
    public String getUrl() {
        return url;
    }
    
    public boolean isCanUpdateId() {
        return canUpdateId;
    }
    
    public boolean isNewPoint() {
        return isNewPoint;
    }
    
    @JSONHint(name = "can_update_id")
    public void setCanUpdateId(boolean arg) {
        canUpdateId = arg;
    }
    
    @JSONHint(name = "point_detail")
    public void setDetail(String arg) {
        detail = arg;
    }
    
    /**
     * The id is read from the key point_is_id, not from id.
     */
    @JSONHint(name = "point_is_id")
    public void setId(String arg) {
        id = arg;
    }
    
    @JSONHint(name = "name")
    public void setName(String arg) {
        name = arg;
    }
    
    /**
     * The flag comes from new_pnt_flg. The getter isNewPoint and this setter both name the
     * property newPoint, while the field is isNewPoint.
     */
    @JSONHint(name = "new_pnt_flg")
    public void setNewPoint(boolean arg) {
        isNewPoint = arg;
    }
    
    @JSONHint(name = "url")
    public void setUrl(String arg) {
        url = arg;
    }
    
}
