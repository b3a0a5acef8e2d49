package app.display;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.WindowManager;

import java.util.Arrays;
import java.util.List;

// import jp.belvevio.edyapp.android.common.activity.NotificationExecuteDummyActivity; (not in the build yet: named by its string below)
import jp.belvevio.edyapp.android.common.error.CommonDucApiError;
import jp.belvevio.edyapp.android.common.error.CommonError;
// import jp.belvevio.edyapp.android.common.error.NoCreditCardExistError; (not in the build yet: named by its string below)
// import jp.belvevio.edyapp.android.common.error.ObsoleteError; (not in the build yet: named by its string below)
import jp.belvevio.edyapp.android.common.error.SystemErrorMaintenanceActivity;
import jp.belvevio.edyapp.android.common.error.SystemErrorMaintenanceWithRppStay;
// import jp.belvevio.edyapp.android.view.announcement.TopAnnouncement; (not in the build yet: named by its string below)
// import jp.belvevio.edyapp.android.view.autocharge.AutoChargeCancel; (not in the build yet: named by its string below)
import jp.belvevio.edyapp.android.view.autocharge.AutoChargeCancelComplete;
import jp.belvevio.edyapp.android.view.autocharge.AutoChargeSettingComplete;
// import jp.belvevio.edyapp.android.view.autocharge.LeadToSelectChargeMethod; (not in the build yet: named by its string below)
// import jp.belvevio.edyapp.android.view.autocharge.SelectAutoChargeSettingCancel; (not in the build yet: named by its string below)
// import jp.belvevio.edyapp.android.view.campaign.Campaign; (not in the build yet: named by its string below)
// import jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtChargeNewCard; (not in the build yet: named by its string below)
// import jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtChargeNewCardComplete; (not in the build yet: named by its string below)
// import jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtCheckNewCard; (not in the build yet: named by its string below)
// import jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtCheckNewCardComplete; (not in the build yet: named by its string below)
// import jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtError; (not in the build yet: named by its string below)
// import jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtExplain; (not in the build yet: named by its string below)
// import jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtSubtractOldCard; (not in the build yet: named by its string below)
// import jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtSubtractOldCardComplete; (not in the build yet: named by its string below)
// import jp.belvevio.edyapp.android.view.cardregistration.CardRegistrationComplete; (not in the build yet: named by its string below)
// import jp.belvevio.edyapp.android.view.cardregistration.CardRegistrationConfirm; (not in the build yet: named by its string below)
// import jp.belvevio.edyapp.android.view.charge.BlackListUserError; (not in the build yet: named by its string below)
// import jp.belvevio.edyapp.android.view.charge.BlackListUserErrorBank; (not in the build yet: named by its string below)
import jp.belvevio.edyapp.android.view.charge.BlackListUserErrorComplete;
// import jp.belvevio.edyapp.android.view.charge.BlackListUserErrorRakutenId; (not in the build yet: named by its string below)
// import jp.belvevio.edyapp.android.view.charge.CreditCardChargeComplete; (not in the build yet: named by its string below)
import jp.belvevio.edyapp.android.view.charge.FirstTimeLock;
import jp.belvevio.edyapp.android.view.charge.PointChargeCardGiftError;
import jp.belvevio.edyapp.android.view.charge.conf.card.BlackList;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdDeleteComplete;
// import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdDeleteConfirm; (not in the build yet: named by its string below)
// import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdModifySelect; (not in the build yet: named by its string below)
// import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdRegisteredComplete; (not in the build yet: named by its string below)
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdWithLockComplete;
// import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigUnset; (not in the build yet: named by its string below)
// import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigComplete; (not in the build yet: named by its string below)
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigRidCompleteInitLock;
// import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigSelectCard; (not in the build yet: named by its string below)
// import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfiguration; (not in the build yet: named by its string below)
// import jp.belvevio.edyapp.android.view.charge.conf.osaifu.SelectChargeMethod; (not in the build yet: named by its string below)
// import jp.belvevio.edyapp.android.view.cooperation.barcode.BarcodeExplain; (not in the build yet: named by its string below)
// import jp.belvevio.edyapp.android.view.coupon.Coupon; (not in the build yet: named by its string below)
import jp.belvevio.edyapp.android.view.delete.EdyDelete;
import jp.belvevio.edyapp.android.view.delete.EdyDeleteComplete;
import jp.belvevio.edyapp.android.view.delete.EdyDeleteNega;
// import jp.belvevio.edyapp.android.view.details.DetailsPage; (not in the build yet: named by its string below)
import jp.belvevio.edyapp.android.view.melmebex.ChargeSettingComplete;
// import jp.belvevio.edyapp.android.view.melmebex.DepositComplete; (not in the build yet: named by its string below)
// import jp.belvevio.edyapp.android.view.melmebex.DeviceChangeProcedureComplete; (not in the build yet: named by its string below)
// import jp.belvevio.edyapp.android.view.melmebex.ExplainMobileChange; (not in the build yet: named by its string below)
// import jp.belvevio.edyapp.android.view.melmebex.GiftConfirm; (not in the build yet: named by its string below)
// import jp.belvevio.edyapp.android.view.melmebex.InitialSettingRakutenBankAuth; (not in the build yet: named by its string below)
// import jp.belvevio.edyapp.android.view.melmebex.MobileMigrationEdyDeleteError; (not in the build yet: named by its string below)
// import jp.belvevio.edyapp.android.view.melmebex.MobileMigrationEdyTypeSelect; (not in the build yet: named by its string below)
// import jp.belvevio.edyapp.android.view.melmebex.ReceiptAmountConfirm; (not in the build yet: named by its string below)
import jp.belvevio.edyapp.android.view.melmebex.ReceiptAmountOverError;
import jp.belvevio.edyapp.android.view.melmebex.ReceiptComplete;
import jp.belvevio.edyapp.android.view.feedback.UserFeedbackComplete;
// import jp.belvevio.edyapp.android.view.feedback.UserFeedbackInput; (not in the build yet: named by its string below)
// import jp.belvevio.edyapp.android.view.game.Game; (not in the build yet: named by its string below)
// import jp.belvevio.edyapp.android.view.gift.EnaviChargeList; (not in the build yet: named by its string below)
import jp.belvevio.edyapp.android.view.gift.EnaviChargeListDetail;
import jp.belvevio.edyapp.android.view.gift.GiftChargeList;
import jp.belvevio.edyapp.android.view.gift.GiftChargeListDetail;
// import jp.belvevio.edyapp.android.view.initsetting.InitialSettingComplete; (not in the build yet: named by its string below)
// import jp.belvevio.edyapp.android.view.initsetting.InitialSettingCompleteWithoutRegistration; (not in the build yet: named by its string below)
import jp.belvevio.edyapp.android.view.initsetting.InitialSettingError;
import jp.belvevio.edyapp.android.view.initsetting.IssueFeliCaError;
// import jp.belvevio.edyapp.android.view.initsetting.IssueProcessWait; (not in the build yet: named by its string below)
import jp.belvevio.edyapp.android.view.initsetting.NonIssueTop;
// import jp.belvevio.edyapp.android.view.mynumberpoint.LocalGovernmentMyNumberPointApplicationStatusMenu; (not in the build yet: named by its string below)
// import jp.belvevio.edyapp.android.view.mynumberpoint.LocalGovernmentMyNumberPointMenu; (not in the build yet: named by its string below)
import jp.belvevio.edyapp.android.view.mypage.MypageRegist;
// import jp.belvevio.edyapp.android.view.point.PointCancel; (not in the build yet: named by its string below)
import jp.belvevio.edyapp.android.view.point.PointCancelComplete;
import jp.belvevio.edyapp.android.view.point.PointComplete;
// import jp.belvevio.edyapp.android.view.point.PointSelect; (not in the build yet: named by its string below)
// import jp.belvevio.edyapp.android.view.point.PointSwitchingComplete; (not in the build yet: named by its string below)
// import jp.belvevio.edyapp.android.view.point.PointSwitchingConfirm; (not in the build yet: named by its string below)
import jp.belvevio.edyapp.android.view.point.RakutenPointComplete;
// import jp.belvevio.edyapp.android.view.posac.PosacSettingApply; (not in the build yet: named by its string below)
import jp.belvevio.edyapp.android.view.posac.PosacSettingComplete;
// import jp.belvevio.edyapp.android.view.posac.PosacSettingDelete; (not in the build yet: named by its string below)
import jp.belvevio.edyapp.android.view.posac.PosacSettingError;
// import jp.belvevio.edyapp.android.view.posac.PosacSettingMenu; (not in the build yet: named by its string below)
import jp.belvevio.edyapp.android.view.push.PushNotifyPopupActivity;
import jp.belvevio.edyapp.android.view.rpp.RppEdyLinkCancelComplete;
import jp.belvevio.edyapp.android.view.rpp.RppEdyLinkCancelConfirm;
// import jp.belvevio.edyapp.android.view.rpp.RppTransparentActivity; (not in the build yet: named by its string below)
import jp.belvevio.edyapp.android.view.rpp.RppUpDownComplete;
// import jp.belvevio.edyapp.android.view.rpp.RppUpDownInput; (not in the build yet: named by its string below)
import jp.belvevio.edyapp.android.view.setting.NotificationSetting;
// import jp.belvevio.edyapp.android.view.setting.PointSetting; (not in the build yet: named by its string below)
// import jp.belvevio.edyapp.android.view.sso.LogoutConfirm; (not in the build yet: named by its string below)
import jp.belvevio.edyapp.android.view.start.Start;
import jp.belvevio.edyapp.android.view.top.AboutApplicationPage;
import jp.belvevio.edyapp.android.view.top.ApplicationInformationPage;
// import jp.belvevio.edyapp.android.view.top.CardOnlineBalance; (not in the build yet: named by its string below)
import jp.belvevio.edyapp.android.view.top.EdyLinkReceiver;
// import jp.belvevio.edyapp.android.view.top.EdyMerchantListActivity; (not in the build yet: named by its string below)
// import jp.belvevio.edyapp.android.view.top.HelpPage; (not in the build yet: named by its string below)
import jp.belvevio.edyapp.android.view.top.NegaError;
// import jp.belvevio.edyapp.android.view.top.OnlineBalanceMenu; (not in the build yet: named by its string below)
// import jp.belvevio.edyapp.android.view.top.OsaifuOnlineBalance; (not in the build yet: named by its string below)
// import jp.belvevio.edyapp.android.view.top.OtherCardFunction; (not in the build yet: named by its string below)
// import jp.belvevio.edyapp.android.view.top.RPointCardHelp; (not in the build yet: named by its string below)
// import jp.belvevio.edyapp.android.view.top.RakutenCardFunction; (not in the build yet: named by its string below)
import jp.belvevio.edyapp.android.view.top.TopPage;
// import jp.belvevio.edyapp.android.view.tutorial.Tutorial; (not in the build yet: named by its string below)
// import jp.belvevio.edyapp.android.view.tutorial.WelcomeNfc; (not in the build yet: named by its string below)
// import jp.belvevio.edyapp.android.view.unregisteredcard.EdyHistory; (not in the build yet: named by its string below)
// import jp.belvevio.edyapp.android.view.unregisteredcard.GiftList; (not in the build yet: named by its string below)
// import jp.belvevio.edyapp.android.view.unregisteredcard.ReadUnregisteredCard; (not in the build yet: named by its string below)
import jp.belvevio.edyapp.android.view.top.TopPage;

/**
 * スクリーンショットをとる処理を禁止する。
 * Activity名によるホワイトリストに含まれないActivityの生成時にFLAG_SECUREを設定する。
 */
public final class SecureWindowCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Activities whose screens may be captured. Entries are fully qualified class names taken from
     * class literals, so renames and package moves stay in step at compile time. Arrays.asList
     * gives a fixed-size list, so add or remove throws UnsupportedOperationException. Duplicate
     * entries are harmless. Dropping an entry makes that screen secure the next time it is
     * created. Adding an entry lets it be captured.
     */
    public static final List<String> exemptActivityNames = Arrays.asList(
            "jp.belvevio.edyapp.android.view.charge.conf.osaifu.SelectChargeMethod",//点増し方法選択画面
            "jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigSelectCard",

            Start.class.getName(),//スタート画面
            "jp.belvevio.edyapp.android.view.setting.PointSetting",//ポイント設定画面
            NotificationSetting.class.getName(),
            "jp.belvevio.edyapp.android.view.point.PointCancel",//ポイントキャンセル画面
            PointCancelComplete.class.getName(),//ポイントキャンセル完了画面
            "jp.belvevio.edyapp.android.view.initsetting.InitialSettingComplete",//初期設定完了画面
            "jp.belvevio.edyapp.android.view.top.CardOnlineBalance",

            "jp.belvevio.edyapp.android.view.top.OsaifuOnlineBalance",
            EdyLinkReceiver.class.getName(),
            TopPage.class.getName(),
            TopPage.class.getName(),
            "jp.belvevio.edyapp.android.view.announcement.TopAnnouncement",
            SystemErrorMaintenanceActivity.class.getName(),
            SystemErrorMaintenanceWithRppStay.class.getName(),

            "jp.belvevio.edyapp.android.view.top.HelpPage",
            "jp.belvevio.edyapp.android.view.top.OnlineBalanceMenu",
            "jp.belvevio.edyapp.android.view.top.RPointCardHelp",
            ApplicationInformationPage.class.getName(),
            "jp.belvevio.edyapp.android.view.top.EdyMerchantListActivity",

            AboutApplicationPage.class.getName(),
            NegaError.class.getName(),
            CommonDucApiError.class.getName(),
            CommonError.class.getName(),
            "jp.belvevio.edyapp.android.common.error.NoCreditCardExistError",

            "jp.belvevio.edyapp.android.common.error.ObsoleteError",
            "jp.belvevio.edyapp.android.common.activity.NotificationExecuteDummyActivity",
            "jp.belvevio.edyapp.android.view.point.PointSelect",
            PointComplete.class.getName(),
            RakutenPointComplete.class.getName(),

            "jp.belvevio.edyapp.android.view.point.PointSwitchingConfirm",
            "jp.belvevio.edyapp.android.view.point.PointSwitchingComplete",
            "jp.belvevio.edyapp.android.view.rpp.RppTransparentActivity",
            RppUpDownComplete.class.getName(),
            "jp.belvevio.edyapp.android.view.rpp.RppUpDownInput",

            RppEdyLinkCancelConfirm.class.getName(),
            RppEdyLinkCancelComplete.class.getName(),
            "jp.belvevio.edyapp.android.view.melmebex.ExplainMobileChange",
            "jp.belvevio.edyapp.android.view.melmebex.GiftConfirm",
            "jp.belvevio.edyapp.android.view.melmebex.DepositComplete",

            "jp.belvevio.edyapp.android.view.melmebex.MobileMigrationEdyTypeSelect",
            "jp.belvevio.edyapp.android.view.feedback.UserFeedbackInput",
            UserFeedbackComplete.class.getName(),
            "jp.belvevio.edyapp.android.view.melmebex.ReceiptAmountConfirm",
            ReceiptComplete.class.getName(),

            ReceiptAmountOverError.class.getName(),
            "jp.belvevio.edyapp.android.view.melmebex.MobileMigrationEdyDeleteError",
            ChargeSettingComplete.class.getName(),
            "jp.belvevio.edyapp.android.view.melmebex.DeviceChangeProcedureComplete",
            GiftChargeList.class.getName(),

            GiftChargeListDetail.class.getName(),
            "jp.belvevio.edyapp.android.view.gift.EnaviChargeList",
            EnaviChargeListDetail.class.getName(),
            "jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigUnset",
            ChargeConfigRakutenIdWithLockComplete.class.getName(),

            "jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdRegisteredComplete",
            "jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdModifySelect",
            "jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdDeleteConfirm",
            ChargeConfigRakutenIdDeleteComplete.class.getName(),
            BlackList.class.getName(),

            "jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfiguration",/*点増し設定画面（おサイフ機能あり）*/
            "jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigComplete",/*点増し設定完了画面（おサイフ機能あり）*/
            ChargeConfigRidCompleteInitLock.class.getName(),
            "jp.belvevio.edyapp.android.view.charge.BlackListUserError", //ブラックリストユーザエラー画面
            "jp.belvevio.edyapp.android.view.charge.BlackListUserErrorRakutenId",
            "jp.belvevio.edyapp.android.view.charge.BlackListUserErrorBank",         //ブラックリストユーザエラー画面(口座情報連携)

            BlackListUserErrorComplete.class.getName(),
            PushNotifyPopupActivity.class.getName(),
            "jp.belvevio.edyapp.android.view.charge.CreditCardChargeComplete",
            FirstTimeLock.class.getName(),
            PointChargeCardGiftError.class.getName(),
            "jp.belvevio.edyapp.android.view.autocharge.SelectAutoChargeSettingCancel",
            "jp.belvevio.edyapp.android.view.autocharge.LeadToSelectChargeMethod",
            AutoChargeSettingComplete.class.getName(), //自動点増し設定完了画面
            "jp.belvevio.edyapp.android.view.autocharge.AutoChargeCancel", //自動点増し解除確認画面
            AutoChargeCancelComplete.class.getName(), //自動点増し解除完了画面
            NonIssueTop.class.getName(),
            IssueFeliCaError.class.getName(),

            "jp.belvevio.edyapp.android.view.initsetting.IssueProcessWait",
            "jp.belvevio.edyapp.android.view.initsetting.InitialSettingCompleteWithoutRegistration",
            "jp.belvevio.edyapp.android.view.melmebex.InitialSettingRakutenBankAuth",
            InitialSettingError.class.getName(),
            EdyDelete.class.getName(),

            EdyDeleteNega.class.getName(),
            EdyDeleteComplete.class.getName(),
            "jp.belvevio.edyapp.android.view.campaign.Campaign",
            "jp.belvevio.edyapp.android.view.cooperation.barcode.BarcodeExplain",//バーコード説明画面
            "jp.belvevio.edyapp.android.view.sso.LogoutConfirm",//ログアウト画面

            "jp.belvevio.edyapp.android.view.game.Game",
            "jp.belvevio.edyapp.android.view.coupon.Coupon",

            "jp.belvevio.edyapp.android.view.cardregistration.CardRegistrationConfirm",
            "jp.belvevio.edyapp.android.view.cardregistration.CardRegistrationComplete",
            "jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtExplain",
            "jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtCheckNewCard",
            "jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtCheckNewCardComplete",

            "jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtSubtractOldCard",
            "jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtSubtractOldCardComplete",
            "jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtChargeNewCard",
            "jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtChargeNewCardComplete",
            "jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtError",

            "jp.belvevio.edyapp.android.view.tutorial.WelcomeNfc",
            "jp.belvevio.edyapp.android.view.tutorial.Tutorial",
            "jp.belvevio.edyapp.android.view.details.DetailsPage",
            MypageRegist.class.getName(),

            "jp.belvevio.edyapp.android.view.top.OtherCardFunction",
            "jp.belvevio.edyapp.android.view.top.RakutenCardFunction",
            "jp.belvevio.edyapp.android.view.unregisteredcard.ReadUnregisteredCard",
            "jp.belvevio.edyapp.android.view.unregisteredcard.EdyHistory",
            "jp.belvevio.edyapp.android.view.unregisteredcard.GiftList",
            "jp.belvevio.edyapp.android.view.mynumberpoint.LocalGovernmentMyNumberPointMenu",
            "jp.belvevio.edyapp.android.view.mynumberpoint.LocalGovernmentMyNumberPointApplicationStatusMenu",

            "jp.belvevio.edyapp.android.view.posac.PosacSettingMenu",
            "jp.belvevio.edyapp.android.view.posac.PosacSettingApply",
            "jp.belvevio.edyapp.android.view.posac.PosacSettingDelete",
            PosacSettingComplete.class.getName(),
            "jp.belvevio.edyapp.android.view.posac.PosacSettingError"

    );


    /**
     * Called for every activity in the process once this object is registered on the Application,
     * so individual activities need no code of their own to be protected. The saved-state bundle
     * is ignored, so first creation and re-creation are handled alike.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // The runtime class is compared, so a subclass of a listed activity is not exempt unless
        // its own name is listed too. Nested classes appear with '$' in the name.
        String name = activity.getClass().getName();
        // Secure is the default: any activity not in the list, including screens added later, gets
        // the flag. Exemption needs an exact, fully qualified name match via String.equals, and
        // the list is scanned linearly on every creation.
        if (!exemptActivityNames.contains(name)) {
            // Runs inside the activity's super.onCreate, before its window is first drawn, so
            // screenshots, screen recordings and the recent-apps thumbnail never capture the
            // screen. Nothing here clears the flag, so it stays for the window's lifetime. A
            // recreated activity, for example after rotation, passes through here again and gets
            // the flag on its new window.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
    /**
     * The remaining callbacks do nothing. The interface requires them, and the flag only needs
     * setting once per window because it persists until the activity is destroyed.
     */
    @Override
    public void onActivityResumed(Activity activity) {}
    @Override
    public void onActivityDestroyed(Activity activity) {}
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
    @Override
    public void onActivityStarted(Activity activity) {}
    @Override
    public void onActivityStopped(Activity activity) {}
    @Override
    public void onActivityPaused(Activity activity) {}
}
