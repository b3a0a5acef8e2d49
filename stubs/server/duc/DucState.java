/*
 * Replacement of the app's servers (the "duc" gateway API), which cannot be had: the state that
 * DucServer answers from. One instance holds the cards the service knows, with their charge
 * settings, online balance and gifts. Every reply is computed from this state, and requests that
 * change it (receiving a gift, ...) change what later replies report.
 *
 * Seed: system properties (or a properties file named by -Dduc.stub.config) give the cards:
 *   duc.stub.cards = edyNo:idm:mobile[,edyNo:idm:mobile...]   (mobile = true for the phone's chip)
 *   duc.stub.chargeMethod = -1 | 0 | 2 | 3                    (none, credit card, member card, bank)
 *   duc.stub.gifts = amount[,amount...]                       (gifts waiting for every seeded card)
 *   duc.stub.onlineBalance = yen
 *   duc.stub.campaigns = merchantId:promoCode:amount[,...]       (gift campaigns, one gift per card)
 *   duc.stub.autoCharge = true | false; duc.stub.point = issuerId:issuerName (linked programme)
 *   duc.stub.pointIssuers = issuerId:issuerName[,...] (point programmes a card may be linked to;
 *                           the linked programme of duc.stub.point is one of them)
 *   duc.stub.password = the member's password (default edy1234)
 *   duc.stub.memberInfo = the member's registered information, name=value;... (member_info field names)
 *   duc.stub.securityCode = the security code of the member's cards (default 123)
 *   duc.stub.signInMember = the sign-in member the cards belong to (default member-0001, the sign-in
 *                           stand-in's test member); duc.stub.myPage = true | false (cards on that member's
 *                           page, default true; false: on no member's page)
 *   duc.stub.onlineLinked = true | false (card linked to the online account)
 *   duc.stub.cardRefused = true | false (the registered credit card is refused by the card company)
 *   duc.stub.chargeBlackListed = true | false (the member may not charge: black-listed user)
 *   duc.stub.cashChargeRefused = edyNo[,...] (cards whose issuer takes no charge from the cash balance)
 *   duc.stub.initialLock = true | false (a newly registered credit card is in its first-charge lock)
 *   duc.stub.newMember = true | false (the member is new: 10,000 yen a charge instead of a regular member's
 *                        25,000, the chip's own limit; the app then warns of the lowered limit)
 *   duc.stub.passless = true | false (charges from the card need no password: password-less charge is set)
 *   duc.stub.threeDs = true | false (the credit card asks for 3-D Secure before a charge)
 *   duc.stub.issuerGifts = amount[,amount...]                 (card-issuer gifts waiting for every seeded card)
 *   duc.stub.cbt = oldEdyNo:newEdyNo[,...]  (balance transfers the card company booked: a reissued card
 *                    replaces the old one; both are cards of duc.stub.cards)
 *   duc.stub.ekyc = the member's identity check (eKYC) status code (default 4, completed)
 *   duc.stub.memberPoints, duc.stub.memberCash = the card's member's points and cash balance (default 0)
 *   duc.stub.errorInfo = errNo:handlingType:message[,...]   (error information the service holds,
 *                        looked up by get_error_info; handlingType 0-4 as ErrorInfoHandler reads it)
 *   duc.stub.news / duc.stub.notices / duc.stub.campaignNews = id[,id...] (top page content published; the
 *                        last id is the area's latest marker); duc.stub.urgency = title~url~target[;...]
 *                        (urgent notices of the top page, in effect for seven days)
 *   duc.stub.creditBins = prefix[,prefix...] (card-number prefixes (BIN codes) accepted for credit-card
 *                    registration; none: every prefix), duc.stub.creditBinsUpdated = the list's time
 *   duc.stub.cardDesigns = category:designId:name:RRGGBB[,...] (card pictures offered per kind of card:
 *                    rakuten, credit, other; default two of each)
 * Defaults: one phone card 2000000000000001 / 0123456789ABCDEF, member-card charge, two gifts.
 */
package server.duc;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public final class DucState {

    /** A gift waiting to be received by one card. */
    public static final class Gift {
        public final String lotNo;
        public final String lotSubNo;
        public final int amount;
        public final String title;
        public final Date effectiveUntil;
        /** Merchant that gives the gift; campaign gifts carry the campaign's merchant id. */
        public final String merchantId;

        Gift(String lotNo, String lotSubNo, int amount, String title, Date effectiveUntil, String merchantId) {
            this.merchantId = merchantId;
            this.lotNo = lotNo;
            this.lotSubNo = lotSubNo;
            this.amount = amount;
            this.title = title;
            this.effectiveUntil = effectiveUntil;
        }
    }

    /** A credit card registered for charging. */
    public static final class CreditCard {
        public final String number;
        public final String brandCode;
        /** Last month of validity, yyyyMM. */
        public final String expiry;
        public final boolean rakutenCard;
        public final String token;
        /** The card company refuses charges with this card. */
        public boolean refused;
        /** The card company asks for 3-D Secure before a charge. */
        public boolean threeDs;
        /** A member card whose security code was checked once (its first authentication); others ask for it. */
        public boolean authenticated;
        /** The card's security code (member cards; duc.stub.securityCode, default 123). */
        public String securityCode;

        CreditCard(String number, String brandCode, String expiry, boolean rakutenCard, String token) {
            this.number = number;
            this.brandCode = brandCode;
            this.expiry = expiry;
            this.rakutenCard = rakutenCard;
            this.token = token;
        }

        public String last4() {
            return number.substring(number.length() - 4);
        }

        public String masked() {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < number.length() - 4; i++) {
                sb.append('*');
            }
            return sb.append(last4()).toString();
        }
    }

    /** A card (chip or plastic) the service knows. */
    public static final class Card {
        public final String edyNo;
        /** Set again when a card kept under the fixed IDm sends the one read from it. */
        public String idm;
        public final boolean mobile;
        /** Device the card is registered to; null while not bound to one. */
        public String deviceId;
        /** ChargeSetting code: -1 none, 0 credit card, 2 member card, 3 bank. */
        public String chargeMethod;
        public CreditCard creditCard;
        public final List<CreditCard> memberCards = new ArrayList<>();
        public String selectedMemberCardToken;
        public String memberId;
        public final List<String[]> bankAccounts = new ArrayList<>();
        public int onlineBalance;
        public final List<Gift> gifts = new ArrayList<>();
        /** FSS sessions opened by receiving a gift: session id -> amount to write to the chip. */
        public final Map<String, Integer> pendingWrites = new LinkedHashMap<>();
        /** Chip write sessions that ran: session id to the chip balance after the write. */
        public final Map<String, Long> finishedWrites = new LinkedHashMap<>();
        /** What each write session carries: "charge", else a gift. */
        public final Map<String, String> writeKinds = new LinkedHashMap<>();
        /** Yen each write session added to the chip (the trade of its FSS result). */
        public final Map<String, Integer> writtenAmounts = new LinkedHashMap<>();
        /** The gift each gift session writes, back on the card's list when the chip refuses the write. */
        public final Map<String, Gift> giftWrites = new LinkedHashMap<>();
        public String authToken;
        public String memberPassword;
        /** Member service registration, point programme and auto-charge settings. */
        public boolean serviceRegistered = true;
        /**
         * The member's registered information (member_info fields as the app sends them: last_name,
         * first_name, sex, birth_year, birth_month, birth_day, zip_num, tel_num, email,
         * navi_permission); empty while the member has registered none.
         */
        public final Map<String, String> memberInfo = new LinkedHashMap<>();
        public String pointIssuerId;
        public String pointIssuerName;
        /** Point link state: "1" linked, "0" not linked. */
        public String pointStatus = "0";
        /** What the member allowed when linking the member-ID programme: mails, and the service's notices (navi). */
        public boolean pointMailPermission;
        public boolean pointNaviPermission;
        public boolean autoChargeEnabled;
        public int autoChargeThreshold;
        public int autoChargeAmount;
        public int autoChargeLimit;
        /** The auto-charge charge session opened by auto_charge_init, or null. */
        public String autoChargeSessionId;
        /** Whether the card is linked to the online account. */
        public boolean onlineLinked;
        /** Charges of this member are refused (black-listed user). */
        public boolean chargeBlackListed;
        /** The card's issuer takes no charge from the member's cash balance (duc.stub.cashChargeRefused). */
        public boolean cashChargeRefused;
        /** Password-less charge is set for the card (charges are confirmed without the member's password). */
        public boolean passless;
        /** The credit card was registered lately and may not charge yet (first-charge lock). */
        public boolean initialLockOut;
        /** The card's member is new: the service lowers the charge limit (duc.stub.newMember). */
        public boolean newMember;
        /** Charge orders of 3-D Secure: order id to whether the member passed the check. */
        public final Map<String, Boolean> orders = new LinkedHashMap<>();
        /** 3-D Secure checks under way: md to order id. */
        public final Map<String, String> threeDsChecks = new LinkedHashMap<>();
        /** Yen charged to this card through the service (credit card, member card, bank). */
        public int chargedTotal;
        /** The member (sign-in subject) whose My Page and online account hold the card; null while on none. */
        public String myPageMember;
        /** Tap-to-charge (charge at the shop's terminal from the partner card) is set for this card. */
        public boolean posac;
        /** The member's identity check (eKYC) status code: "4" completed, "0" not applied, ... (duc.stub.ekyc). */
        public String ekycStatus = "4";
        /** The card's member's points and cash balance at the service (duc.stub.memberPoints, duc.stub.memberCash). */
        public int memberPoints;
        public int memberCash;

        /** The token of the last credit-card check (member_service_auth_credit_card), or null. */
        public String creditAuthToken;

        /** The card's design picture id (the app keeps the picture chosen for the card under it). */
        public String designId;

        Card(String edyNo, String idm, boolean mobile) {
            this.edyNo = edyNo;
            this.idm = idm;
            this.mobile = mobile;
            this.designId = "design_" + edyNo;
        }
    }

    /** A balance transfer the card company booked: the old card's balance moves to its reissued card. */
    public static final class Transfer {
        public final String oldEdyNo;
        public final String newEdyNo;
        /** Token the new-card check hands out; the later steps name the transfer by it. */
        public String token;
        /** Balance of the new card when it was checked. */
        public int newCardBalance = -1;
        /** Value taken off the old card (its whole balance), -1 until the old card was subtracted. */
        public int amount = -1;
        /** Whether the value taken off the old card was written onto the new card. */
        public boolean charged;

        Transfer(String oldEdyNo, String newEdyNo) {
            this.oldEdyNo = oldEdyNo;
            this.newEdyNo = newEdyNo;
        }
    }

    /**
     * The member the service signs in with member ID and password (coop_rakuten_login): the sign-in service's known
     * member, from the sign-in stand-in's own settings (signin.stub.user, signin.stub.password).
     */
    public final String signInUser = System.getProperty("signin.stub.user", "edy.member");
    public final String signInPassword = System.getProperty("signin.stub.password", "pass1234");
    /** Access tokens of those sign-ins, to the member ID. */
    public final Map<String, String> memberLoginTokens = new LinkedHashMap<>();

    /** Security codes handed to the card company's token service: cvv token to the code it stands for. */
    public final Map<String, String> cvvTokens = new LinkedHashMap<>();

    /** Booked balance transfers, by the new card's number. */
    public final Map<String, Transfer> transfers = new LinkedHashMap<>();

    /**
     * A secure-server session with a physical card held to the phone's NFC reader (the app's TCAP relay, see the
     * shadow of FssTcapCommunicator): the server reads the card's number and purse, then writes the purse.
     * kind: "cbt_subtract" (the whole balance off the old card of a transfer), "cbt_charge" (the transfer's value
     * onto its new card), "posac_set" / "posac_disable" (tap-to-charge turned on / off for the card), "gift" / "charge" (a booked write onto
     * the card, see toCardSession; its transfer only carries the value).
     */
    public static final class CardSession {
        public final String kind;
        public final Card card;
        public final Transfer transfer;
        /** Exchanges done so far: 0 nothing, 1 card read, 2 purse written. */
        public int round;
        public long balanceAfter;

        CardSession(String kind, Card card, Transfer transfer) {
            this.kind = kind;
            this.card = card;
            this.transfer = transfer;
        }
    }

    /** Pages of the public point programme handed out: token to "edyNo:purpose". */
    public final Map<String, String> myNumberPointTargets = new LinkedHashMap<>();

    /** Open sessions with physical cards, by session id. */
    public final Map<String, CardSession> cardSessions = new LinkedHashMap<>();

    /** Opens a session with the physical card; returns its id. */
    public synchronized String openCardSession(String kind, Card card, Transfer transfer) {
        String session = newToken();
        cardSessions.put(session, new CardSession(kind, card, transfer));
        return session;
    }

    /**
     * A write session booked for a physical card (a gift, the centre balance) runs with the card on the reader: it
     * becomes a card session of the same id that writes the booked value. Returns whether it did.
     */
    public synchronized boolean toCardSession(String session) {
        for (Card card : cards.values()) {
            Integer amount = card.mobile || session == null ? null : card.pendingWrites.remove(session);
            if (amount != null) {
                Transfer value = new Transfer(null, card.edyNo);
                value.amount = amount;
                cardSessions.put(session, new CardSession(card.writeKinds.getOrDefault(session, "gift"), card, value));
                return true;
            }
        }
        return false;
    }

    /** The booked transfer with this token, or null. */
    public synchronized Transfer transferByToken(String token) {
        for (Transfer transfer : transfers.values()) {
            if (token != null && token.equals(transfer.token)) {
                return transfer;
            }
        }
        return null;
    }

    /** Merchant of the plain gifts seeded for every card. */
    public static final String GIFT_MERCHANT = "00000000";
    /** Merchant of the card issuer's gifts (the card-issuer gift list counts them apart). */
    public static final String GIFT_CARD_ISSUER = "99990000";

    /** The card's card-issuer gifts still within their effective date. */
    public synchronized int specialGiftCount(Card card) {
        int count = 0;
        Date now = new Date();
        for (Gift gift : card.gifts) {
            if (GIFT_CARD_ISSUER.equals(gift.merchantId) && !gift.effectiveUntil.before(now)) {
                count++;
            }
        }
        return count;
    }

    /** A gift campaign: a promo code of a merchant that grants one gift per card. */
    public static final class Campaign {
        public final String merchantId;
        public final String promoCode;
        public final int amount;
        /** Cards (edy numbers) that were already granted this campaign's gift. */
        public final java.util.Set<String> granted = new java.util.HashSet<>();

        Campaign(String merchantId, String promoCode, int amount) {
            this.merchantId = merchantId;
            this.promoCode = promoCode;
            this.amount = amount;
        }
    }

    public final List<Campaign> campaigns = new ArrayList<>();
    private final Map<String, Card> cards = new LinkedHashMap<>();
    /** Feedback received: {token, category, rating, text}. */
    public final List<String[]> feedback = new ArrayList<>();
    /** Push service: access tokens issued, and device registrations {push token, card number, opts}. */
    public final List<String> pushTokens = new ArrayList<>();
    public final List<String[]> pushDevices = new ArrayList<>();
    /** Access tokens of members whose charging is blocked; a release removes the token. */
    public final java.util.Set<String> blackListed = new java.util.HashSet<>();
    /** Error information by error number (get_error_info): {handlingType, message}. */
    public final Map<Integer, String[]> errorInfos = new LinkedHashMap<>();
    /** Point programmes a card may be linked to: issuer id to name. */
    public final Map<String, String> pointIssuers = new LinkedHashMap<>();
    /** The programmes among them linked through their own site: the app only switches the card's link (no input). */
    public final java.util.Set<String> indirectPointIssuers = new java.util.HashSet<>();
    /** Their sites, where a link made there is also ended (the app opens it to cancel): issuer id to address. */
    public final Map<String, String> pointSites = new LinkedHashMap<>();
    /** The programme among them signed in with an au ID (process type 5): the app opens au's sign-in page. */
    public String auPointIssuer;
    /** The member-ID programme among them (process type 4): the app signs the member in and links the card for the member. */
    public String rakutenPointIssuer;
    /** au's sign-in page (outside the service; the app only opens it). */
    public String auSignInPage = "https://connect.auone.jp/";
    /** au sign-ins started: session to the card's Edy number; au sends the member back with session and au_id. */
    public final Map<String, String> auSignIns = new LinkedHashMap<>();

    /** Value sent from an old phone, held for the new one: phone number, password, amount. */
    public static final class Deposit {
        public final String tel;
        public final String password;
        public final int amount;
        public final String receiptId;
        /** Held until this day; then it goes back. */
        public final Date heldUntil;
        /** The token of the last receipt sign-in. */
        public String authToken;

        Deposit(String tel, String password, int amount, String receiptId, Date heldUntil) {
            this.tel = tel;
            this.password = password;
            this.amount = amount;
            this.receiptId = receiptId;
            this.heldUntil = heldUntil;
        }
    }

    /** Deposits by phone number (duc.stub.deposits: tel:password:amount,...). */
    public final Map<String, Deposit> deposits = new LinkedHashMap<>();

    /** A card's take-over to another phone, booked by its member with the settings that go along. */
    public static final class TakeOver {
        public final String member;
        public final boolean autoCharge;
        public final String pushMessages;
        public final boolean chargeNotice;
        public final int chargeNoticeAmount;
        /** The card handed over, as it stood when the take-over was booked (the server forgets it once removed). */
        public Card card;

        TakeOver(String member, boolean autoCharge, String pushMessages, boolean chargeNotice, int chargeNoticeAmount) {
            this.member = member;
            this.autoCharge = autoCharge;
            this.pushMessages = pushMessages;
            this.chargeNotice = chargeNotice;
            this.chargeNoticeAmount = chargeNoticeAmount;
        }
    }

    /** Take-overs by card number (/duc/edy_online_regist_take_over_info). */
    public final Map<String, TakeOver> takeOvers = new LinkedHashMap<>();

    /** Holds amount for the phone number until 30 days from now; returns the deposit. */
    public synchronized Deposit deposit(String tel, String password, int amount) {
        Calendar until = Calendar.getInstance();
        until.add(Calendar.DATE, 30);
        Deposit deposit = new Deposit(tel, password, amount, newToken(), until.getTime());
        deposits.put(tel, deposit);
        return deposit;
    }
    /** A card picture the service offers: its id, name and colour (0xRRGGBB). */
    public static final class CardDesign {
        public final String category;
        public final String designId;
        public final String name;
        public final int rgb;

        CardDesign(String category, String designId, String name, int rgb) {
            this.category = category;
            this.designId = designId;
            this.name = name;
            this.rgb = rgb;
        }
    }

    /** Card pictures offered, in order (duc.stub.cardDesigns). */
    public final List<CardDesign> cardDesigns = new ArrayList<>();

    /** The card pictures offered for this kind of card (rakuten, credit, other); empty for an unknown kind. */
    public synchronized List<CardDesign> cardDesigns(String category) {
        List<CardDesign> list = new ArrayList<>();
        for (CardDesign design : cardDesigns) {
            if (design.category.equals(category)) {
                list.add(design);
            }
        }
        return list;
    }

    private final SecureRandom random = new SecureRandom();
    private int lotSerial = 1;

    public static DucState fromSystemProperties() {
        Properties props = new Properties();
        String config = System.getProperty("duc.stub.config");
        if (config != null) {
            try (InputStream in = new FileInputStream(config)) {
                props.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + config, e);
            }
        }
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("duc.stub.")) {
                props.setProperty(name, System.getProperty(name));
            }
        }
        return new DucState(props);
    }

    /** Card-number prefixes accepted for credit-card registration (empty: all) and the time of that list. */
    public final List<String> creditBins = new ArrayList<>();
    public String creditBinsUpdated;

    /** The point-card partner service of the point-card SDK (its members by sign-in member ID). */
    public final PointCardState pointCard;

    public DucState(Properties props) {
        pointCard = new PointCardState(props, this);
        for (String bin : props.getProperty("duc.stub.creditBins", "").split(",")) {
            if (!bin.trim().isEmpty()) {
                creditBins.add(bin.trim());
            }
        }
        creditBinsUpdated = props.getProperty("duc.stub.creditBinsUpdated", "2026/01/01 00:00:00");
        seedTopNotices(props);
        for (String entry : props.getProperty("duc.stub.errorInfo", "").split(",")) {
            String[] parts = entry.trim().split(":", 3);
            if (parts.length == 3) {
                errorInfos.put(Integer.parseInt(parts[0]), new String[]{parts[1], parts[2]});
            }
        }
        for (String entry : (props.getProperty("duc.stub.pointIssuers", "") + "," + props.getProperty("duc.stub.point", "")).split(",")) {
            int colon = entry.indexOf(':');
            if (colon > 0) {
                pointIssuers.put(entry.substring(0, colon).trim(), entry.substring(colon + 1).trim());
            }
        }
        for (String entry : props.getProperty("duc.stub.deposits", "").split(",")) {
            String[] parts = entry.trim().split(":");
            if (parts.length == 3) {
                deposit(parts[0], parts[1], Integer.parseInt(parts[2]));
            }
        }
        for (String entry : props.getProperty("duc.stub.cardDesigns",
                "rakuten:101:Crimson:BF0000,rakuten:102:Silver:C0C0C0,credit:201:Navy:1F3A93,credit:202:Gold:D4AF37,"
                        + "other:301:Green:2E8B57,other:302:Sky:87CEEB").split(",")) {
            String[] parts = entry.trim().split(":");
            if (parts.length == 4) {
                cardDesigns.add(new CardDesign(parts[0], parts[1], parts[2], Integer.parseInt(parts[3], 16)));
            }
        }
        String spec = props.getProperty("duc.stub.cards", "2000000000000001:0123456789ABCDEF:true");
        String method = props.getProperty("duc.stub.chargeMethod", "2");
        int online = Integer.parseInt(props.getProperty("duc.stub.onlineBalance", "0"));
        String gifts = props.getProperty("duc.stub.gifts", "500,1000");
        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.YEAR, 3);
        String expiryText = new SimpleDateFormat("yyyyMM", Locale.US).format(expiry.getTime());
        for (String entry : props.getProperty("duc.stub.campaigns", "99930010:00000001:100").split(",")) {
            String[] parts = entry.trim().split(":");
            if (parts.length == 3) {
                campaigns.add(new Campaign(parts[0], parts[1], Integer.parseInt(parts[2])));
            }
        }
        for (String entry : props.getProperty("duc.stub.cbt", "").split(",")) {
            String[] parts = entry.trim().split(":");
            if (parts.length == 2) {
                transfers.put(parts[1], new Transfer(parts[0], parts[1]));
            }
        }
        for (String entry : spec.split(",")) {
            String[] parts = entry.trim().split(":");
            if (parts.length < 2) {
                continue;
            }
            Card card = new Card(parts[0], parts[1].toUpperCase(Locale.US), parts.length < 3 || Boolean.parseBoolean(parts[2]));
            card.chargeMethod = method;
            card.onlineBalance = online;
            card.memberId = "member" + card.edyNo.substring(card.edyNo.length() - 4);
            card.memberPassword = props.getProperty("duc.stub.password", "edy1234");
            // duc.stub.memberInfo: name=value;... (default: a member registered with sample information)
            for (String field : props.getProperty("duc.stub.memberInfo",
                    "last_name=ヤマダ;first_name=タロウ;sex=1;birth_year=1980;birth_month=01;birth_day=15;"
                            + "zip_num=1000001;tel_num=0312345678;email=taro@example.com;navi_permission=0").split(";")) {
                int eq = field.indexOf('=');
                if (eq > 0) {
                    card.memberInfo.put(field.substring(0, eq).trim(), field.substring(eq + 1).trim());
                }
            }
            card.myPageMember = Boolean.parseBoolean(props.getProperty("duc.stub.myPage", "true"))
                    ? props.getProperty("duc.stub.signInMember", "member-0001") : null;
            card.autoChargeEnabled = Boolean.parseBoolean(props.getProperty("duc.stub.autoCharge", "false"));
            card.autoChargeThreshold = 1000;
            card.autoChargeAmount = 3000;
            card.autoChargeLimit = 30000;
            String point = props.getProperty("duc.stub.point", "");
            if (point.contains(":")) {
                card.pointIssuerId = point.substring(0, point.indexOf(':'));
                card.pointIssuerName = point.substring(point.indexOf(':') + 1);
                card.pointStatus = "1";
            }
            card.onlineLinked = Boolean.parseBoolean(props.getProperty("duc.stub.onlineLinked", "true"));
            CreditCard member = new CreditCard("5300000000001234", "MASTER", expiryText, true, newToken());
            // the card chosen for charging was checked with its security code when it was chosen
            member.authenticated = true;
            member.securityCode = props.getProperty("duc.stub.securityCode", "123");
            card.memberCards.add(member);
            // the member card is the one charged from only while it is the charge method
            if (!"-1".equals(method)) {
                card.selectedMemberCardToken = member.token;
            }
            card.creditCard = new CreditCard("4100000000005678", "VISA", expiryText, false, newToken());
            card.creditCard.refused = Boolean.parseBoolean(props.getProperty("duc.stub.cardRefused", "false"));
            card.creditCard.threeDs = Boolean.parseBoolean(props.getProperty("duc.stub.threeDs", "false"));
            card.chargeBlackListed = Boolean.parseBoolean(props.getProperty("duc.stub.chargeBlackListed", "false"));
            card.passless = Boolean.parseBoolean(props.getProperty("duc.stub.passless", "false"));
            card.cashChargeRefused = ("," + props.getProperty("duc.stub.cashChargeRefused", "") + ",").contains("," + card.edyNo + ",");
            card.initialLockOut = Boolean.parseBoolean(props.getProperty("duc.stub.initialLock", "false"));
            card.newMember = Boolean.parseBoolean(props.getProperty("duc.stub.newMember", "false"));
            card.bankAccounts.add(new String[]{"1234567", "Bank", "RAKUTEN", "Main", newToken()});
            card.ekycStatus = props.getProperty("duc.stub.ekyc", "4");
            card.memberPoints = Integer.parseInt(props.getProperty("duc.stub.memberPoints", "0"));
            card.memberCash = Integer.parseInt(props.getProperty("duc.stub.memberCash", "0"));
            for (String amount : gifts.split(",")) {
                if (!amount.trim().isEmpty()) {
                    addGift(card, Integer.parseInt(amount.trim()));
                }
            }
            for (String amount : props.getProperty("duc.stub.issuerGifts", "").split(",")) {
                if (!amount.trim().isEmpty()) {
                    addGift(card, Integer.parseInt(amount.trim()), GIFT_CARD_ISSUER, "card issuer gift");
                }
            }
            cards.put(card.edyNo, card);
        }
    }

    public synchronized Gift addGift(Card card, int amount) {
        return addGift(card, amount, GIFT_MERCHANT, "Gift " + amount + " yen");
    }

    public synchronized Gift addGift(Card card, int amount, String merchantId, String title) {
        Calendar until = Calendar.getInstance();
        until.add(Calendar.DATE, 30);
        return addGift(card, amount, merchantId, title, until.getTime());
    }

    /**
     * The point-charge page's exchange (the page is outside the app): takes the points from the card's
     * member and leaves a gift of that value for the card, which the app then receives (gift/start).
     * Null when the member has too few points.
     */
    public synchronized Gift exchangePoints(Card card, int points) {
        if (points <= 0 || card.memberPoints < points) {
            return null;
        }
        card.memberPoints -= points;
        return addGift(card, points, GIFT_MERCHANT, "Point charge " + points + " yen");
    }

    /** An Edy-to-cash payment: its card, amount and the chip session that takes the value off. */
    public static final class CashReceipt {
        final String edyNo;
        public final int amount;
        public String session;

        CashReceipt(String edyNo, int amount) {
            this.edyNo = edyNo;
            this.amount = amount;
        }
    }

    /** Edy-to-cash payments not granted yet: receipt number to payment. */
    public final Map<String, CashReceipt> cashReceipts = new LinkedHashMap<>();

    public synchronized String registerCashPayment(Card card, int amount) {
        String receiptNo = newToken();
        cashReceipts.put(receiptNo, new CashReceipt(card.edyNo, amount));
        return receiptNo;
    }

    /** The card's payment with this receipt number, or null. */
    public synchronized CashReceipt cashReceipt(Card card, String receiptNo) {
        CashReceipt receipt = receiptNo == null ? null : cashReceipts.get(receiptNo);
        return receipt != null && receipt.edyNo.equals(card.edyNo) ? receipt : null;
    }

    /** Opens the chip session that takes the payment's amount off the chip. */
    public synchronized String startCashPayment(Card card, CashReceipt receipt) {
        String session = newToken();
        card.pendingWrites.put(session, -receipt.amount);
        receipt.session = session;
        return session;
    }

    /**
     * Grants the card's payments whose chip session ran to the member's cash balance, once each.
     * Returns the amount granted.
     */
    public synchronized int grantCash(Card card) {
        int granted = 0;
        for (Iterator<CashReceipt> it = cashReceipts.values().iterator(); it.hasNext(); ) {
            CashReceipt receipt = it.next();
            if (receipt.edyNo.equals(card.edyNo) && receipt.session != null
                    && card.finishedWrites.containsKey(receipt.session)) {
                card.memberCash += receipt.amount;
                granted += receipt.amount;
                it.remove();
            }
        }
        return granted;
    }

    /** A gift that may be received until the given date (a past date: an expired gift). */
    public synchronized Gift addGift(Card card, int amount, String merchantId, String title, Date effectiveUntil) {
        int serial = lotSerial++;
        Gift gift = new Gift(String.format(Locale.US, "L%08d", serial), String.format(Locale.US, "%04d", serial),
                amount, title, effectiveUntil, merchantId);
        card.gifts.add(gift);
        return gift;
    }

    /**
     * The card with this number and IDm, or null when the service does not know it. The app's
     * request beans do not all put the two values in the same header slot, so they are matched in
     * either order.
     */
    /**
     * Checks the reissued card held to the reader for its booked transfer: the card must be the new card of one,
     * its balance must be readable; the check hands out the transfer's token (the same one when checked again).
     */
    public synchronized Transfer checkNewCard(Card card, int balance) {
        Transfer transfer = transfers.get(card.edyNo);
        if (transfer == null || balance < 0) {
            return null;
        }
        if (transfer.token == null) {
            transfer.token = newToken();
        }
        transfer.newCardBalance = balance;
        return transfer;
    }

    public synchronized Card findCard(String edyNo, String idm) {
        Card card = match(edyNo, idm);
        return card != null ? card : match(idm, edyNo);
    }

    private Card match(String edyNo, String idm) {
        Card card = edyNo == null ? null : cards.get(edyNo);
        if (card == null || idm == null || !card.idm.equalsIgnoreCase(idm)) {
            return null;
        }
        return card;
    }

    /**
     * Grants the campaign's gift to the card once. Returns the new gift, or null when the promo
     * code is unknown for the merchant or the card already had it.
     */
    public synchronized Gift grantCampaign(Card card, String merchantId, String promoCode) {
        for (Campaign campaign : campaigns) {
            if (campaign.merchantId.equals(merchantId) && campaign.promoCode.equals(promoCode)) {
                if (!campaign.granted.add(card.edyNo)) {
                    return null;
                }
                return addGift(card, campaign.amount, merchantId, "Campaign " + campaign.amount + " yen");
            }
        }
        return null;
    }

    /** Cards registered to the device, and those not yet bound to any device. */
    public synchronized List<Card> cardsForDevice(String deviceId) {
        List<Card> list = new ArrayList<>();
        for (Card card : cards.values()) {
            if (card.deviceId == null || card.deviceId.equals(deviceId)) {
                list.add(card);
            }
        }
        return list;
    }

    /**
     * Takes the gift out of the card's list and opens a write session for its amount. Returns the
     * session id, or null when no such gift waits (already received, or never existed).
     */
    public synchronized String receiveGift(Card card, String lotNo, String lotSubNo) {
        Date now = new Date();
        for (Iterator<Gift> it = card.gifts.iterator(); it.hasNext(); ) {
            Gift gift = it.next();
            if (gift.lotNo.equals(lotNo) && (lotSubNo == null || gift.lotSubNo.equals(lotSubNo))) {
                if (gift.effectiveUntil.before(now)) {
                    return null;
                }
                it.remove();
                String session = newToken();
                card.pendingWrites.put(session, gift.amount);
                card.giftWrites.put(session, gift);
                return session;
            }
        }
        return null;
    }

    /**
     * Books a charge of this amount for the card and opens the chip write session that carries it
     * to the chip. Returns the session id.
     */
    public synchronized String openCharge(Card card, int amount) {
        String session = newToken();
        card.pendingWrites.put(session, amount);
        card.writeKinds.put(session, "charge");
        card.chargedTotal += amount;
        return session;
    }

    /**
     * Runs the chip side of a write session: takes the pending amount of the session. Returns the
     * amount to add, or null when nothing waits under it. The balance after the write is recorded
     * by {@link #finishWrite}.
     */
    public synchronized Integer takeWrite(Card card, String session) {
        Integer amount = card.pendingWrites.remove(session);
        if (amount != null) {
            card.finishedWrites.put(session, null);
            card.writtenAmounts.put(session, amount);
        }
        return amount;
    }

    public synchronized void finishWrite(Card card, String session, long balanceAfter) {
        card.finishedWrites.put(session, balanceAfter);
    }

    /**
     * The chip refused the session's write (over its holding limit): nothing was written and the session has no
     * result; its gift waits on the card's list again, any other value waits to be written.
     */
    public synchronized void refuseWrite(Card card, String session) {
        Integer amount = card.writtenAmounts.remove(session);
        card.finishedWrites.remove(session);
        Gift gift = card.giftWrites.remove(session);
        if (gift != null) {
            card.gifts.add(gift);
        } else if (amount != null) {
            card.pendingWrites.put(session, amount);
        }
    }

    /** Issue sessions opened by issue_start_edy_issue: session id to the IDm of the chip. */
    private final Map<String, String> issueSessions = new LinkedHashMap<>();
    /** Issue sessions whose chip write ran: session id to the card issued. */
    private final Map<String, Card> issuedCards = new LinkedHashMap<>();
    /** Card numbers handed out by issues: 2000 0000 0010 0001 and on. */
    private long nextIssueNo = 2000000000100001L;

    /**
     * Opens the issue of the e-money on the chip with this IDm. Returns the session id, or null
     * when the chip already holds a card the service knows.
     */
    public synchronized String openIssue(String idm) {
        for (Card card : cards.values()) {
            if (card.idm.equalsIgnoreCase(idm)) {
                return null;
            }
        }
        String session = newToken();
        issueSessions.put(session, idm.toUpperCase(Locale.US));
        return session;
    }

    /** Removal sessions: session → card number. */
    private final Map<String, String> deleteSessions = new LinkedHashMap<>();

    public synchronized String openDelete(Card card) {
        String session = newToken();
        deleteSessions.put(session, card.edyNo);
        return session;
    }

    /** Ends the card's removal session: the card is no longer known. False when the session is not the card's. */
    public synchronized boolean takeDelete(Card card, String session) {
        if (session == null || !card.edyNo.equals(deleteSessions.get(session))) {
            return false;
        }
        deleteSessions.remove(session);
        cards.remove(card.edyNo);
        return true;
    }

    public synchronized boolean isIssueSession(String session) {
        return session != null && (issueSessions.containsKey(session) || issuedCards.containsKey(session));
    }

    /**
     * Runs the chip side of an issue: the chip with this IDm gets a new card number, which the
     * service then knows as a phone card. Returns the card, or null when the session is not one
     * for this chip or already ran.
     */
    public synchronized Card takeIssue(String session, String idm) {
        String expected = issueSessions.get(session);
        if (expected == null || idm == null || !expected.equalsIgnoreCase(idm)) {
            return null;
        }
        issueSessions.remove(session);
        Card card = new Card(String.valueOf(nextIssueNo++), expected, true);
        card.chargeMethod = "-1";
        card.memberId = "member" + card.edyNo.substring(card.edyNo.length() - 4);
        cards.put(card.edyNo, card);
        issuedCards.put(session, card);
        return card;
    }

    /** The card an issue session gave, or null before its chip write. */
    public synchronized Card issuedCard(String session) {
        return issuedCards.get(session);
    }

    /**
     * Books what the centre holds for the card (its gifts whose date has not passed; they are
     * then received; and the charges booked whose chip write never ran) into one chip write session.
     * Returns the session id.
     */
    public synchronized String openCentreBalance(Card card) {
        Date now = new Date();
        int held = 0;
        for (Iterator<Gift> it = card.gifts.iterator(); it.hasNext(); ) {
            Gift gift = it.next();
            if (!gift.effectiveUntil.before(now)) {
                held += gift.amount;
                it.remove();
            }
        }
        int charged = 0;
        for (Iterator<Map.Entry<String, Integer>> it = card.pendingWrites.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Integer> write = it.next();
            if ("charge".equals(card.writeKinds.get(write.getKey()))) {
                charged += write.getValue();
                it.remove();
            }
        }
        String session = newToken();
        card.pendingWrites.put(session, held + charged);
        card.writeKinds.put(session, held == 0 && charged > 0 ? "charge" : "gift");
        return session;
    }

    /** The oldest session that the service booked but whose chip write never ran, or null. */
    public synchronized String unwrittenSession(Card card) {
        Iterator<String> it = card.pendingWrites.keySet().iterator();
        return it.hasNext() ? it.next() : null;
    }

    /** Moves between the chip and the online balance already done, by execution id: their write session. */
    public final Map<String, String> movesDone = new LinkedHashMap<>();

    /**
     * Moves amount between the online balance and the chip: DOWN takes it from the online balance
     * onto the chip, UP from the chip into the online balance. Opens the chip write session (a
     * negative amount takes value off the chip) and returns its id. A move whose execution id was
     * already done returns the same session and changes nothing again.
     */
    public synchronized String moveOnline(Card card, boolean down, int amount, String executionId) {
        if (executionId != null && movesDone.containsKey(executionId)) {
            return movesDone.get(executionId);
        }
        card.onlineBalance += down ? -amount : amount;
        String session = newToken();
        card.pendingWrites.put(session, down ? amount : -amount);
        if (executionId != null) {
            movesDone.put(executionId, session);
        }
        return session;
    }

    /** The deposit whose last receipt sign-in gave this token (null: none). */
    public synchronized Deposit depositByToken(String token) {
        for (Deposit deposit : deposits.values()) {
            if (token != null && token.equals(deposit.authToken)) {
                return deposit;
            }
        }
        return null;
    }

    /**
     * Receives amount of the value held for a device change onto the card's chip: the deposit keeps
     * what is left (it is gone when all is received); gives the chip-write session. A repeated
     * execution id is not received twice.
     */
    public synchronized String receiveDeposit(Card card, Deposit deposit, int amount, String executionId) {
        if (executionId != null && movesDone.containsKey(executionId)) {
            return movesDone.get(executionId);
        }
        deposits.remove(deposit.tel);
        if (amount < deposit.amount) {
            Deposit rest = new Deposit(deposit.tel, deposit.password, deposit.amount - amount, deposit.receiptId,
                    deposit.heldUntil);
            rest.authToken = deposit.authToken;
            deposits.put(rest.tel, rest);
        }
        String session = newToken();
        card.pendingWrites.put(session, amount);
        if (executionId != null) {
            movesDone.put(executionId, session);
        }
        return session;
    }

    public synchronized int giftTotal(Card card) {
        int sum = 0;
        for (Gift gift : card.gifts) {
            sum += gift.amount;
        }
        return sum;
    }

    public synchronized void addFeedback(String token, String category, String rating, String text) {
        feedback.add(new String[]{token, category, rating, text});
    }

    /**
     * The top page's web content (the pages themselves are outside): for each area (news, notice,
     * campaign) the ids of what was published, oldest first; the newest id is the area's "latest"
     * marker. Seeded by duc.stub.news / duc.stub.notices / duc.stub.campaignNews = id[,id...].
     */
    public final Map<String, List<String>> published = new LinkedHashMap<>();

    /** An urgent notice of the top page's urgency area. */
    public static final class UrgentNotice {
        public final String title;
        public final String url;
        /** Apps the notice is for, "|"-separated (e.g. androidedyapp|iosedyapp). */
        public final String target;
        /** Category the notice belongs to (the request's classify; 1 = the app's top page). */
        public final String classify;
        public final Date from;
        public final Date to;

        UrgentNotice(String title, String url, String target, String classify, Date from, Date to) {
            this.title = title;
            this.url = url;
            this.target = target;
            this.classify = classify;
            this.from = from;
            this.to = to;
        }

        /** Whether the notice is in effect at this moment. */
        public boolean inEffect(Date now) {
            return (from == null || !from.after(now)) && (to == null || !to.before(now));
        }
    }

    /**
     * Urgent notices (duc.stub.urgency = title~url~target[;...], classify 1, in effect from now for
     * seven days).
     */
    public final List<UrgentNotice> urgentNotices = new ArrayList<>();

    private void seedTopNotices(Properties props) {
        String[][] areas = {{"news", "duc.stub.news"}, {"notice", "duc.stub.notices"}, {"campaign", "duc.stub.campaignNews"}};
        for (String[] area : areas) {
            for (String id : props.getProperty(area[1], "").split(",")) {
                if (!id.trim().isEmpty()) {
                    publish(area[0], id.trim());
                }
            }
        }
        for (String entry : props.getProperty("duc.stub.urgency", "").split(";")) {
            String[] parts = entry.trim().split("~");
            if (parts.length == 3) {
                Calendar until = Calendar.getInstance();
                until.add(Calendar.DATE, 7);
                addUrgentNotice(parts[0], parts[1], parts[2], "1", new Date(), until.getTime());
            }
        }
    }

    /** Publishes content with this id in the area (news, notice or campaign); it becomes the area's latest. */
    public synchronized void publish(String area, String id) {
        published.computeIfAbsent(area, k -> new ArrayList<>()).add(id);
    }

    /** The id of the newest content of the area, or "" when nothing was published there. */
    public synchronized String latest(String area) {
        List<String> ids = published.get(area);
        return ids == null || ids.isEmpty() ? "" : ids.get(ids.size() - 1);
    }

    public synchronized UrgentNotice addUrgentNotice(String title, String url, String target, String classify, Date from, Date to) {
        UrgentNotice notice = new UrgentNotice(title, url, target, classify, from, to);
        urgentNotices.add(notice);
        return notice;
    }

    /** The urgent notices of the category, only those in effect now when limited. */
    public synchronized List<UrgentNotice> urgentNotices(String classify, boolean limit) {
        List<UrgentNotice> found = new ArrayList<>();
        Date now = new Date();
        for (UrgentNotice notice : urgentNotices) {
            if (notice.classify.equals(classify) && (!limit || notice.inEffect(now))) {
                found.add(notice);
            }
        }
        return found;
    }

    /** Returns whether the member was blocked before. */
    public synchronized boolean releaseBlackList(String token) {
        return blackListed.remove(token);
    }

    /** The points of the member's cards (those on the sign-in member's page). */
    public synchronized int memberPoints(String member) {
        int points = 0;
        for (Card card : cards.values()) {
            if (member.equals(card.myPageMember)) {
                points += card.memberPoints;
            }
        }
        return points;
    }

    /** The card with this number, or null when the service does not know it. */
    public synchronized Card cardByEdyNo(String edyNo) {
        return edyNo == null ? null : cards.get(edyNo);
    }

    public synchronized String issueAuthToken(Card card) {
        card.authToken = newToken();
        return card.authToken;
    }

    public String newToken() {
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02x", b));
        }
        return sb.toString();
    }
}
