package jp.belvevio.edyapp.android.common.sso;

/** What a lookup of the device's shared member account reports to its screen. */
public interface SsoAccountCallback {
    void onLookupStarted();

    /** The permission to read the device's accounts is needed first. */
    void onPermissionRequired();

    /** No shared account on the device: the member types the member ID. */
    void onNoAccount();

    /** The lookup failed; the screen offers a retry. */
    void onLookupFailed();

    /** A shared account exists but cannot be used here. */
    void onAccountUnavailable(boolean needUpgradeAgreeTerms);

    void onAccountFound(boolean needUpgradeAgreeTerms, SsoAccountInfo bean);

    /** The member picked one of the shared accounts. */
    void onAccountSelected(SsoAccountInfo bean);
}
