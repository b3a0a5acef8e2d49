/*
 * Holds what the client needs to start an ID login: the HTTP method, the redirect URL and the list
 * of POST parameters. JSONIC fills these from command, redirect_url and post_parameters. It builds
 * one PostParameters bean for each name and value pair in the array.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import payment.model.HttpMethod;

import java.io.Serializable;
import java.util.List;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

/**
 * auIDログイン認証開始のレスポンスデータ保持用のJavaBeans。
 */
public class PointStartAuthAuIdResultBean extends ApiResponse {

    // 通信のメソッド
    private HttpMethod command;

    // POSTパラメータ
    private List<PostParameters> postParameters;

    /**
     * Taken from redirect_url. No default is applied, so it is null when the key is missing.
     */
    private String redirectUrl;

    public HttpMethod getCommand() {
        return command;
    }

    public List<PostParameters> getPostParameters() {
        return postParameters;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    // JSON解析用setter
    @JSONHint(name = "command")
    public void setCommand(HttpMethod command) {
        // The setter takes HttpMethod, so converting the command value to that type is left to the
        // JSON parser.
        this.command = command;
    }

    @JSONHint(name = "post_parameters")
    public void setPostParameters(List<PostParameters> postParameters) {
        // Null when post_parameters is missing. The list is stored and returned as the same
        // object.
        this.postParameters = postParameters;
    }

    @JSONHint(name = "redirect_url")
    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    /**
     * POSTパラメータの保持用JavaBeans。
     */
    public static class PostParameters implements Serializable {

        // POSTパラメータの「name」
        private String name;

        // POSTパラメータの「value」
        private String value;

        /**
         * Each PostParameters holds one name and value pair from post_parameters. Either one is
         * null if its key is missing.
         */
        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        // JSON解析用setter
        @JSONHint(name = "name")
        public void setName(String name) {
            this.name = name;
        }

        @JSONHint(name = "value")
        public void setValue(String value) {
            this.value = value;
        }
    }
}
