package model;

import java.io.Serializable;

import app.model2.BaseRecord;

/**
 * State of the member-information delete completion screen (UserInformationDeleteComplete).
 */
public final class DeleteCompleteModel implements Serializable {

    /**
     * What the completion screen is opened with: the deleted member's account as label, member
     * number as name, time stamp as sequence and flags, the request code as count.
     */
    public static final class DeleteCompleteData extends BaseRecord {
    }

    public DeleteCompleteData data;
}
