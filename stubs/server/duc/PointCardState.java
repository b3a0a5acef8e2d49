/*
 * Replacement of the point-card partner service behind the point-card SDK (jp.co.valvilio.sdtd.pointcard.sdk) and
 * its SMS check (jp.co.valvilio.pointpartner.sms_auth), which cannot be had: the state that PointCardApi answers
 * from, kept with DucState. Each sign-in member (the ID token's subject) has a point-card membership: the card's
 * barcode number (issued on the first ask and kept), rank, whether the member's information is complete, the mail
 * magazine, limited-time points and the SMS check of the member's phone. The member's points are those of the
 * member's cards at the service (DucState.Card.memberPoints).
 *
 * Seed (system properties, as DucState):
 *   duc.stub.pointCard = registered | unregistered        (the member holds a point card; default registered)
 *   duc.stub.pointCardRank = 1..5                         (regular, silver, gold, platinum, diamond; default 1)
 *   duc.stub.pointCardInfo = complete | incomplete        (the member's information at the partner; default complete)
 *   duc.stub.pointsUsable = true | false                  (points may be used at partner shops; default true)
 *   duc.stub.limitedPoints = points                       (limited-time points expiring today; default 0)
 *   duc.stub.pointCardBanners = image~url~type~description[;...]   (the SDK's banner list; default none)
 *   duc.stub.pointCardCampaigns = title~url[;...]                  (the SDK's campaign list; default none)
 *   duc.stub.smsAuth = open | maintenance                 (the SMS check's service; default open)
 */
package server.duc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

public final class PointCardState {
    /** One member's point-card membership. */
    public static final class Member {
        public String barcode;
        public boolean registered;
        public int rank;
        public boolean infoComplete;
        public boolean pointsUsable;
        public boolean mailMagazine;
        public int limitedPoints;
        /** The SMS check: the phone a PIN went to, that PIN, tries left, and whether the phone was checked. */
        public String phone;
        public String pin;
        public int pinTries;
        public boolean smsChecked;
    }

    private final Properties seed;
    private final DucState owner;
    private final Random random = new Random();
    public final Map<String, Member> members = new LinkedHashMap<>();
    /** The SMS messages the service sent: phone number and text (what the member's phone receives). */
    public final List<String[]> sentSms = new ArrayList<>();
    public final List<String[]> banners = new ArrayList<>();
    public final List<String[]> campaigns = new ArrayList<>();
    public boolean smsMaintenance;

    PointCardState(Properties props, DucState owner) {
        this.seed = props;
        this.owner = owner;
        split(props.getProperty("duc.stub.pointCardBanners", ""), banners);
        split(props.getProperty("duc.stub.pointCardCampaigns", ""), campaigns);
        smsMaintenance = "maintenance".equals(props.getProperty("duc.stub.smsAuth", "open"));
    }

    private static void split(String spec, List<String[]> into) {
        for (String entry : spec.split(";")) {
            if (!entry.trim().isEmpty()) {
                into.add(entry.trim().split("~"));
            }
        }
    }

    /** The member's point-card membership (made from the seed on the first ask). */
    public synchronized Member member(String memberId) {
        Member m = members.get(memberId);
        if (m == null) {
            m = new Member();
            m.registered = !"unregistered".equals(seed.getProperty("duc.stub.pointCard", "registered"));
            m.rank = Integer.parseInt(seed.getProperty("duc.stub.pointCardRank", "1"));
            m.infoComplete = !"incomplete".equals(seed.getProperty("duc.stub.pointCardInfo", "complete"));
            m.pointsUsable = Boolean.parseBoolean(seed.getProperty("duc.stub.pointsUsable", "true"));
            m.limitedPoints = Integer.parseInt(seed.getProperty("duc.stub.limitedPoints", "0"));
            members.put(memberId, m);
        }
        return m;
    }

    /** The member's card barcode: 16 digits, issued on the first ask and kept; null without a point card. */
    public synchronized String barcode(String memberId) {
        Member m = member(memberId);
        if (m.registered && m.barcode == null) {
            m.barcode = String.format("29%014d", (long) (random.nextDouble() * 1e14));
        }
        return m.registered ? m.barcode : null;
    }

    /** The member's points: those of the member's cards at the service. */
    public int points(String memberId) {
        return owner.memberPoints(memberId);
    }

    /** Sends a new PIN to the phone (an SMS the member's phone receives); three tries to type it. */
    public synchronized void sendPin(String memberId, String phone) {
        Member m = member(memberId);
        m.phone = phone;
        m.pin = String.format("%06d", random.nextInt(1000000));
        m.pinTries = 3;
        sentSms.add(new String[]{phone, "認証コード: " + m.pin});
    }

    /** The last PIN sent to this phone, as the phone shows it; null when none came. */
    public synchronized String lastPinTo(String phone) {
        for (int i = sentSms.size() - 1; i >= 0; i--) {
            if (sentSms.get(i)[0].equals(phone)) {
                return sentSms.get(i)[1].replaceAll("[^0-9]", "");
            }
        }
        return null;
    }
}
