/*
 * Holds one bank account's details. JSONIC fills them from snake_case JSON keys through the
 * annotated setters. The bank type string is turned into a BankType when it is set.
 */
package payment.model;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

import proguard.annotation.KeepClassMembers;

@KeepClassMembers
public final class AccountInfo implements Serializable {
    
    private String accountNumber;
    private String bankName;
    private BankType bankType;
    private String branchName;
    private String paymentWayId;
    
    public AccountInfo() {
    }
    
    public String getAccountNumber() {
        return accountNumber;
    }
    
    public String getBankName() {
        // Returns "" when no bank_name was set, so callers can show or compare it without a null
        // check; getBranchName does the same.
        return bankName != null ? bankName : "";
    }
    
    public BankType getBankType() {
        return bankType;
    }
    
    public String getBranchName() {
        return branchName != null ? branchName : "";
    }
    
    public String getPaymentWayId() {
        return paymentWayId;
    }
    
    @JSONHint(name = "account_number")
    public void setAccountNumber(String arg) {
        accountNumber = arg;
    }
    
    @JSONHint(name = "bank_name")
    public void setBankName(String arg) {
        bankName = arg;
    }
    
    @JSONHint(name = "bank_type")
    public void setBankType(String arg) {
        // Null or an unknown string maps to BankType.NONE, so getBankType returns null only if
        // this setter never ran.
        bankType = BankType.getEnum(arg);
    }
    
    @JSONHint(name = "branch_name")
    public void setBranchName(String arg) {
        branchName = arg;
    }
    
    @JSONHint(name = "payment_way_id")
    public void setPaymentWayId(String arg) {
        paymentWayId = arg;
    }
    
}
