/*
 * Blocks screenshots for every activity whose exact class name is not on a fixed exemption list.
 * Once this object is registered as an Application's activity lifecycle callback, the platform
 * calls onActivityCreated for each new activity. That method looks up the activity's fully
 * qualified class name in exemptActivityNames and, when the name is not found, adds FLAG_SECURE to
 * the activity's window. The list is the only state and is built once, when the class is loaded.
 * The other lifecycle callbacks do nothing and exist only because the interface declares them.
 */
package app.display;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.WindowManager;

import java.util.Arrays;
import java.util.List;

import jp.belvevio.edyapp.android.common.activity.NotificationExecuteDummyActivity;
import jp.belvevio.edyapp.android.common.error.CommonDucApiError;
import jp.belvevio.edyapp.android.common.error.CommonError;
import jp.belvevio.edyapp.android.common.error.NoCreditCardExistError;
import jp.belvevio.edyapp.android.common.error.ObsoleteError;
import jp.belvevio.edyapp.android.common.error.SystemErrorMaintenanceActivity;
import jp.belvevio.edyapp.android.common.error.SystemErrorMaintenanceWithRppStay;
import jp.belvevio.edyapp.android.view.announcement.TopAnnouncement;
import jp.belvevio.edyapp.android.view.autocharge.AutoChargeCancel;
import jp.belvevio.edyapp.android.view.autocharge.AutoChargeCancelComplete;
import jp.belvevio.edyapp.android.view.autocharge.AutoChargeSettingComplete;
import jp.belvevio.edyapp.android.view.autocharge.LeadToSelectChargeMethod;
import jp.belvevio.edyapp.android.view.autocharge.SelectAutoChargeSettingCancel;
import jp.belvevio.edyapp.android.view.campaign.Campaign;
import jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtChargeNewCard;
import jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtChargeNewCardComplete;
import jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtCheckNewCard;
import jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtCheckNewCardComplete;
import jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtError;
import jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtExplain;
import jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtSubtractOldCard;
import jp.belvevio.edyapp.android.view.cardbalancetransfer.CbtSubtractOldCardComplete;
import jp.belvevio.edyapp.android.view.cardregistration.CardRegistrationComplete;
import jp.belvevio.edyapp.android.view.cardregistration.CardRegistrationConfirm;
import jp.belvevio.edyapp.android.view.charge.BlackListUserError;
import jp.belvevio.edyapp.android.view.charge.BlackListUserErrorBank;
import jp.belvevio.edyapp.android.view.charge.BlackListUserErrorComplete;
import jp.belvevio.edyapp.android.view.charge.BlackListUserErrorRakutenId;
import jp.belvevio.edyapp.android.view.charge.CreditCardChargeComplete;
import jp.belvevio.edyapp.android.view.charge.FirstTimeLock;
import jp.belvevio.edyapp.android.view.charge.PointChargeCardGiftError;
import jp.belvevio.edyapp.android.view.charge.conf.card.BlackList;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdDeleteComplete;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdDeleteConfirm;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdModifySelect;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdRegisteredComplete;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigRakutenIdWithLockComplete;
import jp.belvevio.edyapp.android.view.charge.conf.card.ChargeConfigUnset;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigComplete;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigRidCompleteInitLock;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfigSelectCard;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.ChargeConfiguration;
import jp.belvevio.edyapp.android.view.charge.conf.osaifu.SelectChargeMethod;
import jp.belvevio.edyapp.android.view.cooperation.barcode.BarcodeExplain;
import jp.belvevio.edyapp.android.view.coupon.Coupon;
import jp.belvevio.edyapp.android.view.delete.EdyDelete;
import jp.belvevio.edyapp.android.view.delete.EdyDeleteComplete;
import jp.belvevio.edyapp.android.view.delete.EdyDeleteNega;
import jp.belvevio.edyapp.android.view.details.DetailsPage;
import jp.belvevio.edyapp.android.view.melmebex.ChargeSettingComplete;
import jp.belvevio.edyapp.android.view.melmebex.DepositComplete;
import jp.belvevio.edyapp.android.view.melmebex.DeviceChangeProcedureComplete;
import jp.belvevio.edyapp.android.view.melmebex.ExplainMobileChange;
import jp.belvevio.edyapp.android.view.melmebex.GiftConfirm;
import jp.belvevio.edyapp.android.view.melmebex.InitialSettingRakutenBankAuth;
import jp.belvevio.edyapp.android.view.melmebex.MobileMigrationEdyDeleteError;
import jp.belvevio.edyapp.android.view.melmebex.MobileMigrationEdyTypeSelect;
import jp.belvevio.edyapp.android.view.melmebex.ReceiptAmountConfirm;
import jp.belvevio.edyapp.android.view.melmebex.ReceiptAmountOverError;
import jp.belvevio.edyapp.android.view.melmebex.ReceiptComplete;
import jp.belvevio.edyapp.android.view.feedback.UserFeedbackComplete;
import jp.belvevio.edyapp.android.view.feedback.UserFeedbackInput;
import jp.belvevio.edyapp.android.view.game.Game;
import jp.belvevio.edyapp.android.view.gift.EnaviChargeList;
import jp.belvevio.edyapp.android.view.gift.EnaviChargeListDetail;
import jp.belvevio.edyapp.android.view.gift.GiftChargeList;
import jp.belvevio.edyapp.android.view.gift.GiftChargeListDetail;
import jp.belvevio.edyapp.android.view.initsetting.InitialSettingComplete;
import jp.belvevio.edyapp.android.view.initsetting.InitialSettingCompleteWithoutRegistration;
import jp.belvevio.edyapp.android.view.initsetting.InitialSettingError;
import jp.belvevio.edyapp.android.view.initsetting.IssueFeliCaError;
import jp.belvevio.edyapp.android.view.initsetting.IssueProcessWait;
import jp.belvevio.edyapp.android.view.initsetting.NonIssueTop;
import jp.belvevio.edyapp.android.view.mynumberpoint.LocalGovernmentMyNumberPointApplicationStatusMenu;
import jp.belvevio.edyapp.android.view.mynumberpoint.LocalGovernmentMyNumberPointMenu;
import jp.belvevio.edyapp.android.view.mypage.MypageRegist;
import jp.belvevio.edyapp.android.view.point.PointCancel;
import jp.belvevio.edyapp.android.view.point.PointCancelComplete;
import jp.belvevio.edyapp.android.view.point.PointComplete;
import jp.belvevio.edyapp.android.view.point.PointSelect;
import jp.belvevio.edyapp.android.view.point.PointSwitchingComplete;
import jp.belvevio.edyapp.android.view.point.PointSwitchingConfirm;
import jp.belvevio.edyapp.android.view.point.RakutenPointComplete;
import jp.belvevio.edyapp.android.view.posac.PosacSettingApply;
import jp.belvevio.edyapp.android.view.posac.PosacSettingComplete;
import jp.belvevio.edyapp.android.view.posac.PosacSettingDelete;
import jp.belvevio.edyapp.android.view.posac.PosacSettingError;
import jp.belvevio.edyapp.android.view.posac.PosacSettingMenu;
import jp.belvevio.edyapp.android.view.push.PushNotifyPopupActivity;
import jp.belvevio.edyapp.android.view.rpp.RppEdyLinkCancelComplete;
import jp.belvevio.edyapp.android.view.rpp.RppEdyLinkCancelConfirm;
import jp.belvevio.edyapp.android.view.rpp.RppTransparentActivity;
import jp.belvevio.edyapp.android.view.rpp.RppUpDownComplete;
import jp.belvevio.edyapp.android.view.rpp.RppUpDownInput;
import jp.belvevio.edyapp.android.view.setting.NotificationSetting;
import jp.belvevio.edyapp.android.view.setting.PointSetting;
import jp.belvevio.edyapp.android.view.sso.LogoutConfirm;
import jp.belvevio.edyapp.android.view.start.Start;
import jp.belvevio.edyapp.android.view.top.AboutApplicationPage;
import jp.belvevio.edyapp.android.view.top.ApplicationInformationPage;
import jp.belvevio.edyapp.android.view.top.CardOnlineBalance;
import jp.belvevio.edyapp.android.view.top.EdyLinkReceiver;
import jp.belvevio.edyapp.android.view.top.EdyMerchantListActivity;
import jp.belvevio.edyapp.android.view.top.HelpPage;
import jp.belvevio.edyapp.android.view.top.NegaError;
import jp.belvevio.edyapp.android.view.top.OnlineBalanceMenu;
import jp.belvevio.edyapp.android.view.top.OsaifuOnlineBalance;
import jp.belvevio.edyapp.android.view.top.OtherCardFunction;
import jp.belvevio.edyapp.android.view.top.RPointCardHelp;
import jp.belvevio.edyapp.android.view.top.RakutenCardFunction;
import jp.belvevio.edyapp.android.view.top.TopPage;
import jp.belvevio.edyapp.android.view.tutorial.Tutorial;
import jp.belvevio.edyapp.android.view.tutorial.WelcomeNfc;
import jp.belvevio.edyapp.android.view.unregisteredcard.EdyHistory;
import jp.belvevio.edyapp.android.view.unregisteredcard.GiftList;
import jp.belvevio.edyapp.android.view.unregisteredcard.ReadUnregisteredCard;
import jp.belvevio.edyapp.android.view.top.TopPage;

/**
 * スクリーンショットをとる処理を禁止する。
 * Activity名によるホワイトリストに含まれないActivityの生成時にFLAG_SECUREを設定する。
 */
public final class SecureWindowCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Fully qualified names of the activities that may be captured; every activity not named here
     * gets FLAG_SECURE. The names come from Class.getName, so matching is by exact runtime class.
     * A subclass of a listed activity has its own name and is still secured, and a nested activity
     * class would need its binary name, written with '$'. Arrays.asList returns a fixed-size list,
     * so add or remove throws UnsupportedOperationException, and a new exemption has to be written
     * into this literal. Only membership is checked, so the order of entries and repeated entries
     * do not change the outcome.
     */
    public static final List<String> exemptActivityNames = Arrays.asList(
            SelectChargeMethod.class.getName(),//点増し方法選択画面
            ChargeConfigSelectCard.class.getName(),

            Start.class.getName(),//スタート画面
            PointSetting.class.getName(),//ポイント設定画面
            NotificationSetting.class.getName(),
            PointCancel.class.getName(),//ポイントキャンセル画面
            PointCancelComplete.class.getName(),//ポイントキャンセル完了画面
            InitialSettingComplete.class.getName(),//初期設定完了画面
            CardOnlineBalance.class.getName(),

            OsaifuOnlineBalance.class.getName(),
            EdyLinkReceiver.class.getName(),
            TopPage.class.getName(),
            TopPage.class.getName(),
            TopAnnouncement.class.getName(),
            SystemErrorMaintenanceActivity.class.getName(),
            SystemErrorMaintenanceWithRppStay.class.getName(),

            HelpPage.class.getName(),
            OnlineBalanceMenu.class.getName(),
            RPointCardHelp.class.getName(),
            ApplicationInformationPage.class.getName(),
            EdyMerchantListActivity.class.getName(),

            AboutApplicationPage.class.getName(),
            NegaError.class.getName(),
            CommonDucApiError.class.getName(),
            CommonError.class.getName(),
            NoCreditCardExistError.class.getName(),

            ObsoleteError.class.getName(),
            NotificationExecuteDummyActivity.class.getName(),
            PointSelect.class.getName(),
            PointComplete.class.getName(),
            RakutenPointComplete.class.getName(),

            PointSwitchingConfirm.class.getName(),
            PointSwitchingComplete.class.getName(),
            RppTransparentActivity.class.getName(),
            RppUpDownComplete.class.getName(),
            RppUpDownInput.class.getName(),

            RppEdyLinkCancelConfirm.class.getName(),
            RppEdyLinkCancelComplete.class.getName(),
            ExplainMobileChange.class.getName(),
            GiftConfirm.class.getName(),
            DepositComplete.class.getName(),

            MobileMigrationEdyTypeSelect.class.getName(),
            UserFeedbackInput.class.getName(),
            UserFeedbackComplete.class.getName(),
            ReceiptAmountConfirm.class.getName(),
            ReceiptComplete.class.getName(),

            ReceiptAmountOverError.class.getName(),
            MobileMigrationEdyDeleteError.class.getName(),
            ChargeSettingComplete.class.getName(),
            DeviceChangeProcedureComplete.class.getName(),
            GiftChargeList.class.getName(),

            GiftChargeListDetail.class.getName(),
            EnaviChargeList.class.getName(),
            EnaviChargeListDetail.class.getName(),
            ChargeConfigUnset.class.getName(),
            ChargeConfigRakutenIdWithLockComplete.class.getName(),

            ChargeConfigRakutenIdRegisteredComplete.class.getName(),
            ChargeConfigRakutenIdModifySelect.class.getName(),
            ChargeConfigRakutenIdDeleteConfirm.class.getName(),
            ChargeConfigRakutenIdDeleteComplete.class.getName(),
            BlackList.class.getName(),

            ChargeConfiguration.class.getName(),/*点増し設定画面（おサイフ機能あり）*/
            ChargeConfigComplete.class.getName(),/*点増し設定完了画面（おサイフ機能あり）*/
            ChargeConfigRidCompleteInitLock.class.getName(),
            BlackListUserError.class.getName(), //ブラックリストユーザエラー画面
            BlackListUserErrorRakutenId.class.getName(),
            BlackListUserErrorBank.class.getName(),         //ブラックリストユーザエラー画面(口座情報連携)

            BlackListUserErrorComplete.class.getName(),
            PushNotifyPopupActivity.class.getName(),
            CreditCardChargeComplete.class.getName(),
            FirstTimeLock.class.getName(),
            PointChargeCardGiftError.class.getName(),
            SelectAutoChargeSettingCancel.class.getName(),
            LeadToSelectChargeMethod.class.getName(),
            AutoChargeSettingComplete.class.getName(), //自動点増し設定完了画面
            AutoChargeCancel.class.getName(), //自動点増し解除確認画面
            AutoChargeCancelComplete.class.getName(), //自動点増し解除完了画面
            NonIssueTop.class.getName(),
            IssueFeliCaError.class.getName(),

            IssueProcessWait.class.getName(),
            InitialSettingCompleteWithoutRegistration.class.getName(),
            InitialSettingRakutenBankAuth.class.getName(),
            InitialSettingError.class.getName(),
            EdyDelete.class.getName(),

            EdyDeleteNega.class.getName(),
            EdyDeleteComplete.class.getName(),
            Campaign.class.getName(),
            BarcodeExplain.class.getName(),//バーコード説明画面
            LogoutConfirm.class.getName(),//ログアウト画面

            Game.class.getName(),
            Coupon.class.getName(),

            CardRegistrationConfirm.class.getName(),
            CardRegistrationComplete.class.getName(),
            CbtExplain.class.getName(),
            CbtCheckNewCard.class.getName(),
            CbtCheckNewCardComplete.class.getName(),

            CbtSubtractOldCard.class.getName(),
            CbtSubtractOldCardComplete.class.getName(),
            CbtChargeNewCard.class.getName(),
            CbtChargeNewCardComplete.class.getName(),
            CbtError.class.getName(),

            WelcomeNfc.class.getName(),
            Tutorial.class.getName(),
            DetailsPage.class.getName(),
            MypageRegist.class.getName(),

            OtherCardFunction.class.getName(),
            RakutenCardFunction.class.getName(),
            ReadUnregisteredCard.class.getName(),
            EdyHistory.class.getName(),
            GiftList.class.getName(),
            LocalGovernmentMyNumberPointMenu.class.getName(),
            LocalGovernmentMyNumberPointApplicationStatusMenu.class.getName(),

            PosacSettingMenu.class.getName(),
            PosacSettingApply.class.getName(),
            PosacSettingDelete.class.getName(),
            PosacSettingComplete.class.getName(),
            PosacSettingError.class.getName()

    );


    /**
     * Runs while each activity's onCreate is in progress, before its window is first shown, so the
     * flag applies from the first frame and not after content has already been visible. The
     * saved-state Bundle is ignored. A first creation and a re-creation after a configuration or
     * process change are therefore handled alike. A re-created activity is a new instance with a
     * new window, so it is checked and secured again here.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // getClass returns the runtime class, not a declared type, so the name checked is that of
        // the concrete activity. For example, when the start screen opens, the name checked is the
        // fully qualified name of Start.
        String name = activity.getClass().getName();
        // contains scans the list and compares each entry with String.equals, so every activity
        // creation costs one pass over the list. Exemption needs an exact, case-sensitive match of
        // the whole name; a name that is not found leads to the secure branch.
        if (!exemptActivityNames.contains(name)) {
            // FLAG_SECURE makes the system treat the window as secure content: screenshots are
            // blocked, and the content is not shown on non-secure displays. addFlags ORs the bit
            // into the window's existing flags, so flags the activity sets itself are kept.
            // Nothing in this class clears the flag later, so an activity stays secured for its
            // whole lifetime unless its own code clears it.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
    /**
     * Left empty because the flag is decided once, at creation. Resuming an activity does not
     * check the list again or touch its window flags.
     */
    @Override
    public void onActivityResumed(Activity activity) {}
    /**
     * Left empty because this callback keeps no per-activity references, so nothing has to be
     * removed when an activity is destroyed.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {}
    /**
     * Nothing is saved because the decision depends only on the class name, and that name is
     * computed again when the activity is re-created.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
    /**
     * Left empty because starting an activity does not change its class, so the result reached in
     * onActivityCreated still holds.
     */
    @Override
    public void onActivityStarted(Activity activity) {}
    /**
     * Left empty; stopping leaves the window flags as they were set, so an activity secured at
     * creation is still secured when it comes back to the foreground.
     */
    @Override
    public void onActivityStopped(Activity activity) {}
    /**
     * Left empty; pausing an activity does not clear FLAG_SECURE or check the list again.
     */
    @Override
    public void onActivityPaused(Activity activity) {}
}
