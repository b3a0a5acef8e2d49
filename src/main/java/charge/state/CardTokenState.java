/*
 * Holds card-token data for charge screens as plain public fields with no logic of its own; the
 * outer object is Serializable, and Java serialization fails with NotSerializableException if a
 * non-transient field holds a value that cannot be serialized.
 */
package charge.state;

import java.io.Serializable;
import java.util.ArrayList;

import app.model2.BaseRecord;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean;
import payment.model.ChargeSetting;

/**
 * チャージのクレカトークンの状態
 */
public final class CardTokenState implements Serializable {

    public static final class CardTokenDetail extends BaseRecord {
        /**
         * クレカトークン
         */
        public String token;

        /**
         * クレカ情報の一覧
         */
        public ArrayList<ChargeGetCardTokenListResultBean.UucCardInfo> cardList;

        public ChargeSetting cardInfo;

        public int selectedIndex;
    }

    public int offset;

    public CardTokenDetail detail;

    public boolean enabled;

    public String label;

    public int count;

    public boolean hasMore;

    public int pageSize;
}
