/*
 * Links the stored Edy card table, the shared entry map in ApplicationShareInfo and the server's
 * card lists. It maps brands to icons, finds and counts usable or Rakuten cards in token lists,
 * and copies stored cards into the shared map. syncDeviceCards brings the local table into line
 * with the server's device card list: it inserts, updates and deletes rows, then deletes design
 * image files that no remaining card uses. getAcceptedValues reads a comma-separated preference
 * into a trimmed list.
 */
package app.charge;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.edy.account.CardIdentity;
import edy.transaction.store.EdyInfoDao;
import app.database.AppDatabaseHelper;
import jp.belvevio.edyapp.R;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.CardGetDeviceCardInfoResultBean;
import jp.belvevio.edyapp.android.common.network.servers.duc.responses.ChargeGetCardTokenListResultBean;
import felica.model.CardDetails;
import entry.AppEntry;
import app.edy.errors.ApplicationShareInfo;

/**
 *
 * Class for card management utilities.
 */
public final class CardUtils {

    /**
     * Gets the specific card icon resource identifier given the brand name.
     * <ul>
     * <li>Visa</li>
     * <li>MasterCard</li>
     * <li>JCB</li>
     * <li>American Express</li>
     * <li>Diners Club</li>
     * </ul>
     * Unlisted brands get a default icon.
     *
     * @param brand The brand name.
     * @return The corresponding resource identifier.
     */
    public static int getCardIconResId(final String brand, final boolean useLargeIcon) {
        // default card icon
        int ret = 2131231012;
        // A null brand keeps the default icon; toUpperCase makes matching case-insensitive, so
        // "visa" and "Visa" both reach the first case.
        if (brand != null) {
            switch (brand.toUpperCase()) {
                case "VISA":
                    // Only the Visa case reads useLargeIcon; every other brand returns the same
                    // icon either way.
                    ret = useLargeIcon ? R.drawable.cmn_01_bca_card_listtype_visa_delete : R.drawable.cmn_01_bca_card_listtype_visa;
                    break;
                case "MASTERCARD":
                    ret = R.drawable.cmn_01_bca_card_listtype_mastercard;
                    break;
                case "AMERICAN EXPRESS":
                    ret = R.drawable.cmn_01_bca_card_listtype_americanexpress;
                    break;
                case "JCB":
                    ret = R.drawable.cmn_01_bca_card_listtype_jcb;
                    break;
                case "DINERS CLUB":
                    ret = R.drawable.cmn_01_bca_card_listtype_dinersclub;
                    break;
                default:
                    ret = 2131231012;
                    break;
            }
        }
        return ret;
    }

    /**
     * Returns the first stored Edy card.
     *
     * @return The stored card.
     */
    public static CardIdentity getFirstStoredCard(final Context context) {
        // Reads rows with the true filter and returns null rather than throwing when none match,
        // so callers must check for null.
        final ArrayList<CardIdentity> edyList = EdyInfoDao.findByOsaifu(
                AppDatabaseHelper.getInstance(context), true);
        if (edyList.isEmpty()) {
            return null;
        }
        return edyList.get(0);
    }

    /**
     * Counts usable rakuten cards.
     */
    public static int countUsableRakutenCards(final ArrayList<ChargeGetCardTokenListResultBean.UucCardInfo> cardList) {
        int count = 0;
        // A null or empty list counts as 0, and a card counts only when it is both usable and a
        // Rakuten card.
        if (cardList != null && cardList.size() > 0) {
            for (ChargeGetCardTokenListResultBean.UucCardInfo card : cardList) {
                if (card.isUsable() && card.isRakutenCard()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Only returning the first usable rakuten card index found.
     */
    public static int indexOfRakutenCard(final ArrayList<ChargeGetCardTokenListResultBean.UucCardInfo> cardList) {
        if (cardList != null) {
            for (ChargeGetCardTokenListResultBean.UucCardInfo card : cardList) {
                if (card.isUsable() && card.isRakutenCard()) {
                    // indexOf returns the first element equal to this card, which is the card's
                    // own position unless an earlier entry compares equal to it.
                    return cardList.indexOf(card);
                }
            }
        }
        return -1;
    }

    /** The index of the first usable card, -1 for none (or a null list). */
    public static int indexOfUsableCard(final ArrayList<ChargeGetCardTokenListResultBean.UucCardInfo> cardList) {
        if (cardList != null) {
            for (int i = 0; i < cardList.size(); i++) {
                if (cardList.get(i).isUsable()) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Counts usable credit cards.
     */
    public static int countUsableCards(final ArrayList<ChargeGetCardTokenListResultBean.UucCardInfo> cardList) {
        int count = 0;
        if (cardList != null && cardList.size() > 0) {
            for (ChargeGetCardTokenListResultBean.UucCardInfo card : cardList) {
                if (card.isUsable()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Whether no cards are stored.
     */
    public static Boolean hasNoStoredCards(final Context context) {
        // Uses findAll rather than the filtered query in getFirstStoredCard, so any stored row
        // makes this false.
        final ArrayList<CardIdentity> edyList = EdyInfoDao.findAll(AppDatabaseHelper.getInstance(context));
        return edyList.isEmpty();
    }

    /**
     * Registers the stored cards in the shared application info.
     */
    public static void restoreCardTokens(final Context context) {
        // Each row read with the false filter becomes an AppEntry keyed by edyNo; a later row with
        // the same edyNo replaces an earlier one in the map.
        final ArrayList<CardIdentity> edyList = EdyInfoDao.findByOsaifu(
                AppDatabaseHelper.getInstance(context), false);
        for (CardIdentity card : edyList) {
            CardDetails details = new CardDetails();
            details.edyNo = card.edyNo;
            details.issuerId = card.idm;
            AppEntry entry = new AppEntry(details, card.enabled);
            ApplicationShareInfo.getInstance().entries.put(entry.details.edyNo, entry);
        }
    }

    /**
     * Save edy card info to db.
     */
    public static void saveCardToken(final Context context, final CardDetails details, final boolean enabled) {
        try {
            final AppDatabaseHelper dbHelper = AppDatabaseHelper.getInstance(context);
            CardIdentity info = new CardIdentity(details.issuerId, details.edyNo, "", enabled);
            // The row is inserted before the map is updated, so if the insert throws, the map
            // update is skipped; any RuntimeException from either step is dropped.
            EdyInfoDao.insert(dbHelper, info);
            // update ApplicationShareInfo
            final ApplicationShareInfo share = ApplicationShareInfo.getInstance();
            AppEntry entry = new AppEntry(details, enabled);
            share.entries.put(entry.details.edyNo, entry);
        } catch (final RuntimeException e) {
            // swallow
        }
    }

    /**
     * Brings local rows read with the false filter into line with the server list in three passes.
     * Server cards missing locally are inserted as disabled, and are also added to the shared map
     * when isOsaifuCard is true. Matched cards get their design id and idm refreshed. Local cards
     * absent from the server are deleted from the table and the map. Replaced or orphaned design
     * ids are collected in a set, ids the server still uses are removed from it, and the png files
     * of the rest are deleted.
     */
    public static void syncDeviceCards(final FragmentActivity act, final CardGetDeviceCardInfoResultBean cardInfoBean, final boolean isOsaifuCard) {
        List<CardGetDeviceCardInfoResultBean.NfcCardInfo> serverCardList = new ArrayList<>();
        // A null bean is treated as an empty server list, so the second pass then deletes every
        // local row.
        if (cardInfoBean != null) {
            serverCardList = cardInfoBean.getNfcCardInfoList();
        }

        // get db helper instance
        Context context = act.getApplicationContext();
        final AppDatabaseHelper dbHelper = AppDatabaseHelper.getInstance(context);
        // get local card info
        final ArrayList<CardIdentity> localNfcCardInfoList = EdyInfoDao.findByOsaifu(dbHelper, false);

        // Design ids whose image files may be deleted; duplicates collapse, and the third pass
        // spares any id the server still lists.
        Set<String> denylist = new HashSet<>();

        for (CardGetDeviceCardInfoResultBean.NfcCardInfo serverCardInfo : serverCardList) {
            CardIdentity localCardInfo = null;
            for (CardIdentity card : localNfcCardInfoList) {
                // Matching is by edyNo alone, and equals is called on the server's value, so it
                // must not be null.
                if (serverCardInfo.getEdyNo().equals(card.edyNo)) {
                    localCardInfo = card;
                    break;
                }
            }

            if (localCardInfo == null) {
                serverCardInfo.getEdyNo();
                final CardIdentity localNfcCardInfo = new CardIdentity(serverCardInfo.getIdm(), serverCardInfo.getEdyNo(), serverCardInfo.getDesignId(), false);
                EdyInfoDao.insert(dbHelper, localNfcCardInfo);
                if (isOsaifuCard) {
                    final CardDetails cardInfo = new CardDetails();
                    cardInfo.edyNo = serverCardInfo.getEdyNo();
                    cardInfo.issuerId = serverCardInfo.getIdm();
                    final AppEntry entry = new AppEntry(cardInfo, false);
                    // update ApplicationShareInfo
                    final ApplicationShareInfo share = ApplicationShareInfo.getInstance();
                    share.entries.put(entry.details.edyNo, entry);
                }
            } else {
                // When the stored design id differs (compared null-safe), the old id joins the
                // deletion set before it is overwritten, so its image can be removed later.
                if (!DesignUtils.equalsNullSafe(localCardInfo.extraInfo, serverCardInfo.getDesignId())) {
                    serverCardInfo.getDesignId();
                    denylist.add(localCardInfo.extraInfo);
                    localCardInfo.extraInfo = serverCardInfo.getDesignId();
                    EdyInfoDao.update(dbHelper, localCardInfo);
                }
                // The idm is replaced only when the local value is the all-nines literal and the
                // server's value is not; this pass leaves any other stored idm unchanged.
                if (!"9999999999999999".equals(serverCardInfo.getIdm()) && "9999999999999999".equals(localCardInfo.idm)) {
                    serverCardInfo.getIdm();
                    localCardInfo.idm = serverCardInfo.getIdm();
                    EdyInfoDao.update(dbHelper, localCardInfo);
                }
            }
        }

        // delete card info which not exist in the card list.
        for (CardIdentity localCardInfo : localNfcCardInfoList) {
            CardGetDeviceCardInfoResultBean.NfcCardInfo serverCardInfo = null;
            for (CardGetDeviceCardInfoResultBean.NfcCardInfo card : serverCardList) {
                if (localCardInfo.edyNo.equals(card.getEdyNo())) {
                    serverCardInfo = card;
                    break;
                }
            }

            // The row is deleted by edyNo and idm together, and the map entry is removed by edyNo
            // whatever isOsaifuCard is.
            if (serverCardInfo == null) {
                //Delete osaifu card info.
                EdyInfoDao.deleteInTransaction(dbHelper, localCardInfo.edyNo, localCardInfo.idm);

                // Remove card.
                final ApplicationShareInfo share = ApplicationShareInfo.getInstance();
                share.entries.remove(localCardInfo.edyNo);
                denylist.add(localCardInfo.extraInfo);
            }
        }

        // Removing ids the server still uses keeps a shared design: if a deleted card and a kept
        // card both use design D, D leaves the set and D.png survives.
        for (CardGetDeviceCardInfoResultBean.NfcCardInfo serverCardInfo : serverCardList) {
            denylist.remove(serverCardInfo.getDesignId());
        }

        for (String designId : denylist) {
            // A null design id concatenates to "null.png".
            act.deleteFile(designId + ".png");
        }
    }

    /**
     * The card-number prefixes (BIN codes) the service accepts for credit-card registration, as the
     * credit-card input screen stored them (PreferenceStore CREDIT_CARD_BIN_CODE_LIST, comma
     * separated); empty while no list was received (every prefix is then accepted).
     */
    public static java.util.List<String> getAcceptedValues(final Context context) {
        PreferenceStore store = PreferenceStore.getInstance(context);
        // The stored value is cast to String, and a null value yields an empty list.
        String csv = (String) PreferenceStore.PrefKey.CREDIT_CARD_BIN_CODE_LIST.getManipulator().get(store);
        java.util.List<String> values = new ArrayList<>();
        if (csv != null) {
            // Each entry is trimmed and blank entries are skipped, so " 12, ,34 " gives [12, 34].
            for (String value : csv.split(",")) {
                if (!value.trim().isEmpty()) {
                    values.add(value.trim());
                }
            }
        }
        return values;
    }
}
