package app.privacy;

import net.arnx.jsonic.JSONHint;

import edy.net.request.ApiResponse;

/** The service's answer of the privacy policy's revision date ("yyyy年M月d日"). */
public class PrivacyPolicyDateResponse extends ApiResponse {
    private static final long serialVersionUID = 1L;

    public String revisionDate = "";

    @JSONHint(name = "revision_date")
    public void setRevisionDate(String revisionDate) {
        this.revisionDate = revisionDate == null ? "" : revisionDate;
    }
}
