/*
 * Holds a membership flag, a start date-time string and two notice messages decoded from a
 * response. No getter supplies a default: absent strings come back null, and an absent is_member
 * leaves false.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

public class MemberServiceConditionResultBean extends ApiResponse {
    /**
     * The setter is setMember and the getter isMember, so the bean property is member, while the
     * JSON key comes from the is_member hint.
     */
    private boolean isMember;

    /**
     * Kept as a raw string; no parsing or format check happens here.
     */
    private String startDateTime;

    private String noticeMessage1;

    private String noticeMessage2;

    public String getNoticeMessage1() {
        return noticeMessage1;
    }

    public String getNoticeMessage2() {
        return noticeMessage2;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public boolean isMember() {
        return isMember;
    }

    /**
     * @param value 会員かどうか true:会員⇒会員登録済みの方　false:会員ではない⇒会員登録していない方
     */
    @JSONHint(name = "is_member")
    public void setMember(boolean value) {
        this.isMember = value;
    }

    /**
     * @param value 注意書き1
     */
    @JSONHint(name = "notice_message_1")
    public void setNoticeMessage1(String value) {
        this.noticeMessage1 = value;
    }

    /**
     * @param value 注意書き2
     */
    @JSONHint(name = "notice_message_2")
    public void setNoticeMessage2(String value) {
        this.noticeMessage2 = value;
    }

    /**
     * @param value サービス開始日時
     */
    @JSONHint(name = "start_date_time")
    public void setStartDateTime(String value) {
        this.startDateTime = value;
    }

}
