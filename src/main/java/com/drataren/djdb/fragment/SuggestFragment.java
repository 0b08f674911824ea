/*
 * Shows a message with one button whose null listener just closes the dialog; the dialog stays
 * cancelable and reports nothing back.
 */
package com.drataren.djdb.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * 反馈内容为空时的提示框
 */
public class SuggestFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage("请输入您的反馈内容")
                .setPositiveButton("确定", null)
                .create();
    }
}
