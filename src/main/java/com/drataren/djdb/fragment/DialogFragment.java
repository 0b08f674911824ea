/*
 * Shows a one-button alert that back and outside taps cannot close. Pressing the button passes the
 * button's label to the listener, so setListener has to be called before the dialog is shown.
 */
package com.drataren.djdb.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.drataren.djdb.impl.CallBackListener;

/**
 * 昵称修改成功的提示框，确定后回调监听者
 */
public class DialogFragment extends android.app.DialogFragment {
    private CallBackListener listener;

    public void setListener(CallBackListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Leaves the button as the only way for the user to close the dialog.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setMessage("修改成功")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCallBack("确定");
                    }
                })
                .create();
    }
}
