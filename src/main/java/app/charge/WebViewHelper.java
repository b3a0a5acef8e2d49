/*
 * Decides whether the in-app WebView may load a URL and builds strings the browser screens use.
 * shouldOverrideUrl first refuses non-internal http URLs whose scheme is not https, then accepts a
 * URL that is internal to the app, a fixed intent URL, whitelisted, or equal to a URL read from
 * remote config. JsBridgeScript's scripts pass a JsMethodInfo tag as the first argument of
 * prompt(), and getEnum maps such a tag back to its constant. The remaining methods assemble the
 * User-Agent, a message string and a server-page URL that isInternalUrl treats as internal.
 */
package app.charge;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

import app.config2.RemoteConfigAppCloseForTopPage;
import app.config2.NoticeKey;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.activity.InternalBrowser;

public final class WebViewHelper {

    public static enum PaymentResult {
        OK,
        CANCEL,
        NEED_VERSION_UP_ERROR,
        FELICA_LOCKED_ERROR,
        MFC_COMPETED_ERROR,
        DUPLICATION_ERROR,
        DUPLICATION_OTHER_ERROR,
        FAILED_INIT_ERROR,
        TRANSPORT_ERROR,
        UNKNOWN_ERROR,
        ;
    }


    /**
     * WebView で入力されたURLが正常なURLかどうか判定する。
     *
     * @param url
     *            入力されたURL
     * @return trueの場合は正常、false の場合は異常なURL。
     */
    public static boolean shouldOverrideUrl(InternalBrowser activity, String url) {
        // Computed once because it both exempts internal URLs from the https check and can settle
        // the final result on its own.
        final boolean isInternalOfApp = isInternalUrl(activity, url);

        if (url != null && url.startsWith("http") && !isInternalOfApp) {
            // アプリ内ではない http で始まる URL は https のみ許可する
            try {
                URI uri = new URI(url);
                if (!"https".equals(uri.getScheme())) {
                    return false;
                }
            } catch (Exception e) {
                // URI の生成に失敗した場合はロードを許可しない
                return false;
            }
        }

        final boolean isWhiteListUrl = isWhitelistedUrl(url)
                || url.matches("https://be[^/?#@\\\\]*\\.prepaid-service\\.example/GSL/view/giftsearchlist/searchshow")
                || url.matches("https://be[^/?#@\\\\]*\\.prepaid-service\\.example/GSL/view/pointsearchlist/searchshow/")
                || url.matches("https://be[^/?#@\\\\]*\\.prepaid-service\\.example/GSL/view/pointsearchlist/v2/searchshow/")
                || url.matches("https://www\\.marketplace\\.example/sitemap/sp/")
                || (!StringHelper.isEmpty(url) && (url.matches("https://grp02\\.id\\.marketplace\\.example([/?#].*)?") || url.matches("https://[^/?#@\\\\]*login\\.account\\.marketplace-global\\.example/.*")))
                || (!StringHelper.isEmpty(url) && (url.matches("https://cash\\.marketplace\\.example([/?#].*)?") || url.matches("https://point\\.marketplace\\.example/Convert/ConvertTop/.*")));

        // The intent: URL is accepted by prefix; the remote-config JSON is parsed only when every
        // earlier check fails, because || stops at the first true operand.
        return isInternalOfApp || url.startsWith("intent:#Intent;package=com.felicanetworks.mfw.a.boot;") ||
                isWhiteListUrl || url.equals(RemoteConfigAppCloseForTopPage.fromJson(NoticeKey.APP_CLOSE_FOR_TOP_PAGE.getValueAsString()).getUrl());
    }

    /** アプリ内の URL かどうか判定する。 */
    public static boolean isInternalUrl(Context context, String url) {
        if (StringHelper.isEmpty(url)) {
            return false;
        }
        // Uses two app string resources read through the application context: a regex that must
        // match the whole URL, or a server-page prefix that every buildServerPageUrl result starts
        // with.
        Context applicationContext = context.getApplicationContext();
        return url.matches(applicationContext.getString(R.string.url_internal_wildcard)) || url.startsWith(applicationContext.getString(R.string.url_server_page_a));
    }

    /** URL がホワイトリストに含まれるかどうか判定する。 */
    public static boolean isWhitelistedUrl(String url) {

        // A URL passes when it fully matches one allowed pattern and is neither an IssueConfirm.do
        // page nor a Redirect.do with sid=EXT. The first two patterns also accept plain http, but
        // shouldOverrideUrl has already refused non-internal http URLs before calling this.
        return (
                url.matches("https?://be[^/?#@\\\\]*\\.prepaid-service\\.example/web/.*") ||
                        url.matches("https?://be[^/?#@\\\\]*\\.prepaid-mobile\\.example/web/.*") ||
                        url.matches("https://[^/?#@\\\\]*connect\\.auone\\.jp/.*/cca.*") ||
                        url.matches("https://[^/?#@\\\\]*shopmall\\.prepaid-service\\.example/roulette/.*") ||
                        url.matches("https://sfes(akamai[0-9]+)?\\.(stg\\.)?partner-bank\\.example/(X)?LT.*") ||
                        url.matches("https://me[^/?#@\\\\]*\\.prepaid-service\\.example/web/MA/BankChargeRktBankAuthSend\\.do.*") ||
                        url.matches("https://be[^/?#@\\\\]*\\.prepaid-service\\.example/AB/.*")
        )
                && !url.matches("http.*/IssueConfirm\\.do.*")
                && !url.matches("http.*/Redirect\\.do\\?sid=EXT.*");

    }


    /** WebView のブリッジ処理で利用する JavaScript メソッドの情報。 */
    public static enum JsMethodInfo {
        /** 戻るボタンのメソッド */
        BACK_METHOD_INFO("backMethodInfo"),

        SET_AC("setAc"),

        SET_PWLESS_ON("setPwlessOn"),

        /** logger */
        LOG("log"),

        /** 進捗を更新するためのメソッド呼び出し */
        CHG_PRGRESS("chgProgress"),

        /** logout */
        LOGOUT_METHOD_INFO("logoutFunctionInfo"),

        /** メニューボタンのメソッド呼び出し */
        MENU_METHOD_INFO("menuFunctionInfo"),

        /** 3DS認証の結果 */
        THREEDS_AUTH_INFO("threeDSAuthResultForEdyApp"),

        /**
         * Its empty value is what getEnum falls back to.
         */
        NONE("");


        private final String value;

        // コンストラクタ
        private JsMethodInfo(String value) {
            this.value = value;
        }

        /**
         * enum を取得する。
         *
         * @param value
         *            JavaScript から送信された値
         * @return 対応する enum 、存在しない値の場合は、NONE
         */
        public static JsMethodInfo getEnum(String value) {
            // Linear search over all constants; null or an unknown tag matches nothing and yields
            // NONE, and an empty string yields NONE through its own empty value.
            for (JsMethodInfo info : JsMethodInfo.values()) {
                if (info.value.equals(value)) {
                    return info;
                }
            }
            return NONE;
        }

        /** 値を取得する。 */
        public String getValue() {
            return value;
        }
    }

    /**
     * JavaScript からネイティブ処理を呼び出すための
     * JavaScript 文をまとめたEnum。
     *
     * 全てのメソッドは prompt を利用している。
     */
    public static enum JsBridgeScript {
        /**
         * 戻る関数を取得して設定する。
         * 表示画面上に、id='backFunctionName' が存在した場合は、その value 値が back method となる。
         * 存在しない場合は、空文字がback method となる。
         */
        PROMPT_BACK_FUNCTION_NAME
        {
            @Override
            public String createJavaScript() {
                // 戻るメソッドの名前を HTML から取得し、注入する。
                StringBuilder builder = new StringBuilder(1024);
                // Builds a javascript: URL whose function sends the back tag through prompt, with
                // the backFunctionName element's value as payload, or an empty string when the
                // page has no such element.
                builder.append("javascript:(function(){");
                builder.append("var backFunctionElement = document.getElementById('backFunctionName');");
                builder.append("if( backFunctionElement == null ){");
                builder.append("prompt('");
                builder.append(JsMethodInfo.BACK_METHOD_INFO.getValue());
                builder.append("','');");
                builder.append("} else {");
                builder.append("var backFunctionName = backFunctionElement.value;");
                builder.append("prompt('");
                builder.append(JsMethodInfo.BACK_METHOD_INFO.getValue());
                builder.append("',backFunctionName);");
                builder.append("}");
                builder.append("})()");
                return builder.toString();
            }
        },

        /** 現在の HTML を出力する */
        PROMPT_HTML_LOG
        {
            @Override
            public String createJavaScript() {
                // Sends the whole serialized page, document.documentElement.outerHTML, as the
                // prompt value under the log tag.
                StringBuilder sb = new StringBuilder();
                sb.append("javascript:");
                sb.append("window.prompt(\"");
                sb.append(JsMethodInfo.LOG.getValue());
                sb.append("\", document.documentElement.outerHTML");
                sb.append(");");
                return sb.toString();
            }
        },

        /** 現在の HTML からプログレスバーの情報を更新する。 */
        PROMPT_HTML_CHANGE_PROGRESS
        {
            @Override
            public String createJavaScript() {
                // Same payload as PROMPT_HTML_LOG but tagged chgProgress, so getEnum maps it to
                // CHG_PRGRESS instead of LOG.
                StringBuilder sb = new StringBuilder();
                sb.append("javascript:");
                sb.append("window.prompt(\"");
                sb.append(JsMethodInfo.CHG_PRGRESS.getValue());
                sb.append("\", document.documentElement.outerHTML");
                sb.append(");");
                return sb.toString();
            }
        },

        /**
         * ログアウトメソッドの呼び出し。
         *
         * logoutFunctionNameに設定されている関数名を渡す。
         */
        PROMPT_LOGOUT_FUNCTION_NAME
        {
            @Override
            public String createJavaScript() {
                // ログアウトメソッドの名前を HTML から取得し、JavaScriptメソッドを呼び出す。
                StringBuilder builder = new StringBuilder(1024);
                // Unlike the back script, this reads logoutFunctionName with no null check; on a
                // page without that element the value access throws and prompt is not reached.
                builder.append("javascript:(function(){");
                builder.append("var logoutFunctionName = document.getElementById('logoutFunctionName').value;");
                builder.append("prompt('");
                builder.append(JsMethodInfo.LOGOUT_METHOD_INFO.getValue());
                builder.append("',logoutFunctionName);");
                builder.append("})()");
                return builder.toString();
            }
        },

        /** メニュー関数を取得して設定する。
         *
         *  menuFunctionNameに設定されている関数名を渡す。
         */
        PROMPT_MENU_FUNCTION_NAME
        {
            @Override
            public String createJavaScript() {
                // メニュー方法の名前を HTML から取得し、JavaScriptメソッドを呼び出す。
                StringBuilder builder = new StringBuilder(1024);
                // Same shape as the logout script, for the menuFunctionName element, which must
                // likewise exist.
                builder.append("javascript:(function(){");
                builder.append("var menuFunctionName =  document.getElementById('menuFunctionName').value;");
                builder.append("prompt('");
                builder.append(JsMethodInfo.MENU_METHOD_INFO.getValue());
                builder.append("',menuFunctionName);");
                builder.append("})()");
                return builder.toString();
            }
        },

        ;
        /**
         * 実行する JavaScript を生成する。
         *
         * @return 実行する JavaScript。
         */
        public abstract String createJavaScript();

        /**
         * JavaScript を WebView で実行する。
         */
        public void execJavaScript(WebView webView) {
            // Runs the script by loading its javascript: URL, so call it on a loaded page from the
            // thread that owns the WebView.
            String javaScript = this.createJavaScript();
            webView.loadUrl(javaScript);
        }
    }

    /**
     * User-Agent 指定のための文字列を取得する。
     *
     * @param webSettings
     *            設定を行う WebSettings
     * @param cardNo
     *            カード番号
     * @param activity
     *            Activity
     * @param version
     *            User-Agent に付加する文字列
     * @return アプリで指定したい user-agent の文字列
     */
    public static String buildUserAgent(WebSettings webSettings, String cardNo, FragmentActivity activity, String version) {

        final String proxy;
        // The two-letter code comes from the first matching card-number prefix, each tried only
        // for numbers passing isValidEdyNo: a valid number starting 3001500 gives 'AU', and any
        // other number gives an empty code.
        if (FelicaHelper.isValidEdyNo(cardNo) && cardNo.startsWith("3001400")) {
            proxy = "DO";
        } else if (FelicaHelper.isValidEdyNo(cardNo) && cardNo.startsWith("3001500")) {
            proxy = "AU";
        } else if (FelicaHelper.isValidEdyNo(cardNo) && cardNo.startsWith("3001600")) {
            proxy = "SB";
        } else if (FelicaHelper.isValidEdyNo(cardNo) && cardNo.startsWith("3001800")) {
            proxy = "EM";
        } else {
            proxy = "";
        }

        // The result is the default agent, a space, version, the code, a slash and the app version
        // name; with version 'V', code 'SB' and version name 'N' it ends in ' VSB/N'.
        StringBuilder sb = new StringBuilder(1024);
        sb.append(webSettings.getUserAgentString());
        sb.append(' ');
        sb.append(version);
        sb.append(proxy);
        sb.append('/');
        sb.append(AppVersions.getAppVersionName(activity.getApplicationContext()));

        return sb.toString();
    }

    public static String buildMessage(String tag, int id, Activity mActivity) {
        // Returns tag followed by the mes_002 text with id inserted as a decimal string, so id 12
        // is passed as '12'.
        StringBuilder builder = new StringBuilder(1024);
        builder.append(tag);
        builder.append(mActivity.getString(R.string.mes_002,
                Integer.toString(id)));
        return builder.toString();
    }

    public static String buildServerPageUrl(Context context, String url) {
        StringBuilder builder = new StringBuilder(1024);
        try {
            builder.append(context.getString(R.string.url_server_page_a));
            builder.append("?prm=");
            builder.append(URLEncoder.encode(url.replace("edy://", ""), "UTF-8"));
            builder.append("&sec=");
            // sec gets a random double in [0, 1), so two calls with the same input almost always
            // give different URLs.
            builder.append(Math.random());
        } catch (UnsupportedEncodingException e) {
        }
        // UTF-8 is required on every Java platform, so the catch is not expected to run; if it
        // did, the partly built string would be returned.
        return builder.toString();
    }
}
