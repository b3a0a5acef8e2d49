package app.param;

import java.io.Serializable;

/**
 * State of the blocked-card screen (BlackList): which operation the block stopped. Passed to the
 * screen as its transition parameter and kept across re-creation.
 */
public final class BlackListParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    /** What was refused because the card is blocked. */
    public enum ChargeSettingType {
        /** a charge */
        CHARGE,
        /** setting up the card as charge method */
        CHARGE_SETTING
    }

    /** The block reported by the caller. */
    public static final class ChargeSettingBlock implements Serializable {

        private static final long serialVersionUID = 1L;

        public final ChargeSettingType type;

        public ChargeSettingBlock(final ChargeSettingType type) {
            this.type = type;
        }
    }

    public final ChargeSettingBlock block;

    public BlackListParameter(final ChargeSettingBlock block) {
        this.block = block;
    }
}
