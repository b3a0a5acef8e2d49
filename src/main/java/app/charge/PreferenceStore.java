/*
 * Typed access to one private SharedPreferences file. Each PrefKey constant binds a storage key
 * string, a manipulator that reads and writes the value's type, and a default returned when the
 * key is absent. The enum constructor pushes the constant and its default into the manipulator, so
 * every manipulator works only when reached through its constant. PrefKey.getValue and setValue
 * fetch the process-wide PreferenceStore from getInstance and delegate to that manipulator, which
 * reads through prefs and writes with commit. Writing null removes the key for the Long, Int,
 * String and Boolean manipulators, so the next read returns the default.
 */
package app.charge;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import app.state.ConsentState;
import app.state.PersistedState;
import push.notify.NotifyPermission;

/**
 * SharedPreference の key の管理と、更新・読み出しを行うクラス。
 */
public final class PreferenceStore {

    /** 本クラスのインスタンス。 */
    public static PreferenceStore instance;

    /** 本アプリケーションの {@link SharedPreferences} */
    public final SharedPreferences prefs;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public PreferenceStore(final Context context) {
        // Every instance opens the same "edyapp" file, so values persist across restarts. Renaming
        // the file, or any key string below, would leave existing stored data unread.
        prefs = context.getSharedPreferences("edyapp", Context.MODE_PRIVATE);
    }

    /**
     * インスタンスを返します。
     *
     * @param context コンテキスト
     * @return {@link PreferenceStore} のインスタンス
     */
    public static synchronized PreferenceStore getInstance(final Context context) {
        // Lazy creation under the class lock. The first caller's context opens the file, and
        // contexts passed on later calls are ignored.
        if (instance == null) {
            instance = new PreferenceStore(context);
        }
        return instance;
    }

    /**
     * SharedPreference の読み出し・更新を行います。
     *
     * @param <T> SharedPreference に保持する値の型
     */
    public interface Manipulator<T> {

        /**
         * パラメータに値を取得して返します。
         *
         * @param pStore インスタンス
         * @return 設定値、存在しない場合は {@link PrefKey} に設定された値
         */
        @SuppressWarnings("unchecked")
        T get(final PreferenceStore pStore);

        /**
         * パラメータの値を更新します。
         *
         * @param value  更新値
         * @param pStore インスタンス
         */
        void set(final T value, final PreferenceStore pStore);

    }

    /**
     * キーとデフォルト値を設定できる {@link Manipulator}。
     *
     * @param <T> SharedPreference に保持する値の型
     */
    public interface ManagedManipulator<T> extends Manipulator<T> {

        /**
         * {@link PrefKey} を設定いたします。
         *
         * @param key キー
         */
        void setKey(final PrefKey key);

        /**
         * デフォルト値を設定します。
         *
         * @param defaultValue 設定値
         */
        void setDefault(final T defaultValue);

    }

    /**
     * SharedPreference の key の管理と、更新・読み出しを行うクラス。<br>
     * 新規に Key を追加する場合は、<br>
     * Key, {@link ManagedManipulator} 及び、デフォルト値をこの列挙子に追加してください。
     */
    public static enum PrefKey {
        /** 自動チャージの利用フラグ。 */
        AUTO_CHARGE_FLAG("autocharge", new BooleanPref() {
            // The override is on write rather than set, so both set and a direct write on this
            // constant run it. The flag itself is stored first, and the suspend flag is handled
            // afterwards.
            @Override
            public final void write(final Boolean value, final PreferenceStore pStore) {
                super.write(value, pStore);
                // Passing null to AC_SUSPEND_FLAG removes its key, so it reads back as its default
                // FALSE. Changing the auto-charge flag in either direction therefore clears any
                // suspension.
                final Manipulator<Boolean> suspend = AC_SUSPEND_FLAG.getManipulator();
                suspend.set(null, pStore);
                suspend.get(pStore);
            }
        }, Boolean.FALSE),

        /** 自動チャージを開始する残高。 */
        AC_THRESHOLD("balancemin", new IntPref(), 0),

        /** 自動チャージ一回分の金額。 */
        AC_AMOUNT("ac_amount", new IntPref(), 0),

        /** 自動チャージの一日の上限。 */
        AC_DAILY_LIMIT("acdailylimit", new IntPref(), 0),

        /** 自動チャージの次回アラーム。 */
        NEXT_ALARM_AC("nextalarm", new StringPref(), ""),

        /** 次回アラーム (SC)。 */
        NEXT_ALARM_SC("nextalarm_sc", new StringPref(), ""),

        /** チャージ種別。 */
        CHARGE_TYPE("chargetype", new StringPref(), ""),

        /** クレジットカードチャージの同意フラグ。 */
        CREDIT_AGREE("creditagree", new BooleanPref(), Boolean.FALSE),

        /** 自動チャージの案内リードを出すべきかどうか。 */
        LEAD_AUTO_CHARGE("lead_ac", new BooleanPref(), Boolean.TRUE),

        /** ポイントリンクのフラグ。 */
        POINTLINK("pointlink", new BooleanPref(), Boolean.FALSE),

        /** ポイントのリードダイアログを再度表示する必要があるかどうか。 */
        IS_NEED_TO_SHOW_POINT_LEAD_DIALOG_AGAIN("lead_pl", new BooleanPref(), Boolean.TRUE),

        /** 自動チャージ準備処理のエラー。 */
        AC_PREPARE_ERROR("ac_prepare_error", new StringPref(), ""),

        /** 自動チャージのエラー文言。 */
        AC_ERROR_MESSAGE("ac_error_message", new StringPref(), ""),

        /** チャージ通知を実行するかどうか。 */
        CHARGE_NOTIFICATION_EXECUTE_FLAG("do_charge_notification", new BooleanPref(), Boolean.FALSE),

        /** チャージ通知の閾値。 */
        CHARGE_NOTIFICATION_THRESHOLD("charge_notification_threshold", new IntPref(), 0),

        /** 未案内の任意バージョン。 */
        UNGUIDED_OPTIONAL_VERISON("unguided_optional_version", new StringPref(), ""),

        /** 自動チャージを停止中かどうか。 */
        AC_SUSPEND_FLAG("suspending_ac", new BooleanPref(), Boolean.FALSE),

        /** 自動チャージのエラー番号。 */
        AC_ERROR_NO("ac_error_no", new IntPref(), 0),

        /** デバッグ用の自動チャージのエラー番号。 */
        @Deprecated
        AC_ERROR_NO_DBG("ac_error_no_dbg", new IntPref(), 0),

        /** 特別コンテンツの発行者。 */
        @Deprecated
        SPECIAL_CONTENTS_ISSUER("special_contents_issuer", new StringPref(), ""),

        /** アプリの PUSH 通知の受信状態 (有効・無効)。 */
        PUSH_NOTIFY_RECEIVE_STATUS("push_notify_receive_flag", new ManagedManipulator<NotifyPermission>() {

            // Set once by the PrefKey constructor. get and set dereference it, so this manipulator
            // only works through its constant.
            private PrefKey key;

            private NotifyPermission defaultValue;

            @Override
            public final NotifyPermission get(final PreferenceStore pStore) {
                // Stored as the permission's int status. A missing key falls back to the default's
                // status, and the int is then mapped back with NotifyPermission.getValue.
                return NotifyPermission.getValue(pStore.prefs.getInt(key.mKey, defaultValue.getStatus()));
            }

            @Override
            public final void set(final NotifyPermission notifyPermission, final PreferenceStore pStore) {
                // null is written as NONE instead of removing the key, unlike the basic
                // manipulators.
                final NotifyPermission p = (notifyPermission == null) ? NotifyPermission.NONE : notifyPermission;
                final SharedPreferences.Editor editor = pStore.prefs.edit();
                editor.putInt(key.mKey, p.getStatus());
                // commit writes synchronously before returning.
                editor.commit();
            }

            @Override
            public final void setKey(final PrefKey key) {
                this.key = key;
            }

            @Override
            public final void setDefault(final NotifyPermission permission) {
                defaultValue = permission;
            }

        }, NotifyPermission.NONE),

        /** PUSH 通知の Edy 番号。 */
        PUSH_NOTIFY_EDYNO("push_notify_edyno", new StringPref(), ""),

        /** PUSH通知(FCM)のトークン。 */
        PUSH_NOTIFY_FCM_TOKEN("push_notify_fcm_token", new StringPref(), ""),

        /** FCMトークンが更新されているかどうかのフラグ。*/
        IS_REFRESHED_FCM_TOKEN("is_refreshed_fcm_token", new BooleanPref(), Boolean.FALSE),

        /** PUSH通知のリードダイアログを再度表示するかどうか。 */
        IS_NEED_SHOW_PUSH_NOTICE_LEAD_DIALOG_AGAIN("lead_push_notify", new BooleanPref(), Boolean.TRUE),

        /** アプリ評価のリマインドを表示するかどうか。 */
        IS_NEED_SHOW_USER_RATE_AGAIN("app_rate_remind", new BooleanPref(), Boolean.TRUE),

        /** アプリ内レビューを表示するかどうか。 */
        IS_NEED_SHOW_IN_APP_REVIEW("in_app_review_show", new BooleanPref(), Boolean.FALSE),

        /** チャージ回数カウンタ */
        APP_RATE_COUNTER_CHARGE("app_rate_counter_charge", new IntPref(), 0),

        /** ギフト回数カウンタ */
        APP_RATE_COUNTER_GIFT("app_rate_counter_gift", new IntPref(), 0),

        /** レビュー促進ポップアップ表示カウンタ */
        APP_RATE_COUNTER_SHOW("app_rate_counter_show", new IntPref(), 0),

        /** 最終チャージ日時 */
        LAST_CHARGE_DATETIME("last_charge_datetime", new LongPref(), 0L),

        /** チャージ時に自動チャージを推奨するかどうか。 */
        CHARGE_AC_RECOMMEND("charge_ac_recommend", new BooleanPref(), Boolean.TRUE),

        /** 自動チャージの初回確認フラグ。 */
        AC_FIRST_CONFIRM_FLG("ac_first_confirm_flg", new BooleanPref(), Boolean.TRUE),

        /** ポイント発行者名マスタ (JSON)。 */
        @Deprecated
        POINT_ISSUER_NAME_MASTER_JSON("point_issuer_name_master_json", new StringPref(), ""),

        /** 未処理のお知らせ情報 (最新1件)。 */
        UNHANDLED_INFO_WEBSITE_LATEST_1("unhandled_info_website_latest_1", new StringPref(), null),

        /** 処理済みのお知らせ情報 (最新1件)。 */
        HANDLED_INFO_WEBSITE_LATEST_1("handled_info_website_latest_1", new StringPref(), null),

        /** 未処理の告知情報 (最新1件)。 */
        UNHANDLED_ANNOUNCEMENT_WEBSITE_LATEST_1("unhandled_announcement_website_latest_1", new StringPref(), null),

        /** 処理済みの告知情報 (最新1件)。 */
        HANDLED_ANNOUNCEMENT_WEBSITE_LATEST_1("handled_announcement_website_latest_1", new StringPref(), null),

        /** 未処理のキャンペーン情報 (最新1件)。 */
        UNHANDLED_CAMPAIGN_WEBSITE_LATEST_1("unhandled_campaign_website_latest_1", new StringPref(), null),

        /** 処理済みのキャンペーン情報 (最新1件)。 */
        HANDLED_CAMPAIGN_WEBSITE_LATEST_1("handled_campaign_website_latest_1", new StringPref(), null),

        /** 初回チュートリアルを表示済みかどうか。 */
        FIRST_TUTORIAL_ALREADY_SHOW("first_tutorial_already_show", new BooleanPref(), Boolean.FALSE),

        /** 新規ユーザーかどうか。 */
        IS_NEW_USER("is_new_user", new BooleanPref(), Boolean.FALSE),

        /** 初期設定中かどうか。 */
        IS_WITHIN_INITIAL_SETTINGS("is_within_initial_settings", new BooleanPref(), Boolean.FALSE),

        /** ポイントの初期化が完了したかどうか。 */
        IS_WITHIN_POINT_INITIALIZATION_COMPLETE("is_point_initial_complete", new BooleanPref(), Boolean.FALSE),

        /** UUID。 */
        UUID("uuid", new StringPref(), null),

        /** RPP ポップアップを表示済みかどうか。 */
        RPP_POPUP_DISPLAY("rpp_popup_display", new BooleanPref(), Boolean.FALSE),

        /** アプリケーションアップデートフラグ。 */
        APPLICATION_UPDATED_FLAG("application_updated_flag", new BooleanPref(), Boolean.FALSE),

        /** インストールされているアプリケーションのバージョン名。 */
        CURRENT_APPLICATION_VERSION("current_application_version", new StringPref(), ""),

        /** チャージ金額。 */
        CHARGE_AMOUNT("charge_amount", new IntPref(), 0),

        /** 初心者制限の警告リマインド表示フラグ */
        WARNING_CHARGE_BEGINNER_LIMIT_REMIND_FLAG("warning_charge_beginner_limit_remind_flag", new BooleanPref(), Boolean.TRUE),

        /** チャージ上限額引き下げの警告リマインド表示フラグ */
        WARNING_CHARGE_MAX_AMOUNT_REDUCE_REMIND_FLAG("warning_charge_max_amount_reduce_remind_flag", new BooleanPref(), Boolean.TRUE),

        /** チャージ手数料の通知フラグ。 */
        SINKIN_CHARGE_COMMISSION_FEE_NOTIFICATION_FLAG("sinkin_charge_notification", new BooleanPref(), Boolean.TRUE),

        /** 履歴バナーリストの最終更新日時。 */
        HISTORY_BANNER_LIST_LAST_UPDATE("history_banner_list_last_update", new LongPref(), 0L),

        /** ポイントから Edy へのチャージ説明を表示済みかどうか */
        CASH_POINT_TO_EDY_CHARGE_EXPLAIN_ALREADY_SHOW("cash_point_to_edy_charge_explain_already_show", new BooleanPref(), Boolean.FALSE),

        /** Edy からキャッシュへのチャージ説明を表示済みかどうか */
        EDY_TO_CASH_CHARGE_EXPLAIN_ALREADY_SHOW("edy_to_cash_charge_explain_already_show", new BooleanPref(), Boolean.FALSE),

        /** Playサービスのダイアログを表示済みかどうか。 */
        PLAYSERVICE_DIALOG_ALREADY_SHOW("playservice_dialog_already_show", new BooleanPref(), Boolean.FALSE),

        /** Adjust 発行 LTV が送付済みかどうか。 */
        ISSUE_LTV_ALREADY_SEND("adjust_issue_ltv_already_send", new BooleanPref(), Boolean.FALSE),

        /** Adjust RSP 連携 LTV が送付済みかどうか。 */
        RSPLINKAGE_LTV_ALREADY_SEND("adjust_rsplinkage_ltv_already_send", new BooleanPref(), Boolean.FALSE),

        /** Adjust チャージ LTV が送付済みかどうか。 */
        CHARGE_LTV_ALREADY_SEND("adjust_charge_ltv_already_send", new BooleanPref(), Boolean.FALSE),

        /** 以前のバージョンからアップデートされたかどうか。 */
        APPLICATION_UPDATED_FROM_PREVIOUS_FLAG("application_updated_from_previous_flag", new BooleanPref(), Boolean.FALSE),

        /** おサイフチュートリアルを完了したかどうか。 */
        IS_FINISHED_OSAIFU_TUTORIAL("is_finished_osaifu_tutorial", new BooleanPref(), Boolean.FALSE),

        /** カードチュートリアルを完了したかどうか。 */
        IS_FINISHED_CARD_TUTORIAL("is_finished_card_tutorial", new BooleanPref(), Boolean.FALSE),

        /** 移行チュートリアルダイアログ表示の要否 */
        IS_NEED_SHOW_MIGRATION_TUTORIAL_DIALOG("is_need_show_migration_tutorial_dialog", new BooleanPref(), Boolean.FALSE),

        /** サービス終了ダイアログ表示の要否 */
        IS_NEED_SHOW_LOST_SERVICE_DIALOG("is_need_show_lost_service_dialog", new BooleanPref(), Boolean.FALSE),

        /** トークン化に対応しているかどうか */
        IS_TOKENIZATION_SUPPORTED("is_tokenization_supported_flag", new BooleanPref(), Boolean.TRUE),

        /** RSP ギフト自動リカバリの状態 */
        AUTO_RSP_GIFT_RECOVERY_STATUS("auto_rsp_gift_recovery_status", new ManagedManipulator<PersistedState>() {
            // Filled by setKey and setDefault from the PrefKey constructor before any get or set.
            private PrefKey key;
            private PersistedState defaultValue;

            @Override
            public PersistedState get(PreferenceStore pStore) {
                // The value is stored as a JSON string; a missing key and an empty string both
                // read as the default.
                String value = pStore.prefs.getString(key.mKey, "");
                // With no stored value, the default object itself is returned, the same instance
                // on every read. A caller that changes its fields therefore changes what later
                // reads return.
                PersistedState persistedState = DesignUtils.isEmpty(value) ? defaultValue : new PersistedState();
                if (!DesignUtils.isEmpty(value)) {
                    // A stored string such as {"status":"NAME","period":123} fills state from the
                    // status name via ConsentState.getValue and fills timestamp from period; a
                    // missing period reads as 0. If the text is not valid JSON, the exception is
                    // swallowed and a fresh PersistedState with its initial fields is returned.
                    try {
                        JSONObject jObject = new JSONObject(value);
                        persistedState.state = ConsentState.getValue(jObject.optString("status"));
                        persistedState.timestamp = jObject.optLong("period");
                    } catch (JSONException ignored) {
                    }
                }

                return persistedState;
            }

            @Override
            public void set(PersistedState value, PreferenceStore pStore) {
                final String jValue;
                // null writes the default's state and timestamp instead of removing the key.
                PersistedState mValue = value != null ? value : defaultValue;
                final String k = key.mKey;
                final JSONObject jObject = new JSONObject();
                try {
                    // mValue.state must be non-null here. The name written is what
                    // ConsentState.getValue receives on the next get.
                    jObject.put("status", mValue.state.name());
                    jObject.put("period", mValue.timestamp);
                } catch (JSONException ignored) {
                }

                jValue = jObject.toString();
                final SharedPreferences.Editor editor = pStore.prefs.edit();
                if (jValue != null) {
                    editor.putString(k, jValue);
                } else {
                    editor.remove(k);
                }
                editor.commit();
            }

            @Override
            public void setKey(PrefKey prefKey) {
                key = prefKey;
            }

            @Override
            public void setDefault(PersistedState persistedState) {
                defaultValue = persistedState;
            }
        }, new PersistedState()),

        /** RSP ギフト自動リカバリの対象かどうか */
        IS_AUTO_RSP_GIFT_TARGET("is_auto_rsp_gift_target", new BooleanPref(), Boolean.FALSE),

        /** お受け取り方法選択済みかどうか */
        IS_RECEIPT_METHOD_SELECT("is_receipt_method_select", new BooleanPref(), Boolean.FALSE),

        /** アプリ内に保持しているプライバシーポリシー改定日 */
        PRIVACY_POLICY_REVISION_DATE("privacy_policy_revision_date", new StringPref(), "2022年3月31日"),

        /** クレジットカード BIN コードの更新日時。 */
        CREDIT_CARD_BIN_CODE_UPDATE_DATETIME("credit_card_bin_code_update_datetime", new StringPref(), ""),

        /** クレジットカード BIN コードのリスト */
        CREDIT_CARD_BIN_CODE_LIST("credit_card_bin_code_list", new StringPref(), ""),

        /** NFC読み取り画像更新日時 */
        NFC_READ_IMAGE_UPDATE_DATE("nfc_read_image_update_date", new StringPref(), null),

        /** ルート化端末の警告ダイアログを表示済みか */
        IS_ALREADY_SHOW_ROOTED_DIALOG("is_already_show_root_dialog", new BooleanPref(), Boolean.FALSE),

        /** PUSH通知(NEGA)の状態 */
        PUSH_NEGA_STATE("push_nega_state", new IntPref(), 0),

        /** PUSH通知(NEGA)のリトライ回数 */
        PUSH_NEGA_RETRY_COUNT("push_nega_retry_count", new IntPref(), 0),

        /** クレジットチャージの認証方式 */
        CHARGE_AUTH_TYPE("charge_auth_type", new StringPref(), ""),

        /** パスワードレスチャージが設定されているか否か */
        PASSLESS("passless", new BooleanPref(), Boolean.FALSE),

        /** 生体認証が有効なアカウントのサブジェクトのハッシュ値 */
        CHARGE_AUTH_SUBJECT_HASH_OF_BIOMETRICS_ENABLED_ACCOUNT("charge_auth_subject_hash_of_biometrics_enabled_account", new StringPref(), null),

        /** NFCチュートリアルを表示すべきか否か */
        IS_NEED_SHOW_NFC_TUTORIAL("is_need_show_nfc_tutorial", new BooleanPref(), Boolean.TRUE),

        /** ログアウト後のダイアログを表示する必要があるか否か */
        IS_NEED_SHOW_AFTER_LOGOUT_DIALOG("is_need_show_after_logout_dialog", new BooleanPref(), Boolean.FALSE),

        /** REO リリース後に更新する必要があるか否か */
        IS_NEED_UPDATE_AFTER_REO_RELEASE("is_need_update_after_reo_release", new BooleanPref(), Boolean.FALSE),

        /** マイページの説明を表示するか否か */
        IS_NEED_SHOW_MY_PAGE_EXPLAIN("is_need_show_mypage_explain", new BooleanPref(), Boolean.TRUE),

        /** ログイン・ログアウトをユーザー操作で実行したかどうか */
        IS_OPERATION_USER_LOGIN_LOGOUT("is_operation_user_login_logout", new BooleanPref(), Boolean.TRUE),

        /** 注意喚起の最終既読日 */
        READ_CAUTION_LAST_DATE("read_caution_last_date", new StringPref(), null),

        /** アプリ内メッセージ用イベント名 */
        INAPP_MESSAGING_EVENT_NAME("inapp_messaging_event_name", new StringPref(), ""),

        /** アプリ内メッセージ用属性キー */
        INAPP_MESSAGING_ATTRIBUTE_KEY("inapp_messaging_attribute_key", new StringPref(), ""),

        /** アプリ内メッセージ用属性値 */
        INAPP_MESSAGING_ATTRIBUTE_VALUE("inapp_messaging_attribute_value", new StringPref(), ""),;

        /** キー名。 */
        private final String mKey;

        /**
         * Held as a wildcard because the constants mix value types; getManipulator casts it back
         * without a check.
         */
        private final Manipulator<?> mManipulator;

        /**
         * コンストラクタ
         *
         * @param key     キー
         * @param manager マニピュレータ
         * @param defVal  デフォルト値
         */
        private <T> PrefKey(final String key, final ManagedManipulator<T> manager, final T defVal) {
            // This wiring runs once per constant during enum initialization. Each constant needs
            // its own manipulator instance; a shared one would take the later constant's key and
            // default and overwrite the earlier constant's.
            mKey = key;
            mManipulator = manager;
            manager.setKey(this);
            manager.setDefault(defVal);
        }

        /**
         * マニピュレータを返します。
         *
         * @param <T> 値の型
         * @return マニピュレータ
         */
        @SuppressWarnings("unchecked")
        public <T> Manipulator<T> getManipulator() {
            // The cast is not checked at runtime. A mismatched T, such as reading an IntPref
            // constant as String, fails with ClassCastException where the caller uses the value.
            return (Manipulator<T>) mManipulator;
        }

        /**
         * 値を返します。
         *
         * @param ctx  コンテキスト
         * @param <T>  取得値の型
         * @return 値
         */
        @SuppressWarnings("unchecked")
        public <T> T getValue(final Context ctx) {
            // This goes through the singleton, so the context passed only matters on the first
            // call in the process.
            final PreferenceStore pStore = getInstance(ctx);
            return (T) getManipulator().get(pStore);
        }

        /**
         * 値を設定します。
         *
         * @param inputData 設定値
         * @param ctx       コンテキスト
         * @param <T>       設定値の型
         */
        @SuppressWarnings("unchecked")
        public <T> void setValue(final Context ctx, final T inputData) {
            final PreferenceStore pStore = getInstance(ctx);
            // A null inputData removes the key for the basic types. PUSH_NOTIFY_RECEIVE_STATUS and
            // AUTO_RSP_GIFT_RECOVERY_STATUS store a default value instead.
            getManipulator().set(inputData, pStore);
        }
    }

    /**
     * SharedPreference の Long 値領域の管理と更新・読出しを行います。
     */
    public static final class LongPref implements ManagedManipulator<Long> {

        /**
         * Filled by setKey from the PrefKey constructor and read on every get and set.
         */
        public PrefKey key;

        public Long defaultValue;

        @Override
        public final Long get(final PreferenceStore pStore) {
            // The boxed default is unboxed, so a LongPref needs a non-null default; both LongPref
            // constants here pass 0L.
            return pStore.prefs.getLong(key.mKey, defaultValue);
        }

        @Override
        public final void set(final Long newValue, final PreferenceStore pStore) {
            final String k = key.mKey;
            final SharedPreferences.Editor editor = pStore.prefs.edit();
            // null removes the key, so the next get returns the default rather than a stored
            // value.
            if (newValue != null) {
                editor.putLong(k, newValue);
            } else {
                editor.remove(k);
            }
            editor.commit();
        }

        @Override
        public final void setKey(final PrefKey key) {
            this.key = key;
        }

        @Override
        public final void setDefault(final Long defaultValue) {
            this.defaultValue = defaultValue;
        }

    }

    /**
     * SharedPreference の Int 値領域の管理と更新・読出しを行います。
     */
    public static final class IntPref implements ManagedManipulator<Integer> {

        public PrefKey key;

        public Integer defaultValue;

        @Override
        public final Integer get(final PreferenceStore pStore) {
            // The default is unboxed as in LongPref; every IntPref constant here is given 0.
            return pStore.prefs.getInt(key.mKey, defaultValue);
        }

        @Override
        public final void set(final Integer newValue, final PreferenceStore pStore) {
            final String k = key.mKey;
            final SharedPreferences.Editor editor = pStore.prefs.edit();
            // null removes the key so that get falls back to the constant's default.
            if (newValue != null) {
                editor.putInt(k, newValue);
            } else {
                editor.remove(k);
            }
            editor.commit();
        }

        @Override
        public final void setKey(final PrefKey key) {
            this.key = key;
        }

        @Override
        public final void setDefault(final Integer defaultValue) {
            this.defaultValue = defaultValue;
        }

    }

    /**
     * SharedPreference の String 値領域の管理と更新・読出しを行います。
     */
    public static final class StringPref implements ManagedManipulator<String> {

        public PrefKey key;

        public String defaultValue;

        @Override
        public final String get(final PreferenceStore pStore) {
            // The default may be null, as for UUID and the website info keys. For those keys a
            // missing value reads as null, and callers must handle it.
            return pStore.prefs.getString(key.mKey, defaultValue);
        }

        @Override
        public final void set(final String newValue, final PreferenceStore pStore) {
            final String k = key.mKey;
            final SharedPreferences.Editor editor = pStore.prefs.edit();
            // Removing the key on null lets null-default keys such as UUID read null again.
            if (newValue != null) {
                editor.putString(k, newValue);
            } else {
                editor.remove(k);
            }
            editor.commit();
        }

        @Override
        public final void setKey(final PrefKey key) {
            this.key = key;
        }

        @Override
        public final void setDefault(final String defaultValue) {
            this.defaultValue = defaultValue;
        }

    }

    /**
     * SharedPreference の Boolean 値領域の管理と更新・読出しを行います。
     */
    public static class BooleanPref implements ManagedManipulator<Boolean> {

        public PrefKey key;

        public Boolean defaultValue;

        @Override
        public final Boolean get(final PreferenceStore pStore) {
            // booleanValue() on the default throws if it is null, so each BooleanPref constant
            // needs TRUE or FALSE, as all here pass.
            return pStore.prefs.getBoolean(key.mKey, defaultValue.booleanValue());
        }

        @Override
        public void set(final Boolean newValue, final PreferenceStore pStore) {
            // set delegates to write, so a subclass that overrides write, as AUTO_CHARGE_FLAG
            // does, sees every set. get, setKey and setDefault are final and cannot be changed
            // that way.
            write(newValue, pStore);
        }

        /**
         * Removing the key on null makes get return the constant's default.
         */
        public void write(final Boolean newValue, final PreferenceStore pStore) {
            final String k = key.mKey;
            final SharedPreferences.Editor editor = pStore.prefs.edit();
            if (newValue != null) {
                editor.putBoolean(k, newValue);
            } else {
                editor.remove(k);
            }
            editor.commit();
        }

        @Override
        public final void setKey(final PrefKey key) {
            this.key = key;
        }

        @Override
        public final void setDefault(final Boolean defaultValue) {
            this.defaultValue = defaultValue;
        }

    }

}
