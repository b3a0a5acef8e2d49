/*
 * Holds three message strings decoded from message_1 to message_3. Each is stored and returned
 * unchanged, so any key the response omits reads back as null.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

public class MemberServiceModifyResultBean extends ApiResponse {

    /**
     * Uses the same message keys as MemberServiceRegistResultBean, which also carries an auth
     * token.
     */
    private String message1;

    private String message2;

    /**
     * No getter here substitutes an empty string, so callers showing these messages must handle
     * null.
     */
    private String message3;

    /**
     * @return message1 通知メッセージ(パターン1)
     */
    public String getMessage1() {
        return message1;
    }

    /**
     * @return message2 注意書き(パターン2)
     */
    public String getMessage2() {
        return message2;
    }

    /**
     * @return message3 注意書き(パターン3)
     */
    public String getMessage3() {
        return message3;
    }

    /**
     * @param value 通知メッセージ(パターン1)
     */
    @JSONHint(name = "message_1")
    public void setMessage1(String value) {
        this.message1 = value;
    }

    /**
     * @param value 注意書き(パターン2)
     */
    @JSONHint(name = "message_2")
    public void setMessage2(String value) {
        this.message2 = value;
    }

    /**
     * @param value 注意書き(パターン3)
     */
    @JSONHint(name = "message_3")
    public void setMessage3(String value) {
        this.message3 = value;
    }

}
