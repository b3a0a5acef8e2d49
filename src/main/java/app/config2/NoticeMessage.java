/*
 * Serializable notice model filled from a JSON string. load decodes it with JSONIC in strict mode,
 * and the JSONHint-named setters map the title, message, link and linkButtonText fields. The link
 * getters turn null into an empty string, while title and message are returned as stored.
 * isShowDialog gates display on the title and message being present.
 */
package app.config2;

import java.io.Serializable;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONHint;

import proguard.annotation.KeepClassMembers;

/**
 * お知らせの詳細Model
 * <p>
 * Json形式で渡されてくる値を格納する
 */
@KeepClassMembers
public final class NoticeMessage implements Serializable {

    /**
     * お知らせタイトル
     */
    private String title;

    /**
     * お知らせ内容
     */
    private String message;

    /**
     * 遷移先リンク
     */
    private String link;

    /**
     * 遷移先button表示文字
     */
    private String linkButtonText;

    public String getTitle() {
        return this.title;
    }

    @JSONHint(name = "title")
    public void setTitle(final String title) {
        this.title = title;
    }

    public String getMessage() {
        return this.message;
    }

    @JSONHint(name = "message")
    public void setMessage(final String message) {
        this.message = message;
    }

    public String getLink() {
        // A missing link comes back as "", so callers need no null check for it.
        return checkNullString(this.link);
    }

    @JSONHint(name = "link")
    public void setLink(final String link) {
        this.link = link;
    }

    public String getLinkButtonText() {
        return checkNullString(this.linkButtonText);
    }

    @JSONHint(name = "linkButtonText")
    public void setLinkButtonText(final String linkButtonText) {
        this.linkButtonText = linkButtonText;
    }

    /**
     * タイトルとお知らせ内容の両方があれば表示する判断を行う
     */
    public boolean isShowDialog() {
        // An empty string counts as present; only a null title or message hides the dialog.
        return this.title != null && this.message != null;
    }

    /**
     * 文字列の項目でnullの場合は空文字に変換する
     *
     * @param str string
     */
    private String checkNullString(final String str) {
        return str == null ? "" : str;
    }

    /**
     * Jsonから変換
     *
     * @param json json
     */
    public static NoticeMessage load(final String json) {
        // Null input returns null without building a decoder.
        if (json == null) {
            return null;
        }
        final JSON jsonNoticeMessage = new JSON(JSON.Mode.STRICT);
        NoticeMessage noticeMessage = null;

        try {
            // Any decode exception is swallowed, so malformed JSON also returns null and callers
            // must null-check the result.
            noticeMessage = jsonNoticeMessage.decode(json, NoticeMessage.class);
        } catch (final Exception e) {
            // 変換に失敗した場合は null を返す
        }
        return noticeMessage;
    }
}
