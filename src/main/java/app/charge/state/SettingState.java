/*
 * Serializable wrapper around one SettingDetail, an ExtendedRecord subtype adding no fields.
 */
package app.charge.state;

import java.io.Serializable;

import app.model2.ExtendedRecord;

public final class SettingState implements Serializable {
    
    public SettingDetail detail;
    
    public static final class SettingDetail extends ExtendedRecord {
    }
}
