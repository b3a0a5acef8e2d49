/*
 * JSON response bean holding a status code, a message and a list of link entries. Each entry has
 * from, to, title, URL, an Android flag and a pipe-separated target string. The JSONHint setters
 * map JSON keys onto the private fields, and the keep annotations stop the shrinker from removing
 * the members that this binding needs. isAndroidTheTarget decides whether an entry applies to
 * Android by checking whether the app's target name is in the target list, not by reading the
 * deprecated isAndroid flag.
 */
package response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import net.arnx.jsonic.JSONHint;

import proguard.annotation.KeepClassMembers;

import edy.net.request.ApiResponse;

/**
 * レスポンスBean
 */
@KeepClassMembers
public final class LinkListResponse extends ApiResponse {

    /**
     * リンク情報クラス
     */
    @KeepClassMembers
    public static final class LinkInfo implements Serializable {

        public String getFrom() {
            return from;
        }

        public String getTitle() {
            return title;
        }

        public String getTo() {
            return to;
        }

        public String getUrl() {
            return url;
        }

        @Deprecated
        public boolean isAndroid() {
            return isAndroid;
        }

        public boolean isAndroidTheTarget() {
            return isTarget(TARGET_ANDROID_EDY_APP);
        }

        @JSONHint(name = "isAndroid")
        public void setAndroid(boolean android) {
            isAndroid = android;
        }

        @JSONHint(name = "from")
        public void setFrom(String from) {
            this.from = from;
        }

        @JSONHint(name = "target")
        public void setTarget(String target) {
            this.target = target;
        }

        @JSONHint(name = "title")
        public void setTitle(String title) {
            this.title = title;
        }

        @JSONHint(name = "to")
        public void setTo(String to) {
            this.to = to;
        }

        @JSONHint(name = "url")
        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * true なら対象、false なら非対象
         */
        private boolean isTarget(String targetType) {
            // With no target, no target type applies.
            if (target == null) {
                return false;
            }
            // Splits on a literal pipe and requires an exact element match. For example,
            // "ios|androidedyapp" gives [ios, androidedyapp] and matches, while "androidedyapp2"
            // does not.
            return new ArrayList<>(Arrays
                    .asList(target.split("\\|"))).contains(targetType);
        }

        /**
         * Android版本アプリを表すターゲット名
         */
        private final String TARGET_ANDROID_EDY_APP = "androidedyapp";

        private String from;
        /** ページタイトル */
        private String title;
        private String to;
        /** URL */
        private String url;
        /** Android の場合 true */
        private boolean isAndroid;
        /** ターゲット（"|" 区切り） */
        private String target;
    }

    public String getCode() {
        // The numeric code is returned as text, so 200 becomes "200", and a code that was never
        // set reads as "0".
        return String.valueOf(code);
    }

    public ArrayList<LinkInfo> getDataList() {
        // Returns the stored list itself, which stays null if setDataList is never called.
        return dataList;
    }

    public String getMessage() {
        return message;
    }

    @JSONHint(name = "code")
    public void setCode(int code) {
        this.code = code;
    }

    @JSONHint(name = "data")
    public void setDataList(ArrayList<LinkInfo> dataList) {
        this.dataList = dataList;
    }

    @JSONHint(name = "message")
    public void setMessage(String message) {
        this.message = message;
    }

    /** ステータスコード */
    private int code;
    /** リンク情報リスト */
    private ArrayList<LinkInfo> dataList;
    /** メッセージ */
    private String message;
}
