/*
 * Shows an alert titled "New message !" whose text comes from the intent extra alertDesc. Its
 * Close button dismisses the dialog and finishes the activity, so the activity only hosts this
 * dialog.
 */
package com.calvania.mysecurityV2.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.calvania.mysecurityV2.HomeSysBaseActivity;
import com.calvania.mysecurityV2.utils.Utils;

public class DialogActivity extends HomeSysBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.debugger.logInfo("DialogActivity", "onCreate");

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
        mBuilder.setTitle("New message !");
        String alertDesc = getIntent().getExtras().getString("alertDesc");
        // A missing alertDesc shows a fixed failure text instead of an empty message.
        mBuilder.setMessage(alertDesc != null ? alertDesc : "Fail to get the message.");

        mBuilder.setNeutralButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DialogActivity.this.finish();
            }
        });

        AlertDialog mAlertDialog = mBuilder.create();
        mAlertDialog.show();
    }
}
