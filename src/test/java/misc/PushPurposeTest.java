package misc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import push.notify.PushNotifyPurpose;

/**
 * The rule the push path rests on: the server's purpose code picks what a push does; a code the app does not
 * know (or no code) is NONE, which the notify worker refuses instead of showing.
 */
public class PushPurposeTest {

    @Test
    public void knownCodes() {
        assertEquals(PushNotifyPurpose.LEAD_ISSUE, PushNotifyPurpose.getPushNotifyPurpose(1));
        assertEquals(PushNotifyPurpose.PROMOTION, PushNotifyPurpose.getPushNotifyPurpose(3));
        assertEquals(PushNotifyPurpose.NEGA, PushNotifyPurpose.getPushNotifyPurpose(4));
    }

    @Test
    public void unknownPurposeIsNone() {
        assertEquals(PushNotifyPurpose.NONE, PushNotifyPurpose.getPushNotifyPurpose(7));
        assertEquals(PushNotifyPurpose.NONE, PushNotifyPurpose.getPushNotifyPurpose(-1));
        assertEquals(0, PushNotifyPurpose.NONE.getOuterIf());
    }
}
