/*
 * Decides whether to ask the user for a rating and shows the dialogs that do it. showRateDialog
 * first checks the stored "already rated" flag and raises the share-activity counter. It then asks
 * RateController whether the remote config allows a prompt now. If so, it raises an ask counter
 * and shows either a yes/no pre-ask dialog that leads to the star dialog, or the star dialog
 * directly. Choosing a star rating sets the rated flag through RateUtil, which stops every later
 * call at the first check. The controller, RateController and RateUtil are process-wide
 * singletons, so each keeps the first Context or RateUtil it was given.
 */
package com.miribex.face.rate;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;

import com.miribex.face.rate.controller.RateController;
import com.miribex.face.rate.controller.RateParamBean;
import com.miribex.face.rate.controller.RateUtil;
import com.miribex.face.rate.dialog.LibRate2RateDialog;
import com.miribex.face.rate.dialog.LibRate2StarDialogLottie;

public class LibRate2RateController {
    public Context context;
    /**
     * Holds the most recently created pre-ask dialog; its button handlers dismiss it through this
     * field.
     */
    public LibRate2RateDialog rateDialog;
    /**
     * Holds the most recently created star dialog; each showing replaces it.
     */
    public LibRate2StarDialogLottie starDialog;
    private static LibRate2RateController _instance;

    private LibRate2RateController(@NonNull Context context) {
        this.context = context;
    }

    public static void showStarOn(LibRate2RateController controller, Activity activity, String appName,
                                  String emailAddress, String style,
                                  LibRate2StarDialogLottie.OnRateListener onRateListener) {
        controller.showStarWithStyle(activity, appName, emailAddress, style, onRateListener);
    }

    /**
     * Lazily creates the single instance; later calls ignore their context argument and return the
     * instance built with the first one.
     */
    public static LibRate2RateController getInstance(@NonNull Context context) {
        if (_instance == null) {
            _instance = new LibRate2RateController(context);
        }
        return _instance;
    }

    private void showRateWithStyle(@NonNull final Activity activity, @NonNull final String appName,
                                   @NonNull final String emailAddress, final String styleShow, final int times,
                                   final LibRate2StarDialogLottie.OnRateListener onRateListener) {
        String name;
        // Every style value, including "live5", ends in the default branch, because the "live5"
        // case has an empty body and falls through.
        switch (name = styleShow) {
            case "live5":
                if (name.equals("live5")) {
                }
            default:
                rateDialog =
                        new LibRate2RateDialog(activity);
                rateDialog.showDialog(new LibRate2RateDialog.OnBtnClickListener() {
                    @Override
                    public void onPositiveBtnClick() {
                        if (rateDialog != null) {
                            rateDialog.dismiss();
                        }
                        LibRate2FlurryEventUtils.sendFlurryEvent("Rate_2.0", "ask_rate_" + times, "ask_nice_" + times);
                        // A positive answer leads straight into the star dialog with the same
                        // style and listener.
                        showStarOn(LibRate2RateController.this, activity, appName, emailAddress, styleShow,
                                onRateListener);
                    }

                    @Override
                    public void onNegativeBtnClick() {
                        if (rateDialog != null) {
                            rateDialog.dismiss();
                        }
                        LibRate2FlurryEventUtils.sendFlurryEvent("Rate_2.0", "ask_rate_" + times, "ask_not really_" + times);
                    }
                });
                // Cancel covers the back key and a touch outside the dialog; it only logs its own
                // event, since cancelling already closes the dialog.
                rateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        LibRate2FlurryEventUtils.sendFlurryEvent("Rate_2.0", "ask_rate_" + times, "ask_cancel_" + times);
                    }
                });
        }
    }

    private void showStarWithStyle(@NonNull Activity activity, @NonNull String appName,
                                   @NonNull String emailAddress, String style,
                                   LibRate2StarDialogLottie.OnRateListener onRateListener) {
        starDialog = new LibRate2StarDialogLottie(activity);
        starDialog.showDialog(appName, emailAddress, onRateListener);
    }

    public void addEnterAppTimes() {
        RateUtil.getInstance(context).addEnterAppTimes();
    }

    /**
     * True only while the launch counter is exactly 1, that is after a single addEnterAppTimes
     * call.
     */
    public boolean isNewUser() {
        return (RateUtil.getInstance(context).getEnterAppTimes() == 1);
    }

    public boolean showRateDialog(@NonNull RateParamBean paramBean, @NonNull Activity activity, @NonNull String appName,
                                  @NonNull String emailAddress) {
        if (context == null)
            return false;
        RateUtil rateUtil = RateUtil.getInstance(context);
        if (rateUtil.hasUserRate())
            return false;
        // The share counter is raised before the gating check, so isRateReachTime sees the count
        // including this call: with v2rate_show_time "3", the third call is the one that can pass.
        rateUtil.addEnterShareActivityTimes();
        RateController rateController = RateController.getInstance(rateUtil);
        if (!rateController.isShowRate(paramBean))
            return false;
        // Ask counter kept in the "face_rate" store, apart from RateUtil's preferences; it grows
        // only when a prompt is actually shown and tags the events, e.g. the second prompt logs
        // "ask_rate_2".
        int times = LibRate2SharedPreUtil.getInt(context, "face_rate", "rate_ask_times") + 1;
        LibRate2SharedPreUtil.saveInt(context, "face_rate", "rate_ask_times", times);
        LibRate2FlurryEventUtils.sendFlurryEvent("Rate_2.0", "ask_rate_" + times, "ask_show_" + times);
        // A case-insensitive "on" chooses the two-step flow; any other value goes straight to the
        // stars.
        if (paramBean.getV2ask_switch().equalsIgnoreCase("on")) {
            showRateWithStyle(activity, appName, emailAddress,
                    paramBean.getV2rate_style_show(), times, new LibRate2StarDialogLottie.OnRateListener() {

                @Override
                public void rateOf(int curSelectedNum) {
                    // The star dialog calls this only for a rating of 1 to 5, so closing it
                    // without rating leaves the user eligible for later prompts.
                    rateUtil.setUserHasRate();
                }
            });
        } else {
            showStarWithStyle(activity, appName, emailAddress,
                    paramBean.getV2rate_style_show(), new LibRate2StarDialogLottie.OnRateListener() {

                @Override
                public void rateOf(int curSelectedNum) {
                    rateUtil.setUserHasRate();
                }
            });
        }
        // True means a dialog was shown; false means one of the checks above blocked it.
        return true;
    }
}
