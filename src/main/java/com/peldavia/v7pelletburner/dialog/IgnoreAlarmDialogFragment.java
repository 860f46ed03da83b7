/*
 * Shows a dialog built from the dialog_rename layout, with no texts, arguments or click listeners
 * set by this class.
 */
package com.peldavia.v7pelletburner.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peldavia.v7pelletburner.R;

public class IgnoreAlarmDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.dialog_rename, container, false);

        return layout;
    }
}
