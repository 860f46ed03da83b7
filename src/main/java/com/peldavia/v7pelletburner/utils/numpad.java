package com.peldavia.v7pelletburner.utils;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A numeric keypad under an edit field: digits, the decimal point (only while decimals are
 * allowed), the minus sign (only when negative numbers are allowed), delete and clear. The info
 * text, when given, is shown above the field.
 */
public class numpad implements View.OnClickListener {

    private static final String[][] KEYS = {
            {"1", "2", "3"},
            {"4", "5", "6"},
            {"7", "8", "9"},
            {"-", "0", "."},
            {"C", "<-"}};

    LinearLayout view;
    EditText edt;
    Button pointButton;
    boolean allowNegative;
    int numberOfDecimals;

    public numpad(Context context, boolean allowNegative, String info) {
        this.allowNegative = allowNegative;
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);

        if (info != null) {
            TextView infoText = new TextView(context);
            infoText.setText(info);
            view.addView(infoText);
        }

        edt = new EditText(context);
        edt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                | (allowNegative ? InputType.TYPE_NUMBER_FLAG_SIGNED : 0));
        view.addView(edt);

        for (String[] row : KEYS) {
            LinearLayout rowLayout = new LinearLayout(context);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            for (String key : row) {
                Button button = new Button(context);
                button.setText(key);
                button.setOnClickListener(this);
                rowLayout.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                if (key.equals("-") && !allowNegative) {
                    button.setVisibility(View.INVISIBLE);
                }
                if (key.equals(".")) {
                    pointButton = button;
                }
            }
            view.addView(rowLayout);
        }
    }

    public EditText getEdt() {
        return edt;
    }

    public View getView() {
        return view;
    }

    public void setNumberOfDecicimals(int numberOfDecimals) {
        this.numberOfDecimals = numberOfDecimals;
        pointButton.setVisibility(numberOfDecimals > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        String key = ((Button) v).getText().toString();
        String text = edt.getText().toString();
        if (key.equals("C")) {
            text = "";
        } else if (key.equals("<-")) {
            if (text.length() > 0) {
                text = text.substring(0, text.length() - 1);
            }
        } else if (key.equals("-")) {
            // The sign toggles at the front, wherever the key is pressed.
            text = text.startsWith("-") ? text.substring(1) : "-" + text;
        } else if (key.equals(".")) {
            if (!text.contains(".")) {
                text += ".";
            }
        } else {
            text += key;
        }
        edt.setText(text);
        edt.setSelection(text.length());
    }
}
