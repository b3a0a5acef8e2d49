package model;

import java.io.Serializable;

import app.model2.BaseRecord;

/**
 * State of the member-information delete confirmation screen (UserInformationDeleteConfirm).
 */
public final class DeleteConfirmModel implements Serializable {

    /**
     * What the screen was opened with: the member's account as label, the member number as name,
     * the condition time stamp as sequence and its flags, the request code as count.
     */
    public static final class DeleteConfirmData extends BaseRecord {
        /** Simple name of the screen that opened the confirmation. */
        public String sourceScreen;
    }

    public DeleteConfirmData data;

    /** Whether the member was confirmed by password (opened from UserInformationPasswordInput). */
    public boolean isMember;
}
