/*
 * A custom AlertDialog with five tappable stars and one action button. Tapping a star stores the
 * score in starNum and resets the stars above it to unchecked. It also swaps the icon, headline
 * and button label, then plays a staggered fade-and-pop animation. Five stars make the button open
 * the Play Store listing, and fewer make it launch ArtFeedback. Either button path logs an
 * analytics event, saves an "is_rate_this_time" preference, sets ArtRateAgent's rated-or-feedback
 * flag so the dialog is not offered again, and dismisses. Half a second after creation, an intro
 * animation pops all five stars and resets them to unchecked at 2.6 s. Animation steps go through
 * one Handler and a fixed set of Runnables, and playAnim clears any pending steps before it queues
 * new ones.
 */
package com.quaverel.videomaker.rate;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.quaverel.videomaker.R;
import com.quaverel.videomaker.utils.ArtEventUtils;

import org.cyvirix.sysutillib.sysutillib.PreferencesUtil;
import org.cyvirix.sysutillib.sysutillib.ScreenInfoUtil;

public class ArtRateDialog extends AlertDialog implements View.OnClickListener {
    private static final String TAG = "RateDialog";
    private Context mContext;
    /**
     * The star index equals the score that tapping it records in starNum.
     */
    private ImageView iv_star_1, iv_star_2, iv_star_3, iv_star_4, iv_star_5;//标志星标
    private TextView iv_rate;//标志反馈
    private TextView rate_msg_t;
    private TextView rate_msg;
    /**
     * The background image is swapped by score: one image for 1–3 stars, another for 4 stars and
     * another for 5 stars.
     */
    private View rate_icon;

    private boolean rate = true;// true: the button opens the store, false: it opens feedback

    public ArtRateDialog(@NonNull Context context) {
        super(context, R.style.DialogTheme);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are created here, not in the constructor, so every view field stays null until the
        // dialog is first shown.
        init();
    }

    @Override
    public void show() {
        // The event is logged after the window is up, and an analytics failure cannot stop the
        // dialog from showing.
        super.show();
        try {
            ArtEventUtils.pointItemEvent(mContext, "Rate", "Rate", "Show");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The back press closes the dialog first and then logs, without setting the rated flag, so
        // the dialog can be offered again later.
        super.onBackPressed();
        try {
            ArtEventUtils.pointItemEvent(mContext, "Rate", "Rate", "Back");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        // The layout is inflated with the context passed to the constructor, which the feedback
        // path later casts to Activity.
        View contentView = View.inflate(mContext, R.layout.layout_rate_dialog, null);

        rate_icon = contentView.findViewById(R.id.rate_icon);

        iv_star_1 = contentView.findViewById(R.id.iv_star_1);
        iv_star_1.setOnClickListener(this);
        iv_star_2 = contentView.findViewById(R.id.iv_star_2);
        iv_star_2.setOnClickListener(this);
        iv_star_3 = contentView.findViewById(R.id.iv_star_3);
        iv_star_3.setOnClickListener(this);
        iv_star_4 = contentView.findViewById(R.id.iv_star_4);
        iv_star_4.setOnClickListener(this);
        iv_star_5 = contentView.findViewById(R.id.iv_star_5);
        iv_star_5.setOnClickListener(this);

        iv_rate = contentView.findViewById(R.id.rate_btn);
        iv_rate.setOnClickListener(this);

        rate_msg_t = contentView.findViewById(R.id.rate_msg_t);
        rate_msg = contentView.findViewById(R.id.rate_msg);

        setContentView(contentView);
        try {
            Window dialogWindow = this.getWindow();
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            // Width is the screen width minus 100 dp; if this block throws, the window keeps its
            // theme width.
            layoutParams.width = (ScreenInfoUtil.screenWidth(mContext) - ScreenInfoUtil.dip2px(mContext, 100.0f));
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setAttributes(layoutParams);
        } catch (Exception e) {
        }
        // Outside taps do nothing, so the dialog closes only through the action button or back.
        setCanceledOnTouchOutside(false);

        // The intro runs 500 ms after onCreate. It is posted on the content view rather than the
        // handler, so removeCallbacksAndMessages in playAnim cannot cancel this first post.
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                playIndicateAnimation(ArtRateDialog.this);
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Any click, including the action button, hides the secondary message.
        rate_msg.setVisibility(View.INVISIBLE);
        // Each star branch clears only the stars above the chosen one. The chosen star and the
        // stars below it are set to checked later by animScale, when their pop Runnables fire.
        if (id == R.id.iv_star_1) {
            iv_star_2.setImageResource(R.drawable.art_rate_view_dialog_star_unchecked);
            iv_star_3.setImageResource(R.drawable.art_rate_view_dialog_star_unchecked);
            iv_star_4.setImageResource(R.drawable.art_rate_view_dialog_star_unchecked);
            iv_star_5.setImageResource(R.drawable.art_rate_view_dialog_star_unchecked);
            rate_icon.setBackgroundResource(R.drawable.art_exit_dialog_title);
            rate_msg_t.setText("Oh,my god!");
            // Scores 1–4 set rate to false, so the action button leads to feedback.
            rate = false;
            iv_rate.setText(ArtRateDialog.this.mContext.getResources().getString(R.string.art_feed_us));
            checkRateButton();
            this.playAnim(1);
        } else if (id == R.id.iv_star_2) {
            iv_star_3.setImageResource(R.drawable.art_rate_view_dialog_star_unchecked);
            iv_star_4.setImageResource(R.drawable.art_rate_view_dialog_star_unchecked);
            iv_star_5.setImageResource(R.drawable.art_rate_view_dialog_star_unchecked);
            rate_icon.setBackgroundResource(R.drawable.art_exit_dialog_title);
            rate = false;
            iv_rate.setText(ArtRateDialog.this.mContext.getResources().getString(R.string.art_feed_us));
            rate_msg_t.setText("Oh,my god!");
            checkRateButton();
            this.playAnim(2);
        } else if (id == R.id.iv_star_3) {
            iv_star_4.setImageResource(R.drawable.art_rate_view_dialog_star_unchecked);
            iv_star_5.setImageResource(R.drawable.art_rate_view_dialog_star_unchecked);
            rate_icon.setBackgroundResource(R.drawable.art_exit_dialog_title);
            rate = false;
            iv_rate.setText(ArtRateDialog.this.mContext.getResources().getString(R.string.art_feed_us));
            rate_msg_t.setText("Oh,my god!");
            checkRateButton();
            this.playAnim(3);
        } else if (id == R.id.iv_star_4) {
            iv_star_5.setImageResource(R.drawable.art_rate_view_dialog_star_unchecked);
            rate_icon.setBackgroundResource(R.drawable.art_rate_icon);
            rate = false;
            iv_rate.setText(ArtRateDialog.this.mContext.getResources().getString(R.string.art_feed_us));
            rate_msg_t.setText("We like you too!");
            checkRateButton();
            this.playAnim(4);
        } else if (id == R.id.iv_star_5) {
            // Only a five-star tap sets rate back to true; its branch clears no stars because none
            // lie above it.
            rate = true;
            iv_rate.setText(ArtRateDialog.this.mContext.getResources().getString(R.string.art_rate_us));
            rate_icon.setBackgroundResource(R.drawable.art_rate_icon3);
            rate_msg_t.setText("We like you so much!");
            checkRateButton();
            this.playAnim(5);
        } else if (id == R.id.rate_btn) {
            if (rate) {//go to rate
                try {
                    // The label takes the starNum stored by the last playAnim or initAnim, for
                    // example "Rate_5".
                    ArtEventUtils.pointItemEvent(mContext, "Rate", "Rate", "Rate_" + starNum);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    final String appPackageName = mContext.getPackageName();
                    try {
                        Intent localIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + appPackageName));
                        mContext.startActivity(localIntent);
                    } catch (ActivityNotFoundException anfe) {
                        Toast.makeText(mContext, "No Play Store installed on device", Toast.LENGTH_SHORT).show();
                    }
                    PreferencesUtil.save(mContext.getApplicationContext(), "is_rate_this_time", "key", "1");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs in finally, so the rated flag is stored and the dialog dismissed even
                    // when opening the store fails.
                    ArtRateAgent.setRateOrFeedBack(mContext);
                    dismiss();
                }
            } else {//go to feedback
                try {
                    ArtEventUtils.pointItemEvent(mContext, "Rate", "Rate", "Feedback_" + starNum);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    PreferencesUtil.save(mContext.getApplicationContext(), "is_rate_this_time", "key", "1");
                    // Needs the dialog to be built with an Activity. Any other Context throws
                    // ClassCastException, which the catch absorbs, and finally still records the
                    // flag and dismisses.
                    ArtFeedback feedback = new ArtFeedback((Activity) mContext);
                    feedback.startFeedback();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    ArtRateAgent.setRateOrFeedBack(mContext);
                    dismiss();
                }
            }
        }
    }

    /**
     * 反馈按钮显示
     */
    private void checkRateButton() {
        // Only reveals the button and never hides it, so the button stays visible once any star is
        // tapped.
        if (iv_rate != null) {
            if (iv_rate.getVisibility() == View.GONE) {
                iv_rate.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Star 1 fades out and back to 1. The other stars fade to 0 and stay invisible until their
     * animScale Runnable restores alpha 1. An empty or null varargs array does nothing.
     */
    private void animAlpha(long timeCostMs, View... views) {
        if(views==null||views.length==0){
            return;
        }
        for (View v : views) {
            if (v == iv_star_1) {
                ObjectAnimator.ofFloat(v, "alpha", 1f, 0f, 1f).setDuration(timeCostMs).start();
            } else {
                ObjectAnimator.ofFloat(v, "alpha", 1f, 0f).setDuration(timeCostMs).start();
            }
        }
    }

    /**
     * Pops the star from 0.9 through 1.2 and back to 1.0. The checked image and full alpha are
     * applied as soon as the animation starts, not when it ends.
     */
    private void animScale(ImageView iv, long timeCostMs) {
        ObjectAnimator s1 = ObjectAnimator.ofFloat(iv, "scaleX", 0.9f, 1.2f, 1.0f);
        ObjectAnimator s2 = ObjectAnimator.ofFloat(iv, "scaleY", 0.9f, 1.2f, 1.0f);
        AnimatorSet set = new AnimatorSet();

        set.playTogether(s1, s2);

        set.setDuration(timeCostMs);
        set.start();

        iv.setImageResource(R.drawable.art_rate_view_dialog_star_checked);
        iv.setAlpha(1.0f);
    }

    /**
     * The same pop with a 1.5 peak, used only for the bouncing fifth star in the intro.
     */
    private void animScale2(ImageView iv, long timeCostMs) {
        ObjectAnimator s1 = ObjectAnimator.ofFloat(iv, "scaleX", 0.9f, 1.5f, 1.0f);
        ObjectAnimator s2 = ObjectAnimator.ofFloat(iv, "scaleY", 0.9f, 1.5f, 1.0f);
        AnimatorSet set = new AnimatorSet();

        set.playTogether(s1, s2);

        set.setDuration(timeCostMs);
        set.start();

        iv.setImageResource(R.drawable.art_rate_view_dialog_star_checked);
        iv.setAlpha(1.0f);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the dialog, so posted
     * Runnables run on that thread.
     */
    private Handler handler = new Handler();
    private Runnable star1Scale = new Runnable() {
        @Override
        public void run() {
            // Each star Runnable is created once and reused; posting the same instance twice
            // queues it twice.
            animateStar(ArtRateDialog.this,getStar1(ArtRateDialog.this), 248);
        }
    };
    private Runnable star2Scale = new Runnable() {
        @Override
        public void run() {
            animateStar(ArtRateDialog.this,getStar2(ArtRateDialog.this), 248);
        }
    };
    private Runnable star3Scale = new Runnable() {
        @Override
        public void run() {
            animateStar(ArtRateDialog.this,getStar3(ArtRateDialog.this), 248);
        }
    };
    private Runnable star4Scale = new Runnable() {
        @Override
        public void run() {
            animateStar(ArtRateDialog.this,getStar4(ArtRateDialog.this), 248);
        }
    };
    private Runnable star5Scale = new Runnable() {
        @Override
        public void run() {
            animateStar(ArtRateDialog.this,getStar5(ArtRateDialog.this), 248);
        }
    };

    /**
     * Bounces star 5 with the larger scale; initAnim posts this Runnable twice.
     */
    private Runnable star6Scale = new Runnable() {
        @Override
        public void run() {
            animateStarBounce(ArtRateDialog.this,getStar5(ArtRateDialog.this), 248);
        }
    };

    /**
     * Only called with 5 from this class. That branch has no fade step and pops stars 1–4 at 333
     * ms steps (333, 666, 999, 1332 ms), then bounces star 5 at 1665 and again at 1998 ms.
     */
    private void initAnim(int scoreCount) {
        starNum = scoreCount;
        if (scoreCount == 1) {
            animAlpha(333, iv_star_1);
            handler.postDelayed(star1Scale, 333);
        } else if (scoreCount == 2) {
            animAlpha(333, iv_star_1, iv_star_2);
            handler.postDelayed(star1Scale, 333);
            handler.postDelayed(star2Scale, 1332);
        } else if (scoreCount == 3) {
            animAlpha(333, iv_star_1, iv_star_2, iv_star_3);
            handler.postDelayed(star1Scale, 333);
            handler.postDelayed(star2Scale, 1332);
            handler.postDelayed(star3Scale, 1665);
        } else if (scoreCount == 4) {
            animAlpha(333, iv_star_1, iv_star_2, iv_star_3, iv_star_4);
            handler.postDelayed(star1Scale, 333);
            handler.postDelayed(star2Scale, 1332);
            handler.postDelayed(star3Scale, 1665);
            handler.postDelayed(star4Scale, 1998);
        } else {
            handler.postDelayed(star1Scale, 333);
            handler.postDelayed(star2Scale, 666);
            handler.postDelayed(star3Scale, 999);
            handler.postDelayed(star4Scale, 1332);
            handler.postDelayed(star6Scale, 1665);
            handler.postDelayed(star6Scale, 1998);
        }
    }

    private int starNum = 0;

    /**
     * Cancels every pending handler Runnable first, including the intro's 2600 ms reset, so a
     * quick tap is not undone. Example for 3 stars: stars 1–3 fade over 186 ms, then pop at 186,
     * 248 and 310 ms, 62 ms apart.
     */
    private void playAnim(int starNum) {
        this.starNum = starNum;
        handler.removeCallbacksAndMessages(null);
        if (starNum == 1) {
            animAlpha(186, iv_star_1);
            handler.postDelayed(star1Scale, 186);
        } else if (starNum == 2) {
            animAlpha(186, iv_star_1, iv_star_2);
            handler.postDelayed(star1Scale, 186);
            handler.postDelayed(star2Scale, 248);
        } else if (starNum == 3) {
            animAlpha(186, iv_star_1, iv_star_2, iv_star_3);
            handler.postDelayed(star1Scale, 186);
            handler.postDelayed(star2Scale, 248);
            handler.postDelayed(star3Scale, 310);
        } else if (starNum == 4) {
            animAlpha(186, iv_star_1, iv_star_2, iv_star_3, iv_star_4);
            handler.postDelayed(star1Scale, 186);
            handler.postDelayed(star2Scale, 248);
            handler.postDelayed(star3Scale, 310);
            handler.postDelayed(star4Scale, 372);
        } else {
            animAlpha(186, iv_star_1, iv_star_2, iv_star_3, iv_star_4, iv_star_5);
            handler.postDelayed(star1Scale, 186);
            handler.postDelayed(star2Scale, 248);
            handler.postDelayed(star3Scale, 310);
            handler.postDelayed(star4Scale, 372);
            handler.postDelayed(star5Scale, 434);
        }
    }

    /**
     * The static accessors and forwarders below let the anonymous Runnables reach this dialog's
     * stars and private animation methods.
     */
    public static ImageView getStar4(ArtRateDialog dialog) {
        return dialog.iv_star_4;
    }

    public static ImageView getStar5(ArtRateDialog dialog) {
        return dialog.iv_star_5;
    }

    public static void animateStar(ArtRateDialog dialog,ImageView star, long timeCostMs) {
        dialog.animScale(star,timeCostMs);
    }

    public static void animateStarBounce(ArtRateDialog dialog,ImageView star, long timeCostMs) {
        dialog.animScale2(star,timeCostMs);
    }

    public static void playIndicateAnimation(ArtRateDialog dialog) {
        dialog.playIndicateAni();
    }

    public static ImageView getStar3(ArtRateDialog dialog) {
        return dialog.iv_star_3;
    }

    public static ImageView getStar2(ArtRateDialog dialog) {
        return dialog.iv_star_2;
    }

    public static ImageView getStar1(ArtRateDialog dialog) {
        return dialog.iv_star_1;
    }

    private void playIndicateAni() {
        // Returns early if the views are not inflated yet.
        if (iv_star_1 == null) {
            return;
        }
        if (iv_star_5 == null) {
            return;
        }
        int l1 = iv_star_1.getLeft();
        int w1 = iv_star_1.getWidth();
        w1 = w1 / 2;

        int l2 = iv_star_5.getLeft();
        int w2 = iv_star_5.getWidth();
        w2 = w2 / 2;
        initAnim(5);

        // At 2600 ms all five stars go back to unchecked. The last bounce starts at 1998 ms and
        // takes 248 ms, so the reset comes after it ends.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getStar1(ArtRateDialog.this).setImageResource(R.drawable.art_rate_view_dialog_star_unchecked);
                getStar2(ArtRateDialog.this).setImageResource(R.drawable.art_rate_view_dialog_star_unchecked);
                getStar3(ArtRateDialog.this).setImageResource(R.drawable.art_rate_view_dialog_star_unchecked);
                getStar4(ArtRateDialog.this).setImageResource(R.drawable.art_rate_view_dialog_star_unchecked);
                getStar5(ArtRateDialog.this).setImageResource(R.drawable.art_rate_view_dialog_star_unchecked);
            }
        }, 2600);
    }
}
