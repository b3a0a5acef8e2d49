package transition;

import java.io.Serializable;

import param.TransitionParameterBase;

/** State of the member ID select screen: the parameter it was opened with. */
public class SsoSelectState implements Serializable {
    private static final long serialVersionUID = 1L;

    public TransitionParameter transitionParameter;

    public static class TransitionParameter extends TransitionParameterBase {
        private static final long serialVersionUID = 1L;
    }

    /** Opened from the auto-charge setting. */
    public static class AutoChargeSettingParameter extends TransitionParameter {
        private static final long serialVersionUID = 1L;
    }

    /** Opened from the charge-setting screens. */
    public static class ChargeSettingParameter extends TransitionParameter {
        private static final long serialVersionUID = 1L;
    }

    /** Opened from a charge on the top page. */
    public static class ChargeParameter extends TransitionParameter {
        private static final long serialVersionUID = 1L;
    }
}
