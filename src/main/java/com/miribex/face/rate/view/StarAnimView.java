/*
 * A five-star rating view that first shows a Lottie animation and, after 1800 ms, swaps it for a
 * row of five grey star images and wiggles the fifth star. A touch on any star switches to the
 * star row at once. On touch-down the star is previewed. On touch-up upDateStarColor recolors all
 * five stars and reports the new rating to OnStarSelectedListener. mColorList holds the 0/1 filled
 * state of each star by index and is shared by every touch listener, so each tap's outcome depends
 * on the taps before it.
 */
package com.miribex.face.rate.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.miribex.face.rate.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StarAnimView extends LinearLayout {

    /**
     * The five star images, in order; upDateStarColor maps list index i to star i + 1, and only
     * mStar5Gray is rotated.
     */
    private ImageView mStar1Gray;
    private ImageView mStar2Gray;
    private ImageView mStar3Gray;
    private ImageView mStar4Gray;
    private ImageView mStar5Gray;
    /**
     * Shown first and hidden for good by changeToClickMode.
     */
    private LottieAnimationView mStarAnim;
    private Context mContext;
    /**
     * Container of the grey stars, made visible by changeToClickMode.
     */
    private View mStarList;

    // 多一个占位，fillStarWithColorState 会读取第 i + 1 项
    private ArrayList<Integer> mColorList = new ArrayList<>(Arrays.asList(0, 0, 0, 0, 0, 0));

    public StarAnimView(@NonNull Context context) {
        super(context);
        init(context);

    }

    public StarAnimView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // With a root and attachToRoot true, inflate returns the root, so inflate is this view and
        // the delayed task below is posted on it.
        View inflate = LayoutInflater.from(context).inflate(R.layout.lib2_face_rate_view_star_anim_lottie, this, true);
        mStar1Gray = findViewById(R.id.start1_gray);
        mStar2Gray = findViewById(R.id.start2_gray);
        mStar3Gray = findViewById(R.id.start3_gray);
        mStar4Gray = findViewById(R.id.start4_gray);
        mStar5Gray = findViewById(R.id.start5_gray);
        mStarAnim = findViewById(R.id.lottie_view);
        // Plays the Lottie animation at 1.5 times its normal rate.
        mStarAnim.setSpeed(1.5f);
        mStarList = findViewById(R.id.gray_star_list);
        // Listeners are attached right away, so a touch before the delay already works and hides
        // the animation early through changeToClickMode.
        setStarClickListener();
        // 延时后切换到点击模式并开始旋转第五颗星
        inflate.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread after the delay; if a touch already switched modes,
                // setting the same visibility again changes nothing.
                changeToClickMode();
                rotateAnimator();
            }
        }, 1800);

    }

    /**
     * 选星回调接口
     */
    public interface OnStarSelectedListener {
        void selectStar(int value);
    }

    /**
     * 绑定回调函数
     *
     * @param onStarSelectedListener 回调函数
     */
    public void setOnStarSelectedListener(OnStarSelectedListener onStarSelectedListener) {
        mOnStarSelectedListener = onStarSelectedListener;
    }

    /**
     * Null until set; while null, every rating callback is skipped.
     */
    private OnStarSelectedListener mOnStarSelectedListener;

    /**
     * 切换到五颗灰星星点击模式：隐藏lottie，显示灰星列表
     */
    private void changeToClickMode() {
        mStarAnim.setVisibility(View.INVISIBLE);
        mStarList.setVisibility(View.VISIBLE);
    }

    /**
     * 第五颗星开始进行旋转
     */
    private void rotateAnimator() {
        // Six keyframes over 1000 ms with a linear interpolator give five 200 ms segments: hold at
        // 0, rock to 20 degrees and back, then do it again.
        ValueAnimator animator = ValueAnimator.ofInt(0, 0, 20, 0, 20, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int rotate = (int) animation.getAnimatedValue();
                mStar5Gray.setRotation(rotate);
            }
        });
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
        // Added after start, but the animation advances on later frames, so onAnimationEnd still
        // fires.
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Installs fresh listener objects; setOnTouchListener replaces the earlier ones,
                // so each star still has exactly one.
                setStarClickListener();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * 点击整颗星某一瞬间，此时只改变颜色，不会加一
     *
     * @param starGray 准备点击的那颗灰星
     * @param color    是否被加亮
     */
    private void lightStarFor(ImageView starGray, int color) {
        // Only a star recorded as empty (0) gets the light image on touch-down; a filled star (1)
        // keeps its image until touch-up.
        switch (color) {
            case 0:
                starGray.setImageResource(R.drawable.lib2_face_rate_rate_star_light);
                break;
        }
    }

    /**
     * @param score 评星的颗数
     */
    private int upDateStarColor(int color, int score) {
        // For score s, indexes below s - 1 are filled, those above are cleared and index s - 1 is
        // toggled. Example, score 3: indexes 0 and 1 are filled, index 2 goes to
        // fillStarWithColorState, indexes 3 and 4 are cleared.
        ImageView starViews[] = {mStar1Gray, mStar2Gray, mStar3Gray, mStar4Gray, mStar5Gray};
        List<ImageView> mediumList = Arrays.asList(starViews);
        ArrayList<ImageView> starViewList = new ArrayList<>(mediumList);
        for (int i = 0; i < 5; i++) {
            if (i < score - 1) {
                fillStarFor(starViewList.get(i), i);

            } else if (i > score - 1) {
                clearStarFor(starViewList.get(i), i);
            } else if (i == score - 1) {
                // Runs before the higher indexes are cleared, so mColorList(i + 1) still holds the
                // rating from before this tap.
                color = fillStarWithColorState(color, starViewList.get(i), i);
            }
        }
        return color;
    }

    /**
     * 点击整颗星某一瞬间，此时改变颜色，并且加一
     *
     * @param color     是否被加亮
     * @param starViewI 第starViewI颗星
     * @param i         第i个循环
     */
    private int fillStarWithColorState(int color, ImageView starViewI, int i) {
        // The touched star is cleared only if it is filled and the next star is empty, meaning it
        // is the current top of the rating; that lowers the rating by one. Example: states
        // 1,1,1,0,0 and star 3 tapped gives i = 2 and mColorList(3) = 0, so star 3 clears and
        // selectStar(2) fires. Tapping star 2 instead finds mColorList(2) = 1, so star 2 stays
        // filled and selectStar(2) fires. For i = 4, the spare sixth entry is never written and
        // stays 0.
        if (color == 1 && mColorList.get(i + 1) == 0) {
            clearStarFor(starViewI, i);
            if (mOnStarSelectedListener != null) {
                mOnStarSelectedListener.selectStar(i);
            }
            color = 0;
        } else {
            fillStarFor(starViewI, i);
            if (mOnStarSelectedListener != null) {
                mOnStarSelectedListener.selectStar(i + 1);
            }
            color = 1;
        }
        return color;
    }

    /**
     * 将选中的星星变黄，并记录颜色状态
     *
     * @param starViewI 选中星星的图像
     * @param i         被选中的星星的索引
     */
    private void fillStarFor(ImageView starViewI, int i) {
        starViewI.setImageResource(R.drawable.lib2_face_rate_rate_star_yellow);
        // Indexes passed here are 0 to 4, so the sixth entry of mColorList is never changed.
        mColorList.set(i, 1);
    }

    /**
     * 将选中的星星设为灰色，并记录颜色状态
     *
     * @param starViewI 选中星星的图像
     * @param i         被选中的星星的索引
     */
    private void clearStarFor(ImageView starViewI, int i) {
        starViewI.setImageResource(R.drawable.lib2_face_rate_rate_star_grey);
        mColorList.set(i, 0);
    }

    /**
     * 设置五颗星星灰图触控
     */
    private void setStarClickListener() {
        // Each call builds new listener objects, one per star.
        mStar1Gray.setOnTouchListener(new OnStar1ClickListener());
        mStar2Gray.setOnTouchListener(new OnStar2ClickListener());
        mStar3Gray.setOnTouchListener(new OnStar3ClickListener());
        mStar4Gray.setOnTouchListener(new OnStar4ClickListener());
        mStar5Gray.setOnTouchListener(new OnStar5ClickListener());
    }

    /**
     * Touch-down previews star 1 and touch-up commits a rating of 1. Returning true consumes every
     * event, so this view keeps receiving the gesture through ACTION_UP. Other actions, such as
     * ACTION_CANCEL, run neither branch.
     */
    public class OnStar1ClickListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    changeToClickMode();
                    lightStarFor(mStar1Gray, mColorList.get(0));
                    break;
                case MotionEvent.ACTION_UP:
                    changeToClickMode();
                    upDateStarColor(mColorList.get(0), 1);
                    break;
            }
            return true;
        }

    }

    /**
     * Same as star 1, with index 1 and score 2.
     */
    public class OnStar2ClickListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    changeToClickMode();
                    lightStarFor(mStar2Gray, mColorList.get(1));
                    break;
                case MotionEvent.ACTION_UP:
                    changeToClickMode();
                    upDateStarColor(mColorList.get(1), 2);
                    break;
            }
            return true;
        }
    }

    /**
     * Same as star 1, with index 2 and score 3, and it logs each touch-down and touch-up.
     */
    public class OnStar3ClickListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Log.i("StarAnimView", "3星点击0");
                    changeToClickMode();
                    lightStarFor(mStar3Gray, mColorList.get(2));
                    break;
                case MotionEvent.ACTION_UP:
                    Log.i("StarAnimView", "3星点击1");
                    changeToClickMode();
                    upDateStarColor(mColorList.get(2), 3);
                    break;
            }
            return true;
        }
    }

    /**
     * Same as star 1, with index 3 and score 4.
     */
    public class OnStar4ClickListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    changeToClickMode();
                    lightStarFor(mStar4Gray, mColorList.get(3));
                    break;
                case MotionEvent.ACTION_UP:
                    changeToClickMode();
                    upDateStarColor(mColorList.get(3), 4);
                    break;
            }
            return true;
        }
    }

    /**
     * Same as star 1, with index 4 and score 5.
     */
    public class OnStar5ClickListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    changeToClickMode();
                    lightStarFor(mStar5Gray, mColorList.get(4));
                    break;
                case MotionEvent.ACTION_UP:
                    changeToClickMode();
                    upDateStarColor(mColorList.get(4), 5);
                    break;

            }
            return true;
        }
    }

}
