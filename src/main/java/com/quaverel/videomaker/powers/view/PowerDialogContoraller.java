/*
 * Builds and shows the app's confirmation and failure dialogs. Each public show method picks a tip
 * and button labels, then takes one of two paths: a two-button dialog reporting to
 * OnDialogBtnClickListener, or a one-button dialog reporting to OnNoFaceNextCilckListener. Each
 * path first inflates a fresh layout into dialogView, then wraps it in a new AlertDialog stored in
 * mDialog, so the init step must run before the show step. Every click and back-key handler
 * dismisses through getDialog before calling its listener, so a controller has one current dialog
 * at a time.
 */
package com.quaverel.videomaker.powers.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaverel.videomaker.R;

import org.cyvirix.sysutillib.sysutillib.ScreenInfoUtil;

public class PowerDialogContoraller {
    private static final String PROCESS_FAIL_NO_Net_TIPS =
            "Processing failed. Please check your network and try again";
    private static final String PROCESS_FAIL_TIMEOUT_TIPS =
            "Wow, so many people like you are using effects at the same time, " +
                    "the server is busy, please try again ";
    private static final String NO_FACE_TIPS =
            "Very sorry to recognition failed. Please refer to the template to choose a person picture.";
    private static final String PROCESS_BACK_TIPS =
            "Just wait a minute, An amazing video will be presented soon. Are you sure return？";
    private static final String DOWNLOAD_CANCEL_TIPS =
            "The video will continue to download in the background and you can use it later";
    private static final String DOWNLOAD_FAILED_TIPS =
            "Download failed. Please check your network and try again ";
    private static final String NO_SAVE_BACK_TIPS =
            "The video has not been saved. Your video is wonderful. Are you sure you want to return？";
    private static final String CANCEL_BTN = "Cancel";
    private static final String Try_AGAIN_BTN = "Try again";
    private static final String EXIT_BTN = "Exit";
    private static final String GOTIT_BTN = "Got it";
    private static final String NEXT_BTN = "Next";

    /**
     * Replaced by each show call. Every handler dismisses whatever this refers to when it fires,
     * which is not necessarily the dialog it was attached to.
     */
    private Dialog mDialog;
    /**
     * Written by the init methods and read by the show methods; a fresh view is inflated for each
     * dialog.
     */
    private View dialogView;

    /**
     * The left button is the negative action and the right button the positive one. Both init and
     * show return early when the activity is null or finishing.
     */
    private void initAndShowNormalDialog(Activity activity, OnDialogBtnClickListener listener, String tip, String lBtnStr, String rBtnStr) {
        initNormalDialogView(activity, listener, tip, lBtnStr, rBtnStr);
        showNormalDialog(activity, listener);
    }

    private void initNormalDialogView(Activity activity, final OnDialogBtnClickListener listener, String tip, String lBtnStr, String rBtnStr) {
        // Any exception while inflating or wiring the layout is printed and swallowed. The show
        // step may then still run with dialogView in whatever state it reached.
        try {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            dialogView = View.inflate(activity, R.layout.dialog_power_back, null);
            TextView textView = (TextView) dialogView.findViewById(R.id.dialog_tips_info);
            TextView lBtn = (TextView) dialogView.findViewById(R.id.cancel);
            TextView rBtn = (TextView) dialogView.findViewById(R.id.confirm);
            textView.setText(tip);
            lBtn.setText(lBtnStr);
            rBtn.setText(rBtnStr);
            // Dismissal comes before the callback, so the dialog is already closed when a listener
            // finishes the activity. An exception from the listener, including one from a null
            // listener, is printed and the dialog is dismissed again.
            rBtn.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    try {
                        getDialog(PowerDialogContoraller.this).dismiss();
                        listener.positivaBtnClick();
                    } catch (Exception e) {
                        e.printStackTrace();
                        getDialog(PowerDialogContoraller.this).dismiss();
                    }
                }
            });
            // Acts only when a dialog exists, dismissing it before calling negativeBtnCilck.
            lBtn.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    if (getDialog(PowerDialogContoraller.this) != null) {
                        getDialog(PowerDialogContoraller.this).dismiss();
                        listener.negativeBtnCilck();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isNoFace controls whether the layout's model image is shown and which side margin the window
     * gets.
     */
    private void initAndShowOneBtnDialog(Activity activity,final OnNoFaceNextCilckListener next_listener,
                                         String tip,String btnStr,boolean isNoFace){
        initOneBtnDialogView(activity,next_listener,tip,btnStr,isNoFace);
        showOneBtnDialog(activity,next_listener,isNoFace);
    }

    private void initOneBtnDialogView(Activity activity, final OnNoFaceNextCilckListener listener, String tip, String btnStr, boolean isNoFace) {
        try {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            dialogView = View.inflate(activity, R.layout.dialog_power_noface, null);
            TextView textView = (TextView) dialogView.findViewById(R.id.dialog_tips_info);
            TextView nextBtn = (TextView) dialogView.findViewById(R.id.noface_next);
            textView.setText(tip);
            nextBtn.setText(btnStr);
            ImageView imageView = (ImageView) dialogView.findViewById(R.id.model_img);
            // Hidden when isNoFace is false, which is what showDownloadCancelDialog passes.
            if(!isNoFace){
                imageView.setVisibility(View.GONE);
            }
            nextBtn.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    try {
                        getDialog(PowerDialogContoraller.this).dismiss();
                        // The listener is null-checked here, unlike in the two-button right
                        // button, so a null listener just closes the dialog.
                        if (listener != null) {
                            listener.nextBtnCilck();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        getDialog(PowerDialogContoraller.this).dismiss();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNormalDialog(Activity activity, final OnDialogBtnClickListener listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // init inflates with a null root, so the view normally has no parent. If it does have one,
        // clearing the parent's children detaches it so that setView can accept it.
        ViewGroup parent= (ViewGroup) dialogView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        builder.setView(dialogView);
        // Outside touches do not close the dialog; only the buttons or the back-key handler below
        // do.
        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        Window window = mDialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.power_dialog_bg);
        WindowManager windowManager = activity.getWindowManager();
        WindowManager.LayoutParams lp=window.getAttributes();
        // The width is the screen width less 100 dp converted by dip2px, and centered gravity
        // splits that margin evenly between the two sides.
        lp.width=ScreenInfoUtil.screenWidth(activity)- ScreenInfoUtil.dip2px(activity,100.0f);
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                final int action = event.getAction();
                final int repeatCount = event.getRepeatCount();
                // Only the release of the back key is handled: the dialog is dismissed and
                // onKeyBack runs if a listener exists. Returning true keeps the dialog's own back
                // handling from acting on that event, while all other key events pass through.
                if (action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    getDialog(PowerDialogContoraller.this).dismiss();
                    if (listener != null) {
                        listener.onKeyBack();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private void showOneBtnDialog(Activity activity, final OnNoFaceNextCilckListener listener, boolean isNoFace) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        ViewGroup parent= (ViewGroup) dialogView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        builder.setView(dialogView);
        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        Window window = mDialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.power_dialog_bg);
        WindowManager windowManager = activity.getWindowManager();
        WindowManager.LayoutParams lp=window.getAttributes();
        // The no-face dialog uses a 62 dp margin, so it is wider than every other dialog, which
        // uses 100 dp.
        if(isNoFace){
            lp.width=ScreenInfoUtil.screenWidth(activity)- ScreenInfoUtil.dip2px(activity,62.0f);
        } else {
            lp.width=ScreenInfoUtil.screenWidth(activity)- ScreenInfoUtil.dip2px(activity,100.0f);
        }
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                final int action = event.getAction();
                final int repeatCount = event.getRepeatCount();
                if (action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    getDialog(PowerDialogContoraller.this).dismiss();
                    if (listener != null) {
                        listener.onKeyBack();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Cancel on the left reports negativeBtnCilck, and Try again on the right reports
     * positivaBtnClick.
     */
    public void showProcessFailNoNetworkDialog(Activity activity,
                                               OnDialogBtnClickListener listener) {
        String tipInfo = PROCESS_FAIL_NO_Net_TIPS;
        String lBtnStr = CANCEL_BTN;
        String rBtnStr = Try_AGAIN_BTN;
        initAndShowNormalDialog(activity, listener, tipInfo, lBtnStr, rBtnStr);
    }

    /**
     * Uses the same buttons as the network failure dialog; only the tip differs.
     */
    public void showProcessFailTimeoutDialog(Activity activity,
                                             OnDialogBtnClickListener listener) {
        String tipInfo = PROCESS_FAIL_TIMEOUT_TIPS;
        String lBtnStr = CANCEL_BTN;
        String rBtnStr = Try_AGAIN_BTN;
        initAndShowNormalDialog(activity, listener, tipInfo, lBtnStr, rBtnStr);
    }

    public void showProcesxsFailNofaceDialog(Activity activity,
                                             OnNoFaceNextCilckListener listener) {
        String tipInfo = NO_FACE_TIPS;
        String btnStr = NEXT_BTN;
        initAndShowOneBtnDialog(activity,listener,tipInfo,btnStr,true);
    }

    /**
     * Download failures reuse the Cancel and Try again layout.
     */
    public void showDownloadFailDialog(Activity activity,
                                       OnDialogBtnClickListener listener) {
        String tipInfo = DOWNLOAD_FAILED_TIPS;
        String lBtnStr = CANCEL_BTN;
        String rBtnStr = Try_AGAIN_BTN;
        initAndShowNormalDialog(activity, listener, tipInfo, lBtnStr, rBtnStr);
    }

    /**
     * A one-button notice with Got it; passing isNoFace as false hides the model image and keeps
     * the 100 dp margin.
     */
    public void showDownloadCancelDialog(Activity activity,
                                         OnNoFaceNextCilckListener listener) {
        String tipInfo = DOWNLOAD_CANCEL_TIPS;
        String btnStr = GOTIT_BTN;
        initAndShowOneBtnDialog(activity,listener,tipInfo,btnStr,false);
    }

    /**
     * Exit on the right reports positivaBtnClick, and Cancel on the left reports negativeBtnCilck.
     */
    public void showProcessBackDialog(Activity activity,
                                      OnDialogBtnClickListener listener) {
        String tipInfo = PROCESS_BACK_TIPS;
        String lBtnStr = CANCEL_BTN;
        String rBtnStr = EXIT_BTN;
        initAndShowNormalDialog(activity, listener, tipInfo, lBtnStr, rBtnStr);
    }

    public void showSaveBackDialog(Activity activity,
                                   OnDialogBtnClickListener listener) {
        String tipInfo = NO_SAVE_BACK_TIPS;
        String lBtnStr = CANCEL_BTN;
        String rBtnStr = EXIT_BTN;
        initAndShowNormalDialog(activity, listener, tipInfo, lBtnStr, rBtnStr);
    }

    /**
     * Shows exactly the same tip and buttons as showSaveBackDialog.
     */
    public void showMainBackDialog(Activity activity,
                                   OnDialogBtnClickListener listener) {
        String tipInfo = NO_SAVE_BACK_TIPS;
        String lBtnStr = CANCEL_BTN;
        String rBtnStr = EXIT_BTN;
        initAndShowNormalDialog(activity, listener, tipInfo, lBtnStr, rBtnStr);
    }

    /**
     * Callbacks for two-button dialogs; each one runs after the dialog has been dismissed.
     */
    public interface OnDialogBtnClickListener {
        void positivaBtnClick();

        void negativeBtnCilck();

        void onKeyBack();
    }

    /**
     * Callbacks for one-button dialogs; both run after dismissal and are skipped when the listener
     * is null.
     */
    public interface OnNoFaceNextCilckListener {
        void nextBtnCilck();

        void onKeyBack();
    }

    /**
     * Static accessor the anonymous handlers use to reach the current dialog; it returns null
     * until a show method has created one.
     */
    public static Dialog getDialog(PowerDialogContoraller contoraller) {
        return contoraller.mDialog;
    }
}
