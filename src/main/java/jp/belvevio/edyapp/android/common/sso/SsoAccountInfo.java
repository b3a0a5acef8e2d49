package jp.belvevio.edyapp.android.common.sso;

import java.io.Serializable;
import java.util.ArrayList;

/** A member account that the device's sign-on shares: its mail address, its key (the account's token) and its member IDs. */
public class SsoAccountInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String addr;
    public String key;
    public ArrayList<String> ridList;
}
