package com.peldavia.v7pelletburner.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.peldavia.v7pelletburner.R;

public class LockBoxes {

    OnNumbersEnteredListener listener;
    View v;
    EditText edt1, edt2, edt3;
    CharSequence c1 = "", c2 = "", c3 = "";
    StringBuilder sb;
    Context context;

    public LockBoxes(Context context) {
        this.context = context;
        inflateViews();
        makeListeners();

    }

    public void setOnNumbersEnteredListener(OnNumbersEnteredListener listener) {
        this.listener = listener;
    }

    public void makeListeners() {

        sb = new StringBuilder();

        edt1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                c1 = "";
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                c1 = s;
                edt1.clearFocus();
                edt2.requestFocus();
                edt2.setCursorVisible(true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edt2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                c2 = "";

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                c2 = s;
                edt2.clearFocus();
                edt3.requestFocus();
                edt3.setCursorVisible(true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edt3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                c3 = "";
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                c3 = s;
                edt3.clearFocus();
                sb.setLength(0);
                sb.append(c1);
                sb.append(c2);
                sb.append(c3);

                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(edt3.getWindowToken(), 0);

                listener.onNumberEnteredEntered(sb.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        edt1.requestFocus();

    }

    private void inflateViews() {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = inflater.inflate(R.layout.parentlock_code_fields, null);
        edt1 = (EditText) v.findViewById(R.id.lockbox1);
        edt2 = (EditText) v.findViewById(R.id.lockbox2);
        edt3 = (EditText) v.findViewById(R.id.lockbox3);
    }

    public View getBoxesView() {
        return v;
    }

    public String getString() {
        return sb.toString();
    }

    public interface OnNumbersEnteredListener {
        void onNumberEnteredEntered(String outputString);
    }

}
