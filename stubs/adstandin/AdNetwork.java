// Stand-in for the ad networks' servers (Google Mobile Ads, AppLovin MAX), shared by the ad stand-ins
// in stubs/. Nothing leaves the machine: a request is answered on the main looper, with a fill for
// any non-empty ad unit id, and a plain placeholder view or full-screen screen is shown.
// Tests may list unit ids that get no fill or no answer at all.
package adstandin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

public final class AdNetwork {
    /** Unit ids answered with "no fill". */
    public static final Set<String> noFillIds = new HashSet<>();
    /** Unit ids never answered (a load that hangs). */
    public static final Set<String> silentIds = new HashSet<>();

    public interface Answer {
        void onAnswer(boolean filled);
    }

    private AdNetwork() {
    }

    public static void request(final String unitId, final Answer answer) {
        if (unitId != null && silentIds.contains(unitId)) {
            return;
        }
        final boolean filled = !TextUtils.isEmpty(unitId) && !noFillIds.contains(unitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                answer.onAnswer(filled);
            }
        });
    }

    /** A plain placeholder for a banner or native ad: a coloured box with a word. */
    public static TextView placeholder(Context context, String label) {
        TextView tv = new TextView(context);
        tv.setText(label);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        tv.setBackgroundColor(Color.rgb(0x2E, 0x7D, 0x32));
        tv.setMinHeight(48);
        return tv;
    }

    /**
     * A full-screen placeholder ad over the activity. onShown runs when it is up, onClosed when the
     * user closes it (Close button or back).
     */
    public static Dialog showFullScreen(Activity activity, String label, Runnable onShown, final Runnable onClosed) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.rgb(0x15, 0x65, 0xC0));
        TextView tv = new TextView(activity);
        tv.setText(label);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(24);
        root.addView(tv);
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> dialog.dismiss());
        root.addView(close);
        dialog.setContentView(root);
        dialog.setOnDismissListener(d -> {
            if (onClosed != null) {
                onClosed.run();
            }
        });
        dialog.show();
        if (onShown != null) {
            onShown.run();
        }
        return dialog;
    }
}
