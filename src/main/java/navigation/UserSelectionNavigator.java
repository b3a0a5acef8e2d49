package navigation;

import android.app.Activity;
import android.content.Intent;

import jp.belvevio.edyapp.android.view.initsetting.InitialSettingRakutenIdSelect;

/** Opens the initial setting's member select (InitialSettingRakutenIdSelect) for the member whose password was checked. */
public final class UserSelectionNavigator {
    private UserSelectionNavigator() {
    }

    public static void start(Activity activity, String proPartnerEncKey, String proPartnerId, String rakutenId,
            String memberName, String memberId, boolean authenticated, boolean migration, boolean finishCaller) {
        Intent intent = new Intent(activity, InitialSettingRakutenIdSelect.class);
        intent.putExtra("PRO_PARTNER_ENC_KEY", proPartnerEncKey);
        intent.putExtra("PRO_PARTNER_ID", proPartnerId);
        intent.putExtra("RAKUTEN_ID", rakutenId);
        intent.putExtra("MEMBER_NAME", memberName);
        intent.putExtra("MEMBER_ID", memberId);
        intent.putExtra("AUTHENTICATED", authenticated);
        intent.putExtra("DEVICE_MIGRATION", migration);
        activity.startActivity(intent);
        if (finishCaller) {
            activity.finish();
        }
    }
}
