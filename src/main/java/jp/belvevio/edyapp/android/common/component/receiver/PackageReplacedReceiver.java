/*
 * Reacts to the app's own package being replaced. It refetches remote config, compares the version
 * stored in AppPrefs with fixed thresholds to set flags and reschedule charge jobs, marks the app
 * as updated, records the new version and deletes a stored NFC.png. The stored version is read at
 * the start and overwritten only near the end, so every comparison sees the version from before
 * the update.
 */
package jp.belvevio.edyapp.android.common.component.receiver;

import app.charge.AppPrefs;
import app.charge.AppPrefs.PrefKey;
import app.charge.AppUtils;
import app.charge.AppVersions;
import app.charge.AutoChargeSettings;

import app.config2.ActivateListener;
import app.config2.RemoteConfigManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import autocharge.schedule.ChargeScheduler;

import remoteconfig.FetchCallable;
import remoteconfig.ConfigClient;

import com.google.android.gms.tasks.Tasks;

import java.io.File;

public class PackageReplacedReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		AppPrefs appPrefs = AppPrefs.getInstance(context);

		// This may be null, as the checks below allow. It is read before the write further down,
		// so it still holds the pre-update version.
		String lastVersion = (String) PrefKey.CURRENT_APPLICATION_VERSION.getManipulator().get(appPrefs);
		String currentVersion = AppVersions.getAppVersionName(context);

		// Any other action only reads the stored and current versions and changes nothing.
		if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
			// リモート設定を再取得し、完了時にリスナへ渡す
			RemoteConfigManager remoteConfigManager = RemoteConfigManager.SingletonHolder.INSTANCE;
			ConfigClient remoteConfigClient = remoteConfigManager.config;
			// The fetch runs on the config client's own executor, and ActivateListener then
			// receives the finished task on RemoteConfigManager's main executor. This method does
			// not wait for either step.
			Tasks.call(remoteConfigClient.executor, new FetchCallable(remoteConfigClient))
					.addOnCompleteListener(RemoteConfigManager.mainExecutor, new ActivateListener(remoteConfigManager));

			// 前バージョンと「5.1.0」の比較結果に応じて、サービス利用不可ダイアログの表示フラグを立てる
			if (lastVersion != null) {
				if (AppVersions.VersionComparison.NEWER_VERSION2.equals(AppVersions.compareVersions(lastVersion, "5.1.0"))) {
					PrefKey.IS_NEED_SHOW_LOST_SERVICE_DIALOG
							.getManipulator().set(true,	appPrefs);
				}
			}

			// 前バージョンが不明の場合は、アプリ更新フラグを立てる
			if (AppUtils.isEmpty(lastVersion)) {
				PrefKey.APPLICATION_UPDATED_FLAG
						.getManipulator()
						.set(true, appPrefs);
			}

			// 前バージョンと「5.4.4」の比較結果に応じて、残高通知・自動チャージのスケジュールを再登録する
			if (lastVersion != null) {
				// Each job is rescheduled only if its own setting is on:
				// CHARGE_NOTIFICATION_EXECUTE_FLAG for the balance notification, and
				// AutoChargeSettings for auto charge.
				if (AppVersions.VersionComparison.NEWER_VERSION2.equals(AppVersions.compareVersions(lastVersion, "5.4.4"))) {
					AppPrefs chargePrefs = AppPrefs.getInstance(context);
					boolean chargeNotificationEnabled = (Boolean) PrefKey.CHARGE_NOTIFICATION_EXECUTE_FLAG.getManipulator().get(chargePrefs);
					if (chargeNotificationEnabled){
						ChargeScheduler.rescheduleAll(context, ChargeScheduler.ChargeJob.MINIMUM_BALANCE_NOTIFICATION);
					}

					boolean autoChargeEnabled = AutoChargeSettings.isAutoChargeEnabled(context);
					if (autoChargeEnabled) {
						ChargeScheduler.rescheduleAll(context, ChargeScheduler.ChargeJob.AUTO_CHARGE);
					}
				}
			}

			// 前バージョンからの更新を示すフラグを立てる
			PrefKey.APPLICATION_UPDATED_FROM_PREVIOUS_FLAG
					.getManipulator()
					.set(true, appPrefs);

			// 現在のバージョンを記録する
			PrefKey.CURRENT_APPLICATION_VERSION.getManipulator().set(currentVersion, appPrefs);

			// 端末に保存されている NFC.png を削除する
			File nfcPngFile = context.getFileStreamPath("NFC.png");
			if (null != nfcPngFile) {
				if (nfcPngFile.exists()) {
					nfcPngFile.delete();
				}
			}
		}
	}
}
