/*
 * Asks the user to confirm leaving with a centred, dimmed dialog that only its two buttons can
 * close. Cancel just dismisses it. Confirm calls the caller's IExitDialog.exit and then dismisses,
 * so the callback runs while the dialog is still showing.
 */
package com.quaverel.videomaker.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.quaverel.videomaker.R;

public class ArtExitDialog extends Dialog {
    private Context mContext;
    private IExitDialog iExitDialog;

    public ArtExitDialog(Context context,IExitDialog iExitDialog) {
        super(context, R.style.DialogTheme);
        this.mContext = context;
        this.iExitDialog = iExitDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content is built in onCreate, which runs when the dialog is first shown or created,
        // not in the constructor.
        init();
    }


    private void init() {
        View contentView = View.inflate(mContext, R.layout.pc_layout_exit_dialog, null);
        contentView.findViewById(R.id.exit_d_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        contentView.findViewById(R.id.exit_d_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null callback, confirm behaves like cancel.
                if (iExitDialog != null) {
                    iExitDialog.exit();
                }
                dismiss();
            }
        });
        setContentView(contentView);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.8f;//设置背景透明度

        window.setGravity(Gravity.CENTER);
        window.setAttributes(params);
        // With both turned off, the back key and touches outside the dialog leave it open.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }


    public interface IExitDialog {
        void exit();
    }

    /**
     * Lets static code read the callback of a given dialog.
     */
    public static IExitDialog getExitDialog(ArtExitDialog artExitDialog) {
        return artExitDialog.iExitDialog;
    }
}
