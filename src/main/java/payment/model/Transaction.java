/*
 * Records a transaction's time, kind and count. Each kind carries a numeric code, a display-name
 * string resource and an icon resource. getEnumFromHexValue turns a code into a kind, and getName
 * resolves the label through an Android Context, returning null for kinds without one.
 */
package payment.model;

import android.content.Context;

import jp.belvevio.edyapp.R;

import java.io.Serializable;
import java.util.Calendar;

public final class Transaction implements Serializable {
    
    public Calendar calendar;
    public TransactionKind kind;
    public int count;
    
    public enum TransactionKind {
        
        /**
         * The codes are distinct powers of two (1, 2, 4, 8, 32), plus -1 for NONE; CHARGE and GIFT
         * share the same name resource.
         */
        CHARGE(2, R.string.txt_charge_main_charge, R.drawable.icon_charge_main_list_not_tempo),
        RECOVERY(8, R.string.txt_charge_main_refund, R.drawable.icon_charge_main_receive_change),
        GIFT(4, R.string.txt_charge_main_charge, R.drawable.icon_charge_main_list_gift),
        PAY(32, R.string.txt_charge_main_payment, R.drawable.icon_charge_main_list_tekin),
        FAKE(1, -1, R.drawable.icon_charge_main_list_tekin),
        NONE(-1, -1, R.drawable.icon_charge_main_list_tekin);
        
        private static final int NO_NAME = -1;
        private final int mHexValue;
        private final int mNameId;
        private final int mDrawableId;
        
        TransactionKind(int hexValue, int nameId, int drawableId) {
            mHexValue = hexValue;
            mNameId = nameId;
            mDrawableId = drawableId;
        }
        
        /**
         * Matches the code exactly; an unlisted value such as 16 gives NONE, and so does -1.
         */
        public static TransactionKind getEnumFromHexValue(int arg) {
            TransactionKind ans = NONE;
            TransactionKind[] values = TransactionKind.values();
            
            for (int i = 0; i < values.length; i++) {
                TransactionKind tmp = values[i];
                if (tmp.mHexValue == arg) {
                    ans = tmp;
                    break;
                }
            }
            
            return ans;
        }
        
        public int getDrawableId() {
            return mDrawableId;
        }
        
        /**
         * Kinds marked NO_NAME (FAKE and NONE) return null, so callers must handle a missing
         * label; the other kinds look the string up in the given Context.
         */
        public String getName(Context context) {
            if (mNameId == NO_NAME) {
                return null;
            }
            
            return context.getString(mNameId);
        }
        
    }
    
}
