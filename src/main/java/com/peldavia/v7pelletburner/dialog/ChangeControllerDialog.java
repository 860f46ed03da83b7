/*
 * Collects a controller serial, a password and one of four type choices in a localized dialog, and
 * hands them to a listener set by the caller. getInstance builds the fragment with an empty
 * argument bundle. setListener has to be called before the user presses OK, because OK does
 * nothing and leaves the dialog open while no listener is set. onCreateView takes every visible
 * text from LanguageLoaderSingleton and preselects the fourth type. It wires OK to trim both
 * inputs, map the checked radio button to 0–3, call the three-argument onChanged and then dismiss,
 * while Cancel only dismisses.
 */
package com.peldavia.v7pelletburner.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.v7pelletburner.R;

public class ChangeControllerDialog extends DialogFragment {

    /**
     * Callback for the values entered here. The OK button of this dialog calls the three-argument
     * form, with the type 0–3 as its last argument.
     */
    public interface ChangeControllerDialogFragmentListener {
        public void onChanged(String _serial, String _password, int _type, boolean isAllSetTab);

        void onChanged(String _serial, String _password, int i);
    }

    /**
     * Kept only in this field, not in the argument bundle. While it is null, pressing OK neither
     * reports anything nor closes the dialog.
     */
    private ChangeControllerDialogFragmentListener listener;

    public static ChangeControllerDialog getInstance() {
        ChangeControllerDialog dialog = new ChangeControllerDialog();
        // Create an empty Bundle for params
        Bundle args = new Bundle();
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(ChangeControllerDialogFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.dialog_change_controller, container, false);

        // Dialog title
        getDialog().setTitle(LanguageLoaderSingleton.getStringFromLanguage("lng_backup_change_controller_title"));

        // Description
        TextView description = (TextView) layout.findViewById(R.id.dialog_change_description);
        description.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_backup_change_dialog_description"));

        final EditText serialInput = (EditText) layout.findViewById(R.id.dialog_change_serial);
        final EditText passwordInput = (EditText) layout.findViewById(R.id.dialog_change_password);
        serialInput.setHint(LanguageLoaderSingleton.getStringFromLanguage("lng_serial"));
        passwordInput.setHint(LanguageLoaderSingleton.getStringFromLanguage("lng_password"));

        TextView typeInfo = (TextView) layout.findViewById(R.id.dialog_change_type_info);
        typeInfo.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_backup_choice_radio_description"));

        final RadioGroup typeGroup = (RadioGroup) layout.findViewById(R.id.dialog_change_type_group);
        // Preselecting the fourth option matches the default of 3 used by the OK handler, so an
        // untouched dialog reports type 3.
        typeGroup.check(R.id.dialog_change_type_3);

        RadioButton type0 = (RadioButton) layout.findViewById(R.id.dialog_change_type_0);
        type0.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_backup_change_radio_0"));
        RadioButton type1 = (RadioButton) layout.findViewById(R.id.dialog_change_type_1);
        type1.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_backup_change_radio_1"));
        RadioButton type2 = (RadioButton) layout.findViewById(R.id.dialog_change_type_2);
        type2.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_backup_change_radio_2"));
        RadioButton type3 = (RadioButton) layout.findViewById(R.id.dialog_change_type_3);
        type3.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_backup_change_radio_3"));

        Button ok = (Button) layout.findViewById(R.id.ok);
        ok.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_ok"));
        Button cancel = (Button) layout.findViewById(R.id.cancel);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Trimming drops surrounding spaces, so " 1234 " is reported as "1234". Empty
                    // fields are passed on as empty strings without any check.
                    String serial = serialInput.getEditableText().toString().trim();
                    String password = passwordInput.getEditableText().toString().trim();

                    int typeId = typeGroup.getCheckedRadioButtonId();
                    // The default of 3 covers both dialog_change_type_3 and any other id,
                    // including -1 when no button is checked, so the switch needs no case for it.
                    // For example, checking type_1 yields 1 and checking type_3 leaves 3.
                    int type = 3;
                    switch (typeId) {
                        case R.id.dialog_change_type_0:
                            type = 0;
                            break;
                        case R.id.dialog_change_type_1:
                            type = 1;
                            break;
                        case R.id.dialog_change_type_2:
                            type = 2;
                            break;
                    }

                    // The listener runs while the dialog is still shown, and the dialog is
                    // dismissed only after the listener returns.
                    listener.onChanged(serial, password, type);
                    dismiss();
                }
            }
        });

        cancel.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_cancel"));
        // Cancel never touches the listener, so closing this way reports nothing.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return layout;
    }
}
