/*
 * Shows a list of live menu entries in a RecyclerView, each row with a title, an editable value, a
 * created date and a save button. Binding a row starts a background task that reads the entry's
 * current value through LiveMenuController and writes it into the row's text field when done. The
 * holder keeps that task so that a rebind cancels the earlier read before starting a new one.
 * Pressing save hands the item's UDP command and the typed text to the listener given to the
 * constructor. The saving flag and the item's read-only flag both dim the button and remove its
 * click handler.
 */
package com.peldavia.adaptors;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldavia.common.utils.Utils;
import com.peldavia.networking.exception.ParseException;
import com.peldavia.v7pelletburner.R;
import com.peldavia.v7pelletburner.controllers.LiveMenuController;
import com.peldavia.v7pelletburner.model.LiveMenuItem;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class LiveMenuAdapter extends RecyclerView.Adapter<LiveMenuAdapter.ViewHolder> {
    /**
     * While true, every bound row's save button is dimmed and has no click handler. It is changed
     * only through setSaving, which rebinds all rows so the change shows at once.
     */
    private boolean isSaving = false;

    private List<LiveMenuItem> items;

    public LiveMenuAdapter(List<LiveMenuItem> items, LiveMenuAdapterListeners listener) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * Every row is refreshed because the button state is decided in onBindViewHolder and is not
     * stored in the holder.
     */
    public void setSaving(boolean saving) {
        isSaving = saving;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.devoperation_live_menu_list_item, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final LiveMenuItem item = items.get(position);

        // The title is the name id followed by the input type character in parentheses, for
        // example name id 12 with type 'i' gives "12 (i)".
        String title = "" + item.getNameId() + " (" + item.getInputType() + ")";
        holder.title.setText(title);

        // The keyboard follows the item's input type character: 's' gives text without
        // suggestions, 'i' whole numbers and 'd' numbers with a decimal point. Any other character
        // falls back to whole numbers.
        switch (item.getInputType()) {

            case 's':
                holder.value.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                break;
            case 'i':
                holder.value.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 'd':
                holder.value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            default:
                holder.value.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
        }


        final GetUdpDataModal model = new GetUdpDataModal(item.getFunctionId(), item.getUdpCommand());

        // Rows are recycled, so a read started for the previous item may still be running.
        // cancel(false) does not interrupt it, but AsyncTask then skips onPostExecute, so the old
        // value never lands in this row.
        if (holder.task != null) {
            holder.task.cancel(false);
        }
        holder.task = new GetUdpDataTask(holder.progress, holder.value);
        holder.task.execute(model);

        holder.created.setText(Utils.getDate(item.getCreatedDate(), "dd/MM/yyyy"));

        // The handler is set again on each bind because the item differs each time. It reads the
        // text field at click time, so the user's edits are what gets sent.
        if (!isSaving) {
            holder.bSave.setAlpha(1.0f);
            holder.bSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSave(item.getUdpCommand(), holder.value.getText().toString());
                    }
                }
            });
        } else
        {
            holder.bSave.setAlpha(0.6f);
            holder.bSave.setOnClickListener(null);
        }


        // This check runs after the saving branch, so a read-only item (value 1) always ends with
        // a disabled field and no save handler, whatever isSaving is.
        if (item.getReadOnly() == 1) {
            holder.value.setEnabled(false);
            holder.bSave.setAlpha(0.6f);
            holder.bSave.setOnClickListener(null);
        } else {
            holder.value.setEnabled(true);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Called from the save button with the item's UDP command and the text currently in the value
     * field.
     */
    public interface LiveMenuAdapterListeners {
        void onSave(String udpCommand, String value);
    }

    private LiveMenuAdapterListeners listener;

    /**
     * Carries the function id and UDP command of one item into the background read.
     */
    public class GetUdpDataModal {
        public GetUdpDataModal(int functionID, String udpCommand) {
            this.functionId = functionID;
            this.udpCommand = udpCommand;
        }

        int functionId;

        public int getFunctionId() {
            return functionId;
        }

        public String getUdpCommand() {
            return udpCommand;
        }

        String udpCommand;
    }

    /**
     * Reads one value off the UI thread. It shows the row's progress bar, asks LiveMenuController
     * for the value in the background, then hides the bar and writes the text into the field.
     */
    private class GetUdpDataTask extends AsyncTask<LiveMenuAdapter.GetUdpDataModal, Void, com.peldavia.common.utils.AsyncTaskResult<String>> {
        private ProgressBar progress;
        private EditText valueEditText;

        public GetUdpDataTask(ProgressBar progress, EditText valueEditText) {
            this.progress = progress;
            this.valueEditText = valueEditText;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected com.peldavia.common.utils.AsyncTaskResult<String> doInBackground(LiveMenuAdapter.GetUdpDataModal... getUdpDataModals) {

            String result;
            try {

                // Only the first argument passed to execute is used; onBindViewHolder always
                // passes exactly one.
                Map<String, String> mapResult = LiveMenuController.getInstance().readNewValue(getUdpDataModals[0]);

                // The result stays "Error" when the controller returns an empty map.
                result = "Error";

                // The last entry of the response wins
                for (Map.Entry<String, String> entry : mapResult.entrySet()) {
                    result = entry.getValue();
                }
            } catch (IOException | ParseException e) {
                e.printStackTrace();
                // An IO or parse failure is not rethrown; the row shows this message in place of
                // the value.
                result = "error reading value (possibly not connected)";
            }

            return new com.peldavia.common.utils.AsyncTaskResult<>(result);
        }

        @Override
        protected void onPostExecute(com.peldavia.common.utils.AsyncTaskResult<String> result) {
            super.onPostExecute(result);

            // INVISIBLE keeps the bar's space in the layout, so the row does not shift when
            // loading ends.
            progress.setVisibility(View.INVISIBLE);
            valueEditText.setText(result.getResult());
        }
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public EditText value;

        public ProgressBar progress;

        public Button bSave;

        public TextView created;

        /**
         * The last read started for this holder, kept so that the next bind can cancel it.
         */
        GetUdpDataTask task;

        public ViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.live_menu_item_name);
            value = (EditText) itemView.findViewById(R.id.live_menu_item_value);
            created = (TextView) itemView.findViewById(R.id.live_menu_item_created);
            progress = (ProgressBar) itemView.findViewById(R.id.progress);
            bSave = (Button) itemView.findViewById(R.id.live_menu_save);
        }
    }
}
