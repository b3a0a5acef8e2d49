/*
 * Decodes a paged gift listing: the gift_list array into GiftInfo entries, plus counters for the
 * current page, total pages, total and filtered gift counts and a display page maximum. GiftInfo
 * is also the entry type for the two campaign result beans. It defines identity by lot number and
 * lot sub-number, so entries can be compared or kept in hash-based collections. Counter keys
 * absent from the response stay at zero.
 */
package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.belvevio.edyapp.android.common.network.servers.gateway.ApiResponse;

import net.arnx.jsonic.JSONHint;

public class GiftShowResultBean extends ApiResponse {

    private List<GiftInfo> giftList;

    /**
     * These are primitive ints, so an absent key leaves 0, and 0 cannot be told apart from a
     * missing value.
     */
    private int currentPage;
    private int totalPages;
    private int totalGiftCount;
    private int filteredGiftCount;
    private int giftDisplayPageMax;

    public int getCurrentPage() {
        return currentPage;
    }

    public int getFilteredGiftCount() {
        return filteredGiftCount;
    }

    public int getGiftDisplayPageMax() {
        return giftDisplayPageMax;
    }

    public List<GiftInfo> getGiftList() {
        // Returns a new empty list when gift_list was absent, so callers need no null check; the
        // empty list is not stored.
        if (giftList == null) {
            return new ArrayList<GiftInfo>();
        }
        return giftList;
    }

    public int getTotalGiftCount() {
        return totalGiftCount;
    }

    public int getTotalPages() {
        return totalPages;
    }

    @JSONHint(name = "current_page")
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    @JSONHint(name = "filtered_gift_count")
    public void setFilteredGiftCount(int filteredGiftCount) {
        this.filteredGiftCount = filteredGiftCount;
    }

    @JSONHint(name = "gift_display_page_max")
    public void setGiftDisplayPageMax(int giftDisplayPageMax) {
        this.giftDisplayPageMax = giftDisplayPageMax;
    }

    @JSONHint(name = "gift_list")
    public void setGiftList(List<GiftInfo> giftList) {
        this.giftList = giftList;
    }

    @JSONHint(name = "total_gift_count")
    public void setTotalGiftCount(int totalGiftCount) {
        this.totalGiftCount = totalGiftCount;
    }

    @JSONHint(name = "total_pages")
    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    /**
     * Serializable, so entries can be written with Java serialization; amount is an int and reads
     * 0 when the key is absent.
     */
    public static class GiftInfo implements Serializable {
        private String dialogMsg;
        private String edyno;
        private String effectiveDate;
        private String giftTitle;
        private int amount;
        private String lotNo;
        private String lotSubNo;

        @Override
        public boolean equals(Object o) {
            // This entry must have both lot keys set; comparing an entry decoded without lot_no or
            // lot_sub_no throws rather than returning false.
            if (lotNo == null || lotSubNo == null) {
                // 不正なデータのため、コーディングエラー
                throw new IllegalStateException("lotNo and lotSubNo are required");
            }
            // Only the two lot keys decide equality, so entries with the same lot pair are equal
            // even if title, amount or other fields differ; if the other entry lacks them,
            // lotNo.equals returns false.
            if (o instanceof GiftInfo) {
                GiftInfo other = (GiftInfo) o;
                // 正常なデータの場合
                return lotNo.equals(other.getLotNo()) && lotSubNo.equals(other.getLotSubNo());
            }
            // 異なるオブジェクト
            return false;
        }

        public int getAmount() {
            return amount;
        }

        public String getDialogMsg() {
            return dialogMsg;
        }

        /**
         * Reads the field that setEdyno fills from the edyno key.
         */
        public String getEdyNo() {
            return edyno;
        }

        public String getEffectiveDate() {
            return effectiveDate;
        }

        public String getGiftTitle() {
            return giftTitle;
        }

        public String getLotNo() {
            return lotNo;
        }

        public String getLotSubNo() {
            return lotSubNo;
        }

        @Override
        public int hashCode() {
            // Throws in the same missing-key case as equals, so such an entry cannot be put in a
            // HashSet or used as a HashMap key.
            if (lotNo == null || lotSubNo == null) {
                // 不正なデータのため、コーディングエラー
                throw new IllegalStateException("lotNo and lotSubNo are required");
            }
            // Combines the same two keys that equals uses, so equal entries hash alike; for lot
            // number "A" (hash 65) and sub-number "1" (hash 49) this gives 31*65+49 = 2064.
            return 31 * lotNo.hashCode() + lotSubNo.hashCode();
        }

        @JSONHint(name = "amount")
        public void setAmount(int amount) {
            this.amount = amount;
        }

        @JSONHint(name = "dialog_msg")
        public void setDialogMsg(String dialogMsg) {
            this.dialogMsg = dialogMsg;
        }

        @JSONHint(name = "edyno")
        public void setEdyno(String edyno) {
            this.edyno = edyno;
        }

        @JSONHint(name = "effective_date")
        public void setEffectiveDate(String effectiveDate) {
            this.effectiveDate = effectiveDate;
        }

        @JSONHint(name = "gift_title")
        public void setGiftTitle(String giftTitle) {
            this.giftTitle = giftTitle;
        }

        @JSONHint(name = "lot_no")
        public void setLotNo(String lotNo) {
            this.lotNo = lotNo;
        }

        @JSONHint(name = "lot_sub_no")
        public void setLotSubNo(String lotSubNo) {
            this.lotSubNo = lotSubNo;
        }
    }

}
