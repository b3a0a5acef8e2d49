package request;

import android.content.Context;

import net.arnx.jsonic.JSONHint;

import app.edy.errors.ApplicationShareInfo;
import entry.AppEntry;
import cardtype.CardType;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiRequest;
import jp.belvevio.edyapp.android.view.card.CardDesignSelect;
import model.CardDesignSelectSession;
import tabcard.TabCardItem;

/**
 * カードデザイン一覧取得: asks the server for the design pictures of one kind of card
 * ({@link CardType#getCategory()}), for the card whose picture is being changed (its IDm and
 * number go in the header).
 */
public class CardDesignRequest extends ApiRequest {

    private final String category;

    public CardDesignRequest(CardDesignSelect activity) {
        super(activity, idmOf(activity.session.transitionParameter.cardInfo.edyNo),
                activity.session.transitionParameter.cardInfo.edyNo, "AndNFC");
        setUrl(activity.getString(R.string.server_url_card_design_list));
        this.category = activity.session.transitionParameter.cardType.getCategory();
    }

    @JSONHint(name = "category")
    public String getCategory() {
        return category;
    }

    /** The card's IDm as the phone last read it; null when the card is not known here. */
    private static String idmOf(String edyNo) {
        AppEntry entry = edyNo == null ? null : ApplicationShareInfo.getInstance().getEntry(edyNo);
        return entry == null || entry.details == null ? null : entry.details.getCardIdm();
    }

    /** The design screen's launch parameters: the card and the kind of picture picked. */
    public static class Args extends CardDesignSelectSession.TransitionParameter {
        public Args(TabCardItem cardInfo, CardType cardType) {
            super(cardInfo, cardType);
        }
    }
}
