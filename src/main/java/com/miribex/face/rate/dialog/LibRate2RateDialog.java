/*
 * Yes/no pre-ask dialog that forwards which button was pressed to a listener. showDialog stores
 * the listener and shows the dialog. The first show runs onCreate, which inflates the layout,
 * wires both buttons to onClick and sizes the window. A click never dismisses the dialog by
 * itself, so the listener must do it, as LibRate2RateController does.
 */
package com.miribex.face.rate.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.miribex.face.rate.LibRate2ScreenInfoUtilForRate;
import com.miribex.face.rate.R;

public class LibRate2RateDialog extends AlertDialog implements View.OnClickListener {
    private Context mContext;
    private Button mNegativeBtn;
    private Button mPositiveBtn;
    private OnBtnClickListener mOnBtnClickListener;

    public LibRate2RateDialog(Context context) {
        super(context, R.style.DialogTheme);
        this.mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is built here, not in the constructor, so the views exist only after the
        // first show.
        this.init();
    }

    private void init() {
        View view = View.inflate(this.mContext, R.layout.lib2_face_rate_dialog_rate, null);
        this.mNegativeBtn = view.findViewById(R.id.btn_negative);
        this.mPositiveBtn = view.findViewById(R.id.btn_positive);
        this.mNegativeBtn.setOnClickListener(this);
        this.mPositiveBtn.setOnClickListener(this);
        this.setContentView(view);
        // A touch outside cancels, which fires the cancel listener rather than a button callback.
        this.setCanceledOnTouchOutside(true);
        try {
            Window dialogWindow = this.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Width is the screen width minus 100 dp, about 50 dp each side; sizing errors are
            // printed and the default size is kept.
            lp.width = LibRate2ScreenInfoUtilForRate.screenWidth(this.mContext) - LibRate2ScreenInfoUtilForRate.dip2px(this.mContext, 100);
            dialogWindow.setAttributes(lp);
            dialogWindow.setGravity(Gravity.CENTER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 500L);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the two button ids are routed; a click with no listener set does nothing.
        if (id != R.id.btn_positive) {
            if (id == R.id.btn_negative) {
                if (mOnBtnClickListener != null) {
                    mOnBtnClickListener.onNegativeBtnClick();
                }
            }
        } else {
            if (mOnBtnClickListener != null) {
                mOnBtnClickListener.onPositiveBtnClick();
            }
        }
    }

    public void showDialog(OnBtnClickListener onBtnClickListener) {
        this.mOnBtnClickListener = onBtnClickListener;
        this.show();
    }

    public interface OnBtnClickListener {
        void onPositiveBtnClick();

        void onNegativeBtnClick();
    }
}
