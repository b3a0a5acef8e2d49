package result;

/** What the point charge opens with after its member login (ChargeNavigator). */
public class OtpParameter extends LinkageResult {
    private static final long serialVersionUID = 1L;

    /** The member has just signed in: the charge asks for no further confirmation. */
    public boolean afterLogin;
}
