package res;

import jp.belvevio.edyapp.R;

/**
 * Layout attributes of the point-card SDK's views: triangleView is jp.co.valvilio.sdtd.pointcard.sdk.RPCSDKTriangleView's,
 * index 0 its direction (app:rpcsdk_direction; 0 points down, any other value up).
 */
public final class Styleables {

    public static final int[] triangleView = R.styleable.RPCSDKTriangleView;

    private Styleables() {
    }
}
