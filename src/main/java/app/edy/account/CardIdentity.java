package app.edy.account;

/**
 * カードの識別情報を保持するクラスです。
 */
public final class CardIdentity {

    /**
     * IDm
     */
    public String idm;

    /**
     * Edy番号
     */
    public final String edyNo;

    public String extraInfo;

    public final boolean enabled;

    /**
     * @param idm IDm
     * @param edyNo Edy番号
     * @param extraInfo 補足情報
     * @param enabled 有効/無効
     * @throws IllegalArgumentException idmかedyNoがnullの場合
     */
    public CardIdentity(String idm, String edyNo, String extraInfo, boolean enabled) throws IllegalArgumentException {
        // idm and edyNo are checked before any field is assigned, so a rejected call never yields
        // a partial instance; extraInfo is stored unchecked and may be null.
        if(idm == null) {
            throw new IllegalArgumentException("Idm cannot be null");
        }

        if(edyNo == null) {
            throw new IllegalArgumentException("EdyNo cannot be null");
        }

        this.idm = idm;
        this.edyNo = edyNo;
        this.extraInfo = extraInfo;
        this.enabled = enabled;
    }
}
