/*
 * Star-rating dialog that sends five-star users to the Play Store and lower ratings to email
 * feedback. showDialog stores the listener, builds the feedback helper and shows the dialog, whose
 * onCreate builds the views. It then raises a shown counter that tags the analytics events. Star
 * taps update mCurSelectedNum together with the button, emoji and texts. The rate button reports
 * the rating, routes the user, dismisses the dialog and logs. Static accessors give the inner
 * helper classes the private state.
 */
package com.miribex.face.rate.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.miribex.face.rate.LibRate2EmailFeedback;
import com.miribex.face.rate.LibRate2FlurryEventUtils;
import com.miribex.face.rate.LibRate2ScreenInfoUtilForRate;
import com.miribex.face.rate.LibRate2SharedPreUtil;
import com.miribex.face.rate.LibRate2StarSelectHelper;
import com.miribex.face.rate.R;
import com.miribex.face.rate.view.StarAnimView;

public class LibRate2StarDialogLottie extends AlertDialog {
    private Context mContext;
    private OnRateListener mOnRateListener;
    private LibRate2EmailFeedback mLibRate2EmailFeedback;

    private ImageView mEmojiImg;
    private TextView mTitleTxt;
    private TextView mDetailTxt;
    private Button mRateBtn;

    /**
     * Current rating, 0 until a star is picked; while it is 0 the rate button does nothing.
     */
    private int mCurSelectedNum;
    /**
     * How many times this dialog has been shown on the device, read from and saved to the
     * "face_rate" store in showDialog.
     */
    private int mShowTimes;

    public LibRate2StarDialogLottie(Context context) {
        super(context, R.style.DialogTheme);
        this.mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.init();
    }

    private void init() {
        View view = View.inflate(this.mContext, R.layout.lib2_face_rate_dialog_star_lottie, null);
        this.mEmojiImg = view.findViewById(R.id.icon_emoji);
        this.mTitleTxt = view.findViewById(R.id.txt_title_info);
        this.mDetailTxt = view.findViewById(R.id.txt_detail_info);

        StarAnimView starAnim = view.findViewById(R.id.star_Anim);
        this.mRateBtn = view.findViewById(R.id.btn_rate);
        starAnim.setOnStarSelectedListener(new OnStarSelectedHelper());

        //download or go feedback
        this.mRateBtn.setOnClickListener(new OnRateClickHelper());

        this.setContentView(view);
        this.setCanceledOnTouchOutside(true);
        try {
            Window dialogWindow = this.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Width is the screen width minus 50 dp, wider than the pre-ask dialog; sizing errors
            // are printed and ignored.
            lp.width = LibRate2ScreenInfoUtilForRate.screenWidth(this.mContext) - LibRate2ScreenInfoUtilForRate.dip2px(this.mContext, 50);
            dialogWindow.setAttributes(lp);
            dialogWindow.setGravity(Gravity.CENTER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The label joins rating and show count: picking two stars on the third showing
                // and then cancelling logs "2_cancel_3" under "rate_pop_3".
                LibRate2FlurryEventUtils.sendFlurryEvent("Rate_2.0", "rate_pop_" + LibRate2StarDialogLottie.this.mShowTimes, LibRate2StarDialogLottie.this.mCurSelectedNum + "_cancel_" + LibRate2StarDialogLottie.this.mShowTimes);
            }
        });
    }

    public class OnStarSelectedHelper implements StarAnimView.OnStarSelectedListener {
        @Override
        public void selectStar(int selectNum) {
            mCurSelectedNum = selectNum;
            // Zero stars dims the button to 30% alpha to show it is inactive; five stars switch it
            // to a different label.
            if (mCurSelectedNum == 0) {
                mRateBtn.setText(R.string.lib2_face_rate_rate_star_btn_txt);
                mRateBtn.setAlpha(0.3f);
            } else if (mCurSelectedNum == 5) {
                mRateBtn.setText(R.string.lib2_face_rate_rate_star5_btn_txt);
                mRateBtn.setAlpha(1.0f);
            } else {
                mRateBtn.setText(R.string.lib2_face_rate_rate_star_btn_txt);
                mRateBtn.setAlpha(1.0f);
            }

            // A new helper is made on each tap and sets the emoji, title and detail for the chosen
            // count.
            new LibRate2StarSelectHelper().setInfoFor(selectNum, mEmojiImg, mTitleTxt, mDetailTxt);
        }
    }

    public class OnRateClickHelper implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // With no star chosen, the click is ignored and the dialog stays open.
            if (mCurSelectedNum == 0) {
                return;
            }

            // Callback the user select num.
            if (mOnRateListener != null) {
                // The listener runs first for any rating from 1 to 5, so both the store path and
                // the feedback path count as rated.
                mOnRateListener.rateOf(mCurSelectedNum);
            }

            // Only exactly five goes to the store; 1 to 4 open email feedback.
            if (mCurSelectedNum == 5) {
                //Download
                openGooglePlay(LibRate2StarDialogLottie.this, getContext(LibRate2StarDialogLottie.this));
            } else {
                //go feedback
                getEmailFeedback(LibRate2StarDialogLottie.this).startFeedback();
            }

            // Dismiss rather than cancel, so the cancel event is not also logged for a rating.
            dismiss();
            LibRate2FlurryEventUtils.sendFlurryEvent("Rate_2.0", "rate_pop_" + getShowTimes(LibRate2StarDialogLottie.this), getCurSelectedNum(LibRate2StarDialogLottie.this) + "_rate_" + getShowTimes(LibRate2StarDialogLottie.this));
        }
    }

    //start group paras
    public static int getShowTimes(LibRate2StarDialogLottie dialog) {
        return dialog.mShowTimes;
    }

    public static int getCurSelectedNum(LibRate2StarDialogLottie dialog) {
        return dialog.mCurSelectedNum;
    }

    public static Button getRateBtn(LibRate2StarDialogLottie dialog) {
        return dialog.mRateBtn;
    }

    public static ImageView getEmojiImg(LibRate2StarDialogLottie dialog) {
        return dialog.mEmojiImg;
    }

    public static TextView getTitleTxt(LibRate2StarDialogLottie dialog) {
        return dialog.mTitleTxt;
    }

    public static TextView getDetailTxt(LibRate2StarDialogLottie dialog) {
        return dialog.mDetailTxt;
    }

    /**
     * Sets the rating without updating the button or texts, unlike selectStar, and returns the
     * value it set.
     */
    public static int setCurSelectedNum(LibRate2StarDialogLottie dialog, int curSelectedNum) {
        dialog.mCurSelectedNum = curSelectedNum;
        return curSelectedNum;
    }

    public static OnRateListener getOnRateListener(LibRate2StarDialogLottie dialog) {
        return dialog.mOnRateListener;
    }

    public static Context getContext(LibRate2StarDialogLottie dialog) {
        return dialog.mContext;
    }

    public static LibRate2EmailFeedback getEmailFeedback(LibRate2StarDialogLottie dialog) {
        return dialog.mLibRate2EmailFeedback;
    }
    //end group paras

    //start group inner parts
    public static void openGooglePlay(LibRate2StarDialogLottie rate, Context context) {
        rate.goToGooglePlay(context);
    }

    private void goToGooglePlay(Context context) {
        try {
            context.startActivity(new Intent("android.intent.action.VIEW",
                    Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            // If no app handles the store link, a short toast appears instead, and the dialog
            // still closes afterwards.
            Toast.makeText(context, "No Play Store installed on device", Toast.LENGTH_SHORT).show();
        }
    }
    //end group inner parts

    public void showDialog(String appName, String supportEmail, OnRateListener onRateListener) {
        this.mOnRateListener = onRateListener;
        // The dialog's context is cast to Activity here, so the dialog must have been built from
        // an Activity.
        this.mLibRate2EmailFeedback = new LibRate2EmailFeedback((Activity) this.mContext);
        this.mLibRate2EmailFeedback.setAppName(appName);
        this.mLibRate2EmailFeedback.setEmailAddress(supportEmail);
        this.show();
        // Raised after show(); the cancel and rate labels read it later, when the user acts, so
        // they see the new value.
        this.mShowTimes = LibRate2SharedPreUtil.getInt(this.mContext, "face_rate", "rate_star_times") + 1;
        LibRate2SharedPreUtil.saveInt(this.mContext, "face_rate", "rate_star_times", this.mShowTimes);
        LibRate2FlurryEventUtils.sendFlurryEvent("Rate_2.0", "rate_pop_" + this.mShowTimes, "ask_show_" + this.mShowTimes);
    }

    public interface OnRateListener {
        void rateOf(int star);
    }
}
