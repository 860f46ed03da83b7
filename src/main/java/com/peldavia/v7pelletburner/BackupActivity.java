/*
 * Shows the user's backups in a list and lets them start a new backup or push, delete or rename an
 * existing one. Each network action runs in its own AsyncTask. The background step calls the
 * shared BackupController, and onPostExecute updates the views and shows a Snackbar. While the
 * activity is resumed, the controller's list updates arrive as bus events. listUpdatedEvent uses
 * them to refresh the list and to decide when a started backup has arrived. The backups field and
 * the adapter are kept on the same list, so adapter indexes also serve as positions in backups.
 */
package com.peldavia.v7pelletburner;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldavia.adaptors.BackupListAdapter;
import com.peldavia.common.events.BackupsListUpdatedErrorEvent;
import com.peldavia.common.events.BackupsListUpdatedEvent;
import com.peldavia.common.utils.AsyncTaskResult;
import com.peldavia.common.utils.BusProvider;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.model.entities.Backup;
import com.peldavia.networking.core.UDPService;
import com.peldavia.v7pelletburner.controllers.BackupController;
import com.peldavia.v7pelletburner.dialog.RenameDialogFragment;
import com.peldavia.v7pelletburner.helper.StokerCloudService;
import com.squareup.otto.Subscribe;

import java.net.UnknownHostException;
import java.util.ArrayList;

public class BackupActivity extends AppCompatActivity {

    private TextView txtHeaderTop;
    private RelativeLayout btnBack;
    private RelativeLayout btnBackup;
    private TextView txtBack;
    private TextView txtBackup;
    private ListView list;
    private ProgressBar backupProgress;
    private ProgressBar listProgress;
    /**
     * Counts list updates, since the last backup request or the last list growth, in which the
     * list did not grow. listUpdatedEvent gives the Backup button back once this passes 12. It is
     * read and written only on the UI thread.
     */
    int backupCheckCount = 0;
    private ArrayList<Backup> backups;
    private BackupListAdapter adapter;
    private BackupController controller;
    /**
     * The most recent list-loading task, kept so that listBackups can cancel it before starting
     * another.
     */
    private ListBackupsTask listBackupsTask;

    //status codes
    public static final int STATUS_OK = 0;
    /**
     * handleStatus matches the values 0 to 6 below; any other status yields an empty message.
     */
    public static final int STATUS_BAD_USER_PASS = 1;
    public static final int STATUS_TARGET_FW_OLD = 2;
    public static final int STATUS_NO_BLOB_FOUND = 3;
    public static final int STATUS_BACKUP_PENDING = 4;
    public static final int STATUS_SOURCE_FW_OLD = 5;
    public static final int STATUS_TARGET_OFFLINE = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Bus registration is paired with the unregister in onPause, so the @Subscribe methods get
        // events only while the activity is resumed.
        BusProvider.getInstance().register(this);
        // Controller updates start and stop on the same resume/pause pairing as the bus
        // registration.
        controller.startUpdating();
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
        controller.stopUpdating();
    }

    private void init() {
        // Every task in this activity makes its network calls through this one controller.
        controller =
                new BackupController(
                        new StokerCloudService(UDPService.getInstance())
                );
        findViews();
        setLanguageText();
        setClickListeners();
        // The list must exist before the adapter is built, because the adapter is given this same
        // list instance.
        backups = new ArrayList<>();
        adapter = new BackupListAdapter(
                this,
                R.layout.backup_list_item,
                backups,
                new BackupListAdapter.BackupListener() {
                    @Override
                    public void push(int id) {
                        pushBackup(id);
                    }

                    @Override
                    public void delete(int id) {
                        deleteBackup(id);
                    }

                    @Override
                    public void edit(int id, String currentName) {
                        renameBackup(id, currentName);
                    }
                });
        list.setAdapter(adapter);
        // This is the first load. Later refreshes come from bus events and from a successful
        // rename.
        listBackups();
    }

    private void findViews() {
        txtHeaderTop = (TextView) findViewById(R.id.txtHeaderTop);
        btnBack = (RelativeLayout) findViewById(R.id.llBack);
        btnBackup = (RelativeLayout) findViewById(R.id.backup);
        txtBack = (TextView) findViewById(R.id.txtBack);
        txtBackup = (TextView) findViewById(R.id.txt_force_backup);
        list = (ListView) findViewById(R.id.list_backup);
        backupProgress = (ProgressBar) findViewById(R.id.backup_progress);
        listProgress = (ProgressBar) findViewById(R.id.backup_list_progress);
    }

    private void setLanguageText() {
        txtHeaderTop.setText(LanguageLoaderSingleton.
                getStringFromLanguage("lng_settings_backup_label"));
        txtBack.setText(LanguageLoaderSingleton.
                getStringFromLanguage("lng_button_back"));
        txtBackup.setText(LanguageLoaderSingleton.
                getStringFromLanguage("lng_backup_label"));
    }

    private void setClickListeners() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        btnBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new task is created on each click, since an AsyncTask can execute only once.
                // The button, disabled in onPreExecute, is given back only by listUpdatedEvent.
                new BackupTask().execute();
            }
        });
    }

    /**
     * Notification: list of backups updated
     */
    @Subscribe
    public void listUpdatedEvent(final BackupsListUpdatedEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Backup> backups = event
                        .getBundle()
                        .getParcelableArrayList("backups");
                // A list larger than the one shown is taken as the sign that the requested backup
                // has arrived. For example, 3 shown and 4 received ends the wait and resets the
                // counter. A list of equal or smaller size, or a null list, counts as one more
                // check.
                if (backups != null && BackupActivity.this.backups != null
                        && backups.size() > BackupActivity.this.backups.size()) {
                    backupProgress.setVisibility(View.GONE);
                    btnBackup.setEnabled(true);
                    btnBackup.setAlpha(1f);
                    backupCheckCount = 0;
                } else {
                    backupCheckCount++;
                }
                // This is the fallback when the list never grows. Starting from 0, the 13th update
                // without growth makes the counter 13, which is over 12, and the button comes
                // back.
                if (backupCheckCount > 12) { //stop waiting and give Backup button back!
                    backupProgress.setVisibility(View.GONE);
                    btnBackup.setEnabled(true);
                    btnBackup.setAlpha(1f);
                    backupCheckCount = 0;
                }
                // A failed update (null list) keeps the current list.
                if (backups != null) {
                    BackupActivity.this.backups = backups;
                    adapter.setData(BackupActivity.this.backups);
                }
            }
        });
    }

    /**
     * Notification: list of backups cannot be updated!
     */
    @Subscribe
    public void listUpdateErrorEvent(final BackupsListUpdatedErrorEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The error travels as a Serializable under "error", and nothing is shown when it
                // is absent. An UnknownHostException gets the localized text; any other exception
                // shows its own message.
                Exception e = (Exception) event.getBundle().getSerializable("error");
                if (e != null) {
                    if (e instanceof UnknownHostException) {
                        Snackbar.make(list,
                                LanguageLoaderSingleton.getStringFromLanguage("lng_backup_list_updated_error"),
                                Snackbar.LENGTH_LONG).show();
                    } else {
                        Snackbar.make(list,
                                "Error: " + e.getMessage(),
                                Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Loads the backup list off the UI thread and replaces the shown list with it. It is started
     * only through listBackups, which cancels the previous run first.
     */
    class ListBackupsTask extends AsyncTask<Integer, Void, AsyncTaskResult<ArrayList<Backup>>> {
        int listSize = backups.size();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            listProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected AsyncTaskResult<ArrayList<Backup>> doInBackground(Integer... params) {
            ArrayList<Backup> result;
            // A separate StokerCloudService over UDPService.getInstance() is connected first if
            // needed. Any exception from connecting or listing is returned as an error result
            // rather than thrown.
            StokerCloudService service = new StokerCloudService(UDPService.getInstance());
            try {
                if (!service.isConnected()) {
                    service.connect();
                }
                result = controller.list();
            } catch (Exception e) {
                e.printStackTrace();
                return new AsyncTaskResult<ArrayList<Backup>>(e);
            }

            return new AsyncTaskResult<ArrayList<Backup>>(result);
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<ArrayList<Backup>> result2) {
            super.onPostExecute(result2);
            // The spinner is hidden on both success and failure.
            listProgress.setVisibility(View.GONE);

            // keep the current list when loading failed
            if (result2.getResult() != null) {
                backups = result2.getResult();
                adapter.setData(backups);
            }

        }
    }

    /**
     * Asks the controller to start a backup and reports only whether the request went through.
     * Completion is detected later, from list growth in listUpdatedEvent.
     */
    private class BackupTask extends AsyncTask<Void, Void, AsyncTaskResult<BackupController.BackupResponse>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            backupProgress.setVisibility(View.VISIBLE);
            // Reset so that the 12-update wait in listUpdatedEvent counts from this request.
            backupCheckCount = 0;
            btnBackup.setEnabled(false);
            btnBackup.setAlpha(0.3f);
        }

        @Override
        protected AsyncTaskResult<BackupController.BackupResponse> doInBackground(Void... params) {
            try {
                BackupController.BackupResponse result = controller.backup();
                return new AsyncTaskResult<>(result);
            } catch (Exception e) {
                return new AsyncTaskResult<>(e);
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<BackupController.BackupResponse> result) {
            super.onPostExecute(result);
            // No error means only that the request was accepted, hence the in-progress text. In
            // both branches the button stays disabled.
            if (result.getError() == null) {
                Snackbar.make(list,
                        LanguageLoaderSingleton.getStringFromLanguage("lng_backup_in_progress"),
                        Snackbar.LENGTH_SHORT).
                        show();
            } else {
                Snackbar.make(list,
                        LanguageLoaderSingleton.getStringFromLanguage("lng_backup_failed"),
                        Snackbar.LENGTH_SHORT).
                        show();
            }
        }
    }

    /**
     * Pushes the backup with the given id through the controller and shows the returned status as
     * text from handleStatus.
     */
    private class PushBackupTask extends AsyncTask<Integer, Void, AsyncTaskResult<BackupController.BackupResponse>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Push is switched off in the adapter for the whole run, and notifyDataSetChanged
            // redraws the rows so the change shows. Both steps are reversed in onPostExecute
            // whatever the outcome.
            adapter.setPushAllowed(false);
            adapter.notifyDataSetChanged();
        }

        @Override
        protected AsyncTaskResult<BackupController.BackupResponse> doInBackground(Integer... params) {
            AsyncTaskResult<BackupController.BackupResponse> result;
            StokerCloudService service = new StokerCloudService(UDPService.getInstance());
            try {
                if (!service.isConnected()) {
                    service.connect();
                }
                BackupController.BackupResponse response = controller.push(params[0]);
                result = new AsyncTaskResult<>(response);
            } catch (Exception e) {
                e.printStackTrace();
                result = new AsyncTaskResult<>(e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<BackupController.BackupResponse> result) {
            super.onPostExecute(result);

            if (result.getError() != null) {
                Snackbar.make(list,
                        result.getError().getMessage(),
                        Snackbar.LENGTH_SHORT).
                        show();
            } else {
                // For example, status 4 (STATUS_BACKUP_PENDING) shows the
                // lng_backup_change_pending text, and an unknown status shows an empty message.
                String message = handleStatus(result.getResult().getStatus());
                Snackbar.make(list,
                        message,
                        Snackbar.LENGTH_SHORT).
                        show();
            }
            adapter.setPushAllowed(true);
            adapter.notifyDataSetChanged();

        }
    }

    class DeleteBackupTask extends AsyncTask<Integer, Void, AsyncTaskResult<Boolean>> {
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs on the UI
         * thread after the background step has finished.
         */
        private int id;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected AsyncTaskResult<Boolean> doInBackground(Integer... params) {
            AsyncTaskResult<Boolean> result;
            StokerCloudService service = new StokerCloudService(UDPService.getInstance());
            this.id = params[0];
            try {
                if (!service.isConnected()) {
                    service.connect();
                }
                result = new AsyncTaskResult<>(controller.delete(id));
            } catch (Exception e) {
                e.printStackTrace();
                result = new AsyncTaskResult<>(e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<Boolean> result) {
            super.onPostExecute(result);

            // The index is looked up at completion rather than at start, because a bus update may
            // have replaced the list in the meantime. Removal needs a TRUE result, so false, null
            // or an error leaves the list as it is. It also needs the id to still be present,
            // meaning index >= 0.
            int index = adapter.getIndexOfId(id);
            if (Boolean.TRUE.equals(result.getResult()) && index >= 0) {
                backups.remove(index);
                adapter.setData(backups);
            }
        }
    }

    /**
     * Sends a Backup carrying the new name to the controller; on success it reloads the list so
     * the new name shows.
     */
    private class RenameBackupTask extends AsyncTask<Backup, Void, AsyncTaskResult<BackupController.BackupResponse>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected AsyncTaskResult<BackupController.BackupResponse> doInBackground(Backup... params) {
            AsyncTaskResult<BackupController.BackupResponse> result;
            StokerCloudService service = new StokerCloudService(UDPService.getInstance());
            try {
                if (!service.isConnected()) {
                    service.connect();
                }
                // A null Backup is turned into an exception so it takes the same error path as a
                // network failure.
                if (params[0] == null) {
                    throw new Exception("Backup not given");
                } else {
                    BackupController.BackupResponse response = controller.rename(params[0]);
                    result = new AsyncTaskResult<>(response);
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = new AsyncTaskResult<>(e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<BackupController.BackupResponse> result) {
            super.onPostExecute(result);

            if (result.getError() != null) {
                Snackbar.make(list,
                        LanguageLoaderSingleton.getStringFromLanguage("lng_backup_failed_rename"),
                        Snackbar.LENGTH_SHORT).
                        show();
            } else {
                Snackbar.make(list,
                        LanguageLoaderSingleton.getStringFromLanguage("lng_success"),
                        Snackbar.LENGTH_SHORT).
                        show();
                // The list is fetched again rather than edited in place.
                listBackups();
            }
        }
    }

    private void listBackups() {
        // cancel(true) may interrupt the running background work, and a cancelled AsyncTask skips
        // onPostExecute. As a result, only the newest load updates the list.
        if (listBackupsTask != null) {
            listBackupsTask.cancel(true);
        }
        listBackupsTask = new ListBackupsTask();
        listBackupsTask.execute();
    }

    private void pushBackup(final int id) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The push starts only after the user confirms; the negative button just
                        // closes the dialog.
                        new PushBackupTask().execute(id);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        // Relies on the adapter index matching the position in backups, which holds because the
        // adapter is only ever given this field's list. The id must therefore be in the current
        // list.
        Backup backup = backups.get(adapter.getIndexOfId(id));
        // An empty name is shown as the localized default name; getName() must not return null
        // here.
        String backupName =
                (backup.getName().equals("")) ? LanguageLoaderSingleton.getStringFromLanguage("lng_default_backup_name") : backup.getName();
        String positive = LanguageLoaderSingleton.getStringFromLanguage("lng_yes");
        String negative = LanguageLoaderSingleton.getStringFromLanguage("lng_no");
        String message = LanguageLoaderSingleton.getStringFromLanguage(("lng_push_confirm_message"));
        // The confirm text is followed by a blank line and then the name with the backup's date in
        // parentheses.
        message = message + "\n\n" + backupName + " (" + backup.getDate() + ")";

        AlertDialog.Builder builder = new AlertDialog.Builder(BackupActivity.this);
        builder.setMessage(message)
                .setPositiveButton(positive, dialogClickListener)
                .setNegativeButton(negative, dialogClickListener)
                .show();
    }

    /**
     * Maps a push status to localized text; it is static, so it needs no activity instance. Codes
     * 0 to 6 each have their own key. Any other value falls to default and returns the empty
     * string that out starts with.
     */
    public static String handleStatus(int status) {
        String out = "";
        switch (status) {
            case STATUS_OK:
                out = LanguageLoaderSingleton.getStringFromLanguage("lng_backup_change_success");
                break;
            case STATUS_BAD_USER_PASS:
                out = LanguageLoaderSingleton.getStringFromLanguage("lng_backup_change_bad_user_pass");
                break;
            case STATUS_TARGET_FW_OLD:
                out = LanguageLoaderSingleton.getStringFromLanguage("lng_backup_change_target_fw_old");
                break;
            case STATUS_NO_BLOB_FOUND:
                out = LanguageLoaderSingleton.getStringFromLanguage("lng_backup_change_no_blob");
                break;
            case STATUS_BACKUP_PENDING:
                out = LanguageLoaderSingleton.getStringFromLanguage("lng_backup_change_pending");
                break;
            case STATUS_SOURCE_FW_OLD:
                out = LanguageLoaderSingleton.getStringFromLanguage("lng_backup_change_source_fw_old");
                break;
            case STATUS_TARGET_OFFLINE:
                out = LanguageLoaderSingleton.getStringFromLanguage("lng_backup_change_target_offline");
                break;
            default:
                break;
        }
        return out;
    }

    private void deleteBackup(final int id) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The delete starts only on the positive button.
                        new DeleteBackupTask().execute(id);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }
            }
        };

        Backup backup = backups.get(adapter.getIndexOfId(id));
        String positive = LanguageLoaderSingleton.getStringFromLanguage("lng_yes");
        String negative = LanguageLoaderSingleton.getStringFromLanguage("lng_no");
        String message = LanguageLoaderSingleton.getStringFromLanguage(("lng_delete_confirm_message"));

        AlertDialog.Builder builder = new AlertDialog.Builder(BackupActivity.this);
        builder.setMessage(message)
                .setPositiveButton(positive, dialogClickListener)
                .setNegativeButton(negative, dialogClickListener)
                .show();
    }

    /**
     * Opens the rename dialog, whose callback starts a RenameBackupTask with the new name.
     */
    private void renameBackup(final int id, String name) {
        String title = LanguageLoaderSingleton.getStringFromLanguage("lng_backup_rename_title");
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // An earlier dialog under the same tag is removed first, so that rename dialogs do not
        // stack.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("rename-dialog");
        if (prev != null) {
            ft.remove(prev).commit();
        }
        ft.addToBackStack(null);

        RenameDialogFragment dialogFragment = RenameDialogFragment.getInstance(id, name, title);
        dialogFragment.setListener(new RenameDialogFragment.RenameDialogFragmentListener() {
            @Override
            public void onRename(int id, String newName) {
                // Only the id and the new name are filled in; the third Backup argument is passed
                // as an empty string.
                new RenameBackupTask().execute(new Backup(id, newName, ""));
            }
        });
        dialogFragment.show(getSupportFragmentManager(), "rename-dialog");
    }

}
