/*
 * Maps integer ranks to constants with display names; getEnum scans values() and returns the first
 * match, so an unmatched rank such as 6 or -1 yields UNKNOWN, never null.
 */
package app.charge2;

public enum MemberRank {
    UNKNOWN(0, ""),
    REGULAR(1, "レギュラー"),
    SILVER(2, "シルバー"),
    GOLD(3, "ゴールド"),
    PLATINUM(4, "プラチナ"),
    DIAMOND(5, "ダイヤモンド");
    ;

    private final int rank;
    private final String name;

    MemberRank(int rank, String name) {
        this.rank = rank;
        this.name = name;
    }

    public int getRank() {
        return rank;
    }

    public String getName() {
        return name;
    }

    public static MemberRank getEnum( final int rank ) {
        for(MemberRank e : values()) {
            if( e.getRank() == rank ) {
                return e;
            }
        }
        return UNKNOWN;
    }
}
