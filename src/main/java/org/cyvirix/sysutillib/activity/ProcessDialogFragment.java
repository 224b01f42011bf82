/*
 * Builds the indeterminate progress dialog that FragmentActivityTemplate shows and later
 * dismisses.
 */
package org.cyvirix.sysutillib.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Indeterminate "working" dialog. The optional argument "text" is its message.
 */
public class ProcessDialogFragment extends DialogFragment {

    public ProcessDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        // No progress value is ever set, and a touch outside does not close it, so it stays until
        // the owner dismisses it.
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        Bundle args = getArguments();
        if (args != null && args.getString("text") != null) {
            dialog.setMessage(args.getString("text"));
        }
        return dialog;
    }
}
