package initsettingmodel;

import java.io.Serializable;

import app.state.OperationResult;

/**
 * State of the initial-setting complete screen (InitialSettingComplete): the card it was opened
 * for and the campaign grant that runs on it. Kept over recreation as a whole.
 */
public class InitialSettingModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /** What the screen was opened with. */
    public InitialSettingParams params;

    /** A campaign grant is running; closing waits for it. */
    public boolean granting;

    /** Close was asked for while the grant was running. */
    public boolean finishRequested;

    /** Result of the finished grant, null before. */
    public OperationResult result;

    /** What the issue completion screen (IssueComplete) was opened with. */
    public TransitionParameter transitionParameter;

    /** The member account the device's sign-on gave on IssueComplete, handed to the ID selection. */
    public java.util.ArrayList<String> rakutenIds;
    public String accountName;
    public String authToken;

    /** What callers hand to IssueComplete.start: the new card and what the device change found. */
    public static class TransitionParameter extends transition.TransitionParams {

        private static final long serialVersionUID = 1L;

        /** The card just issued: its Edy number and IDm (the names the receipt sign-in reads them under). */
        public String accountId;
        public String accountName;

        /** The device change's notes on this phone and its state, handed on to its confirmation. */
        public String migrationInfo;
        public String migrationStatus;
    }

    /** What callers hand to InitialSettingComplete.start. */
    public static class InitialSettingParams implements Serializable {

        private static final long serialVersionUID = 1L;

        /** Edy number and issuer of the card just set up. */
        public String edyNo;
        public String issuerId;

        /** Signed-in member and token, or null without a sign-in. */
        public String userId;
        public String token;

        /** Copied from the preference by start(): the card gets the automatic gift. */
        public boolean autoRspGiftTarget;
    }
}
