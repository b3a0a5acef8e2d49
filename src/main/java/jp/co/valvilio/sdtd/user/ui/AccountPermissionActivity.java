/*
 * Requests the GET_ACCOUNTS permission and finishes with a result code, as described in the class
 * comment. onCreate checks the current grant and a stored permanent-denial flag. If neither
 * settles the outcome, it shows a non-cancelable explanation dialog before the first request, or
 * requests directly once the system would show its own rationale. onRequestPermissionsResult turns
 * the answer into the result and records in SharedPreferences whether the denial was permanent, so
 * later launches finish immediately with 100. permissionRequested is saved across recreation so
 * that a second request is not started while one is pending.
 */
package jp.co.valvilio.sdtd.user.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import jp.belvevio.edyapp.R;

/**
 * A simple activity that requests the GET_ACCOUNTS runtime permission if necessary and reports
 * the result back to the caller via {@link #setResult(int)}.
 *
 * <p>
 * Returns {@link Activity#RESULT_OK} if the permission has been granted,
 * {@link Activity#RESULT_CANCELED} if the permission has been denied, and 100 if the
 * permission has been denied permanently.
 */
public class AccountPermissionActivity extends BaseActivity {
    /**
     * Set before each request call and restored from saved state. It stops a recreated activity,
     * for example after rotation, from requesting again.
     */
    public boolean permissionRequested;
    public Dialog rationaleDialog;
    public SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user__permission_activity);

        // The private preferences file stores only the deniedPermanently flag.
        prefs = getSharedPreferences("jp.co.valvilio.sdtd.user.permission", Context.MODE_PRIVATE);

        CharSequence title = getIntent().getCharSequenceExtra("title");
        if (title != null) {
            setTitle(title);
        } else {
            setTitle(R.string.user__permission_title);
        }

        if (savedInstanceState != null) {
            // This must be restored before the branches below, because they read
            // permissionRequested.
            this.permissionRequested = savedInstanceState.getBoolean("permissionRequested", false);
        }

        if (isAccountsPermissionGranted()) {
            setResult(Activity.RESULT_OK);
            finish();
        } else if (isPermanentlyDenied()) {
            // The denial was recorded as permanent on an earlier run, so the activity finishes
            // without prompting.
            setResult(100);
            finish();
        } else if (!isAccountsPermissionGranted() && !permissionRequested
                   && !isPermanentlyDenied()
                   && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.GET_ACCOUNTS)) {
            // Show the rationale dialog before the permission is requested.
            if (rationaleDialog != null) {
                rationaleDialog.dismiss();
            }
            // shouldShowRequestPermissionRationale is false before the first-ever request, so this
            // dialog explains the request on first use. After one ordinary denial it becomes true,
            // and the last branch requests directly instead.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(R.string.user__permission_title);
            alertDialogBuilder.setMessage(R.string.user__permission_message_rationale);
            alertDialogBuilder.setPositiveButton(R.string.user__permission_continue, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    permissionRequested = true;
                    ActivityCompat.requestPermissions(AccountPermissionActivity.this,
                            new String[]{Manifest.permission.GET_ACCOUNTS}, 1);
                }
            });
            // The dialog cannot be dismissed by back or an outside touch; only the continue button
            // closes it, and that button starts the request.
            alertDialogBuilder.setCancelable(false);

            rationaleDialog = alertDialogBuilder.create();
            rationaleDialog.show();
        } else if (!permissionRequested) {
            permissionRequested = true;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS}, 1);
        }
    }

    @Override
    public void onDestroy() {
        // Clears the dismiss listener and dismisses the dialog so that its window does not outlive
        // the activity.
        if (rationaleDialog != null) {
            rationaleDialog.setOnDismissListener(null);
            rationaleDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 matches the code used in both requestPermissions calls.
        if (requestCode == 1) {
            // An empty grantResults array, as happens when the request is interrupted, takes the
            // denial path.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                // After a denial, a false rationale flag means the system will no longer show the
                // prompt. That case is stored as permanent and reported as 100, while a true flag
                // resets the stored value and reports RESULT_CANCELED.
                boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.GET_ACCOUNTS);

                if (showRationale) { // user did not set the "Never ask again" flag.
                    prefs.edit().putBoolean("deniedPermanently", false).apply();
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                } else {
                    prefs.edit().putBoolean("deniedPermanently", true).apply();
                    setResult(100);
                    finish();
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("permissionRequested", this.permissionRequested);
    }

    public final boolean isAccountsPermissionGranted() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A current grant overrides the stored flag, so enabling the permission later in system
     * settings leads to RESULT_OK on the next launch.
     */
    public final boolean isPermanentlyDenied() {
        return !isAccountsPermissionGranted() && prefs.getBoolean("deniedPermanently", false);
    }
}
