/*
 * Startup screen that applies the saved locale, then opens MainActivity only once both external
 * storage read and write permissions are granted. Missing permissions are requested with code
 * 1000; if the answer grants all of them the app continues, otherwise a dialog is shown whose
 * callback closes every activity in the task and ends the process.
 */
package com.prilaren.nineties.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.prilaren.nineties.util.LocaleUtil;
import com.prilaren.nineties.widget.dialog.TipDialog;
import com.ryzenrise.mage.R;

public class SplashActivity extends ScreenStateAppCompatActivity {

    private void goToMain() {
        Intent intent=new Intent(this,MainActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so back does not return to it.
        finish();
    }

    private void exitApp() {
        finishAffinity();
        // finishAffinity closes this task's activities, and System.exit then ends the process.
        System.exit(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        LocaleUtil.setLocale(this,LocaleUtil.getSavedLocale(this));

        String[] permissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        boolean allPermissionGranted = true;
        for (String permission : permissions) {
            // The flag stays true only if every permission is granted; after one denial the rest
            // are not checked.
            allPermissionGranted = allPermissionGranted && (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED);
        }
        if (!allPermissionGranted) {
            ActivityCompat.requestPermissions(this, permissions, 1000);
        } else {
            goToMain();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as when the request is interrupted, counts as failure rather than
        // success.
        boolean allSuccess = grantResults.length > 0;
        for (int grantResult : grantResults) {
            allSuccess = allSuccess && grantResult == PackageManager.PERMISSION_GRANTED;
        }

        if (allSuccess){
            goToMain();
        }
        else {
            TipDialog tipDialog = TipDialog.newInstance("Please enable access permission for this app in settings and restart this app.", () -> exitApp());
            tipDialog.setStyle(1, R.style.CommonDialog);
            tipDialog.show(getSupportFragmentManager(),"permission");
        }
    }
}
