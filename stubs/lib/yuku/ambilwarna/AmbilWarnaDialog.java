// Stand-in for the ambilwarna colour picker dialog: offers a few colours; onOk gets the one picked,
// onCancel is called when none is.
package yuku.ambilwarna;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

public class AmbilWarnaDialog {

    public interface OnAmbilWarnaListener {
        void onCancel(AmbilWarnaDialog dialog);

        void onOk(AmbilWarnaDialog dialog, int color);
    }

    private static final int[] COLORS = {Color.RED, Color.rgb(255, 140, 0), Color.YELLOW, Color.GREEN,
            Color.CYAN, Color.BLUE, Color.MAGENTA, Color.WHITE, Color.GRAY};
    private static final String[] NAMES = {"Red", "Orange", "Yellow", "Green", "Cyan", "Blue", "Magenta", "White", "Grey"};

    private final AlertDialog dialog;

    // color is the current colour; it is offered first, as "Current".
    public AmbilWarnaDialog(Context context, final int color, final OnAmbilWarnaListener listener) {
        final int[] colors = new int[COLORS.length + 1];
        CharSequence[] items = new CharSequence[colors.length];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = i == 0 ? color : COLORS[i - 1];
            // A coloured square before each name shows the colour itself.
            SpannableString item = new SpannableString("\u25A0  " + (i == 0 ? "Current" : NAMES[i - 1]));
            item.setSpan(new ForegroundColorSpan(colors[i]), 0, 1, 0);
            items[i] = item;
        }
        dialog = new AlertDialog.Builder(context)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onOk(AmbilWarnaDialog.this, colors[which]);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onCancel(AmbilWarnaDialog.this);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        listener.onCancel(AmbilWarnaDialog.this);
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }
}
