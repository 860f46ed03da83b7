/*
 * Lets the user edit a name and reports it together with an id chosen by the caller. getInstance
 * stores the id, the starting text and the title in the argument bundle under the ARG_ keys.
 * onCreateView reads them back, prefills and selects the text, and uses the title for the dialog.
 * OK passes the id and the edited text to the listener set through setListener, and Cancel
 * dismisses without any callback.
 */
package com.peldavia.v7pelletburner.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.v7pelletburner.R;

public class RenameDialogFragment extends DialogFragment {

    /**
     * Bundle keys written by getInstance and read back by onCreateView; both sides must use the
     * same key for each value.
     */
    public static final String ARG_ID = "id";
    public static final String ARG_TITLE = "title";
    public static final String ARG_ORIGINAL = "original";

    public interface RenameDialogFragmentListener {
        public void onRename(int id, String name);
    }

    private RenameDialogFragmentListener listener;

    public static RenameDialogFragment getInstance(int id, String original, String title) {
        RenameDialogFragment fragment = new RenameDialogFragment();

        // Create Bundle for params, add data
        Bundle args = new Bundle();
        args.putInt(ARG_ID, id);
        args.putString(ARG_ORIGINAL, original);
        args.putString(ARG_TITLE, title);

        // Pass bundle to the fragment
        fragment.setArguments(args);

        return fragment;
    }

    public void setListener(RenameDialogFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The id is final so the OK click handler below can capture it and send it back unchanged.
        final int id = getArguments().getInt(ARG_ID);
        String title = getArguments().getString(ARG_TITLE);
        String original = getArguments().getString(ARG_ORIGINAL);

        View layout = inflater.inflate(R.layout.dialog_rename, container, false);

        final EditText inputView = (EditText) layout.findViewById(R.id.dialog_rename_input);
        // setPadding takes raw pixels, so this is 8 px on each side whatever the screen density.
        inputView.setPadding(8, 8, 8, 8);
        inputView.setText(original);
        // Selecting the whole prefilled name means the first keystroke replaces it.
        inputView.selectAll();

        getDialog().setTitle(title);

        Button ok = (Button) layout.findViewById(R.id.ok);
        ok.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_ok"));
        Button cancel = (Button) layout.findViewById(R.id.cancel);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, OK neither reports nor dismisses, so the dialog stays
                // open.
                if (listener != null) {
                    // The text is passed untrimmed and unchecked, so an empty or all-space name
                    // reaches the listener as it is.
                    listener.onRename(id,
                            inputView.getEditableText().toString());
                    dismiss();
                }
            }
        });

        cancel.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_cancel"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return layout;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
}
