package app.mapper;

import app.charge.state.SettingState;
import fe.MigrationModel;

/**
 * Fills the type select screen's transition parameter from the copy-setting detail the gift
 * confirm screen was opened with.
 */
public final class TypeSelectTransitionMapper {

    private TypeSelectTransitionMapper() {
    }

    /** Copies the request code; the caller works out hasBalance from the detail itself. */
    public static void copyTo(SettingState.SettingDetail source, MigrationModel.MigrationParameter target) {
        target.requestCode = source.getRequestCode();
    }
}
