/*
 * Shows a ProgressDialog whose message may be set at any time: setMsg keeps the text for
 * onCreateDialog to apply when the dialog is built, and also pushes it to a dialog that already
 * exists.
 */
package com.lanvaria.jxpx253778.volley;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 加载框
 */
public class LoadingFragment extends DialogFragment {

    private String msg;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(msg);
        return dialog;
    }

    /**
     * 设置提示内容，加载框尚未创建时先保存
     */
    public void setMsg(String msg) {
        this.msg = msg;
        if (getDialog() != null) {
            ((ProgressDialog) getDialog()).setMessage(msg);
        }
    }
}
