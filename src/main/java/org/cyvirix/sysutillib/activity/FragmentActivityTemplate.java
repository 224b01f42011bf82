package org.cyvirix.sysutillib.activity;

import androidx.fragment.app.FragmentActivity;

/**
 * Base activity with one "process" dialog that can be shown and dismissed.
 */
public class FragmentActivityTemplate extends FragmentActivity {

    private ProcessDialogFragment processDialog;

    public FragmentActivityTemplate() {
        super();
    }

    public void showProcessDialog() {
        try {
            dismissProcessDialog();
            processDialog = new ProcessDialogFragment();
            processDialog.show(getSupportFragmentManager(), "process");
        } catch (Exception e) {
            processDialog = null;
        }
    }

    /** Safe to call when no dialog is showing. */
    public void dismissProcessDialog() {
        if (processDialog == null) {
            return;
        }
        try {
            processDialog.dismissAllowingStateLoss();
        } catch (Exception e) {
        }
        processDialog = null;
    }
}
