// Stand-in for support-design Snackbar: shows the text in a bar at the bottom of the view's window
// for a short or long while (a Toast when the view has no such window).
package android.support.design.widget;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

public class Snackbar {
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    private final View view;
    private final CharSequence text;
    private final int duration;

    private Snackbar(View view, CharSequence text, int duration) {
        this.view = view;
        this.text = text;
        this.duration = duration;
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        return new Snackbar(view, text, duration);
    }

    // Callers also show it from background threads, so the bar is put up on the main thread.
    public void show() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                View root = view.getRootView();
                if (!(root instanceof FrameLayout)) {
                    Toast.makeText(view.getContext(), text, duration == LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
                    return;
                }
                final FrameLayout window = (FrameLayout) root;
                final TextView bar = new TextView(view.getContext());
                int pad = (int) (14 * view.getResources().getDisplayMetrics().density);
                bar.setPadding(pad, pad, pad, pad);
                bar.setBackgroundColor(0xFF323232);
                bar.setTextColor(Color.WHITE);
                bar.setText(text);
                window.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
                bar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        window.removeView(bar);
                    }
                }, duration == LENGTH_LONG ? 2750 : 1500);
            }
        });
    }
}
