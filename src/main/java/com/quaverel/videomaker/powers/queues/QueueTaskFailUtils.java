/*
 * Maps a failed queue task to user feedback. showProcessFailDialog checks the task's concrete type
 * and passes it to a per-type helper. That helper picks a network, no-face or busy-server dialog
 * from the task's error, or shows a centered toast for PutPnG tasks. All dialogs go through the
 * shared dialogController, and most of their buttons finish the given activity.
 */
package com.quaverel.videomaker.powers.queues;

import android.app.Activity;

import com.quaverel.videomaker.powers.utils.ToastUtils;
import com.quaverel.videomaker.powers.view.PowerDialogContoraller;

public class QueueTaskFailUtils {

    /**
     * Set only by the constructor. Each dialog helper returns early when it is null, so in that
     * case only the PutPnG toast can still appear.
     */
    public PowerDialogContoraller dialogController;

    public QueueTaskFailUtils(PowerDialogContoraller powerDialogController) {
        this.dialogController = powerDialogController;
    }

    private void showAiImageFailDialog(Activity activity, AiImageQueueTask task) {
        if (dialogController == null || task == null) {
            return;
        } else if(task.error == null){
            return;
        }
        // Branches on the ordinal of mCode's enum, so reordering that enum's constants changes the
        // dialog shown. Ordinal 6 gives the network dialog, 8 gives the no-face or busy dialog,
        // and any other ordinal gives the busy dialog.
        switch (task.error.mCode.ordinal()){
            case 6:
                showFailWithInternetCheck(activity);
                return;
            case 8:
                // reference code 1006 is reported as a no-face failure
                if(task.error.mRefCode == 1006){
                    showFailWithNoFace(activity);
                }else {
                    showFailWithTimeout(activity);
                }
                return;
            default:
                showFailWithTimeout(activity);
        }
    }

    private void showCutPastFailDialog(Activity activity, CutPastQueueTask task) {
        // Codes 0 and -1 give the network dialog, 1 gives the no-face dialog, and any other code
        // shows nothing. task is non-null here because only the instanceof check in
        // showProcessFailDialog leads to this method.
        switch (task.getErrorCode()) {
            case 0:
            case -1:
                showFailWithInternetCheck(activity);
                return;
            case 1:
                showFailWithNoFace(activity);
                return;
            default:
        }
    }

    private void showFailWithInternetCheck(final Activity activity) {
        if (dialogController == null) {
            return ;
        }
        // Both buttons finish the activity, but the back key only closes the dialog and leaves the
        // activity open.
        dialogController.showProcessFailNoNetworkDialog(activity,
                new PowerDialogContoraller.OnDialogBtnClickListener() {
                    @Override
                    public void positivaBtnClick() {
                        activity.finish();
                    }

                    @Override
                    public void negativeBtnCilck() {
                        activity.finish();
                    }

                    @Override
                    public void onKeyBack() {
                    }
                });
    }

    private void showFailWithNoFace(final Activity activity) {
        if (dialogController == null) {
            return ;
        }
        dialogController.showProcesxsFailNofaceDialog(activity,
                new PowerDialogContoraller.OnNoFaceNextCilckListener() {
                    @Override
                    public void nextBtnCilck() {
                        activity.finish();
                    }

                    @Override
                    public void onKeyBack() {
                        activity.finish();
                    }
                });
    }

    private void showFailWithTimeout(final Activity activity) {
        if (dialogController == null) {
            return ;
        }
        // Only Try again on the right finishes the activity; Cancel and the back key just close
        // the dialog.
        dialogController.showProcessFailTimeoutDialog(activity,
                new PowerDialogContoraller.OnDialogBtnClickListener() {
                    @Override
                    public void positivaBtnClick() {
                        activity.finish();
                    }

                    @Override
                    public void negativeBtnCilck() {
                    }

                    @Override
                    public void onKeyBack() {
                    }
                });
    }

    private void showPutPnGFailDialog(Activity activity, PutPnGQueueTask task) {
        ToastUtils.showCenterToast(activity, "Process failed, please try again later");
    }

    public void showProcessFailDialog(Activity activity, QueueTask task) {
        // These are separate ifs rather than else-ifs, and a task of none of the three types gets
        // no feedback at all.
        if (task instanceof CutPastQueueTask) {
            showCutPastFailDialog(activity, (CutPastQueueTask) task);
        }
        if (task instanceof AiImageQueueTask) {
            showAiImageFailDialog(activity, (AiImageQueueTask) task);
        }
        if (task instanceof PutPnGQueueTask) {
            showPutPnGFailDialog(activity, (PutPnGQueueTask) task);
        }
    }
}
