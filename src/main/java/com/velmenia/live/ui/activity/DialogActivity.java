/*
 * Hosts a dialog in an otherwise empty activity, so code that holds no activity can still show
 * one. startDialogActivity launches it from the application context with an int type and a
 * message. initView picks the dialog by that type, and dismissing the dialog finishes the
 * activity.
 */
package com.velmenia.live.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.velmenia.live.App;
import com.velmenia.live.R;

import dotc.common.BaseActivity;

import app.live.AppContextProvider;
import app.live.DialogHelper;
import app.live.Analytics;

public class DialogActivity extends BaseActivity {

    public String message;
    public Dialog dialog;

    /**
     * Starts this activity in a new task from the application context to show a dialog of the given type.
     */
    public static void startDialogActivity(int type , String msg){
        Context context = App.getAppContext();
        Intent intent = new Intent(context,DialogActivity.class);
        intent.putExtra("type",type);
        intent.putExtra("msg",msg);
        // NEW_TASK is required because the application context used to start it is not an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getAppContext().startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initView() {
        message = getIntent().getStringExtra("msg");
        Log.i("test"," ----------------type: "
                +getIntent().getIntExtra("type",-1)
                +" msg: "+message);

        // -1 is the default when the intent carries no type. Types 4004 and 4011 share the message
        // dialog, and 4101 also logs a SignOutPopup event before showing its dialog.
        switch (getIntent().getIntExtra("type",-1)){
            case 4004:
            case 4011:
                dialog = DialogHelper.showMessageDialog(this,message);
                break;
            case 4101:
                Analytics.logEvent("SignOutPopup");
                MobclickAgent.onEvent(AppContextProvider.getContext(), "SignOutPopup");
                dialog = DialogHelper.showDialog(this,message);
                break;
            case 4002:
                dialog = DialogHelper.showDefaultDialog(this);
                break;
            case 5001:
                dialog = DialogHelper.showConfirmDialog(this, getString(R.string.refuse_strorage),
                        getString(R.string.confirm), new DialogHelper.ButtonListener() {
                            @Override
                            public void onPositive(DialogInterface dialog) {
                                // Both buttons only cancel, and cancelling a dialog dismisses it,
                                // so the listener below finishes the activity either way.
                                dialog.cancel();
                            }

                            @Override
                            public void onNegative(DialogInterface dialog) {
                                dialog.cancel();
                            }
                        });
                break;
        }
        // Finishing on dismiss keeps this activity from outliving its dialog, whether the dialog
        // is closed by a button, back or cancel.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                DialogActivity.this.finish();
            }
        });
        dialog.show();
    }

    @Override
    public void loadData() {

    }
}
