/*
 * Holds the parsed card-information response: the device type, converted from a string, and the
 * list of Edy entries, stored as given. Setters are matched to JSON keys by their JSONHint names.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import java.io.Serializable;
import java.util.List;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;
import jp.belvevio.edyapp.android.device.model.DeviceType;

import net.arnx.jsonic.JSONHint;

public class CardGetCardInfoResultBean extends ApiResponse {
    /**
     * One Edy entry. The JSON key is_mobile fills isOsaifuketai, and the getter for it is
     * getIsOsaifuketai.
     */
    public static class DucEdyInfo implements Serializable {
        private String edyNo;
        private String idm;
        private boolean isOsaifuketai;

        public String getEdyNo() {
            return edyNo;
        }

        public String getIdm() {
            return idm;
        }

        public boolean getIsOsaifuketai() {
            return isOsaifuketai;
        }

        @JSONHint(name = "edy_no")
        public void setEdyNo(String edyNo) {
            this.edyNo = edyNo;
        }

        @JSONHint(name = "idm")
        public void setIdm(String idm) {
            this.idm = idm;
        }

        @JSONHint(name = "is_mobile")
        public void setIsOsaifuketai(boolean isOsaifuketai) {
            this.isOsaifuketai = isOsaifuketai;
        }
    }

    private DeviceType deviceType;

    /**
     * Stays null if edy_list is absent from the response.
     */
    private java.util.List<DucEdyInfo> edyInfoList;

    public DeviceType getDeviceType() {
        return this.deviceType;
    }

    public List<DucEdyInfo> getEdyInfoList() {
        return edyInfoList;
    }

    @JSONHint(name = "device_type")
    public void setDeviceType(String deviceType) {
        this.deviceType = DeviceType.fromValue(deviceType);
    }

    /**
     * Keeps the given list as is, in server order and with no keying, unlike the maps in the
     * detail response.
     */
    @JSONHint(name = "edy_list")
    public void setEdyInfoList(List<DucEdyInfo> edyInfoList) {
        this.edyInfoList = edyInfoList;
    }
}
