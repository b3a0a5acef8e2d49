package setupmodel;

import java.io.Serializable;

/**
 * What the initial setting's member password check (InitialSettingRakutenIdAuth) keeps (saved whole
 * on re-creation): the parameter it was opened with and the password typed.
 */
public class RakutenIdAuthModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public TransitionParameter transitionParameter;
    public String password;

    /** The member whose password is asked, with the partner service the member comes from. */
    public static class TransitionParameter implements Serializable {
        private static final long serialVersionUID = 1L;

        public String rakutenId;
        public String memberName;
        public String proPartnerId;
        public String proPartnerEncKey;
        public MemberInfo memberInfo;
    }

    /** The member's record at the partner service. */
    public static class MemberInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        public String memberId;
    }
}
