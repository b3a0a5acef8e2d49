package app.mapper;

import app.charge.state.SettingState;
import transition.GiftDetailArgs;

/**
 * Fills the gift detail screen's transition parameter from the copy-setting detail the gift
 * confirm screen was opened with: the card (Edy number and IDm) and the request code.
 */
public final class GiftTransitionMapper {

    private GiftTransitionMapper() {
    }

    public static void copyTo(SettingState.SettingDetail source, GiftDetailArgs.GiftDetailTransition target) {
        target.edyNo = source.getEdyNo();
        target.idm = source.getIdm();
        target.transitionCode = source.getRequestCode();
    }
}
