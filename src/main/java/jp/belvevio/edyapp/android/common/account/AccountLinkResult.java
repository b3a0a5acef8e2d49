package jp.belvevio.edyapp.android.common.account;

import java.io.Serializable;
import java.util.ArrayList;

import xb.AccountSelection;

/**
 * A member account that the device's shared sign-on gave: the IDs to choose from, the account's
 * name, its kind and the credential the sign-on handed over with it.
 */
public class AccountLinkResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Kind of the accounts the device's shared sign-on gives. */
    public static final String TYPE_SHARED = "shared";

    public ArrayList<String> rakutenIds = new ArrayList<>();
    public ArrayList<String> accounts = new ArrayList<>();
    public String accountName;
    public String accountType;
    public String authToken;

    /** The result for the account the member picked on the device. */
    static AccountLinkResult of(AccountSelection selection) {
        AccountLinkResult result = new AccountLinkResult();
        result.rakutenIds.add(selection.accountId);
        result.accounts.add(selection.accountId);
        result.accountName = selection.accountId;
        result.accountType = TYPE_SHARED;
        result.authToken = selection.password;
        return result;
    }
}
