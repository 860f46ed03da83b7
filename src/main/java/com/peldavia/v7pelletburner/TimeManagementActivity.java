/*
 * Shows a weekly timer grid, lets the user cycle the state of each time slot, and writes the week
 * back through UDPService. onCreate reads a menu name, an optional reduction label and one status
 * string per weekday from the starting intent. It then walks the layout tree, wraps each tagged
 * Button in a TimeButton and colours it from the digit at its slot index. Clicks change TimeButton
 * status in place. Save runs UpdateValues, which turns each day's list back into a digit string,
 * sends one request per weekday and, on success, publishes the result through the static fields.
 */
package com.peldavia.v7pelletburner;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.model.entities.TimeButton;
import com.peldavia.networking.core.UDPService;
import com.peldavia.networking.exception.ParseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The per-day lists and week hold the same TimeButton objects, so a status change made through one
 * is seen by all of them. Only iterateThroughChildren fills these lists.
 */
public class TimeManagementActivity extends BaseActivity implements View.OnClickListener
{

    TextView Title, time0, time1, time2, time3, time4, time5, time6, time7, time8, time9, time10, time11, txt_AllOn, txt_AllOff,
            clear_text, save_text;
    ImageView button_AllOn, button_AllOff, button_clear, button_save;
    String menu, reduction;
    LinearLayout weekLayout, mondayLayout, tuesdayLayout, wednesdayLayout, thursdayLayout, fridayLayout, saturdayLayout,
            sundayLayout;
    TextView monHeader, tueHeader, wedHeader, thuHeader, friHeader, satHeader, sunHeader;
    List<TimeButton> monday, tuesday, wednesday, thursday, friday, saturday, sunday, week;
    /**
     * Maps each weekday name to a digit string; the character at a slot index is that slot's
     * status. It is filled from the intent, overwritten by every save attempt and read again by
     * Clear.
     */
    Map<String, String> weekData;
    /**
     * Statuses 0, 1 and 2 map to green, red and blue selectors and to the texts on, off and the
     * reduction label. These are the only keys, so status digits must lie in 0 to 2.
     */
    Map<Integer, Integer> colorMapper;
    Map<Integer, String> textMapper;
    UpdateValues savetask;
    /**
     * These static fields pass the last successful save to the caller. changed is cleared when the
     * screen opens; the fields are written only when a save completes without error.
     */
    public static String[] selectedValues;
    public static String[] selectedValueStrings;
    public static boolean changed;
    RelativeLayout llBack, llHelp;
    TextView txtBack, txtHelp;
    private Rect rect;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Title = (TextView) findViewById(R.id.txtHeaderTop);
        Title.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_btn_time_selection"));

        llBack = (RelativeLayout)findViewById(R.id.llBack);
        llHelp = (RelativeLayout)findViewById(R.id.llHelp);

        txtBack = (TextView)findViewById(R.id.txtBack);
        txtHelp = (TextView) findViewById(R.id.txtHelp);

        txtBack.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_button_back"));
        txtHelp.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_button_help"));

        // read the menu and reduction from the intent extras
        Intent startIntent = getIntent();
        menu = startIntent.getStringExtra("menu");
        changed = false;
        // Only the boiler menu reads a reduction label. For other menus reduction stays null,
        // status 2 maps to a null text, and the tracking at the end of onCreate uses that null to
        // pick the screen name.
        if (menu.equals("boiler"))
        {
            reduction = startIntent.getStringExtra("reduction");
        }

        // create map for colours and button text
        colorMapper = new HashMap<Integer, Integer>();
        colorMapper.put(0, R.drawable.std_button_green_selector);
        colorMapper.put(1, R.drawable.std_button_red_selector);
        colorMapper.put(2, R.drawable.std_button_blue_selector);
        textMapper = new HashMap<Integer, String>();
        textMapper.put(0, "on");
        textMapper.put(1, "off");
        textMapper.put(2, reduction);

        // intialize arraylists
        monday = new ArrayList<TimeButton>();
        tuesday = new ArrayList<TimeButton>();
        wednesday = new ArrayList<TimeButton>();
        thursday = new ArrayList<TimeButton>();
        friday = new ArrayList<TimeButton>();
        saturday = new ArrayList<TimeButton>();
        sunday = new ArrayList<TimeButton>();
        week = new ArrayList<TimeButton>();

        // Text titles
        monHeader = (TextView) findViewById(R.id.mondayheader);
        tueHeader = (TextView) findViewById(R.id.tuesdayheader);
        wedHeader = (TextView) findViewById(R.id.wednesdayheader);
        thuHeader = (TextView) findViewById(R.id.thursdayheader);
        friHeader = (TextView) findViewById(R.id.fridayheader);
        satHeader = (TextView) findViewById(R.id.saturdayheader);
        sunHeader = (TextView) findViewById(R.id.sundayheader);

        monHeader.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_monday"));
        tueHeader.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_tuesday"));
        wedHeader.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_wednesday"));
        thuHeader.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_thursday"));
        friHeader.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_friday"));
        satHeader.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_saturday"));
        sunHeader.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_sunday"));

        // get the week layout and children
        weekLayout = (LinearLayout) findViewById(R.id.weekLayout);

        // get the linear layouts
        mondayLayout = (LinearLayout) findViewById(R.id.monday);
        tuesdayLayout = (LinearLayout) findViewById(R.id.tuesday);
        wednesdayLayout = (LinearLayout) findViewById(R.id.wednesday);
        thursdayLayout = (LinearLayout) findViewById(R.id.thursday);
        fridayLayout = (LinearLayout) findViewById(R.id.friday);
        saturdayLayout = (LinearLayout) findViewById(R.id.saturday);
        sundayLayout = (LinearLayout) findViewById(R.id.sunday);

        // get the row header
        time0 = (TextView) findViewById(R.id.time0);
        time1 = (TextView) findViewById(R.id.time1);
        time2 = (TextView) findViewById(R.id.time2);
        time3 = (TextView) findViewById(R.id.time3);
        time4 = (TextView) findViewById(R.id.time4);
        time5 = (TextView) findViewById(R.id.time5);
        time6 = (TextView) findViewById(R.id.time6);
        time7 = (TextView) findViewById(R.id.time7);
        time8 = (TextView) findViewById(R.id.time8);
        time9 = (TextView) findViewById(R.id.time9);
        time10 = (TextView) findViewById(R.id.time10);
        time11 = (TextView) findViewById(R.id.time11);

        time0.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_time_0"));
        time1.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_time_1"));
        time2.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_time_2"));
        time3.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_time_3"));
        time4.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_time_4"));
        time5.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_time_5"));
        time6.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_time_6"));
        time7.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_time_7"));
        time8.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_time_8"));
        time9.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_time_9"));
        time10.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_time_10"));
        time11.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_time_11"));

        // get the save button
        button_save = (ImageView) findViewById(R.id.time_save);
        save_text = (TextView) findViewById(R.id.txtSave);

        // get the clear button
        button_clear = (ImageView) findViewById(R.id.time_clear);
        clear_text = (TextView) findViewById(R.id.txtClear);
        clear_text.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_clear"));
        button_clear.setOnClickListener(this);

        // get the allOnButton & AllOffButton
        button_AllOn = (ImageView) findViewById(R.id.all_on);
        txt_AllOn = (TextView) findViewById(R.id.txtAllon);
        txt_AllOn.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_time_all_on"));
        button_AllOn.setOnClickListener(this);

        button_AllOff = (ImageView) findViewById(R.id.all_off);
        txt_AllOff = (TextView) findViewById(R.id.txtAllOff);
        txt_AllOff.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_time_all_off"));
        button_AllOff.setOnClickListener(this);

        // In read-only mode the save button is hidden. The click handler checks the mode again, so
        // no save starts while read-only is in effect at click time.
        if (UDPService.isReadOnly())
        {
            button_save.setVisibility(View.GONE);
        }
        save_text.setText(LanguageLoaderSingleton.getStringFromLanguage("lng_time_save"));

        button_save.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (UDPService.isReadOnly())
                {
                    Toast.makeText(TimeManagementActivity.this, LanguageLoaderSingleton.getStringFromLanguage("lng_currently_readonly"), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Each click creates a new task because an AsyncTask instance can run only
                    // once. savetask keeps the latest one so that onBackPressed can cancel it.
                    savetask = new UpdateValues();
                    savetask.execute();
                }
            }
        });
        // iterate through all 84 buttons and create colour and status map
        weekData = getWeekData();
        iterateThroughChildren(weekLayout);

        if (reduction == null)
        {
            App.getApp().trackScreenView("Boiler Timer");
        }
        else
        {
            App.getApp().trackScreenView("dhw_timer");
        }
    }

    /**
     * Sets one status on every button gathered in week and repaints it; the All on button passes 0
     * and All off passes 1. The per-day lists share these objects, so the next save includes the
     * change.
     */
    public void allStatus(int value)
    {
        for (TimeButton tb : week)
        {
            tb.setStatus(value);
            tb.getButton().setText(textMapper.get(value));
            tb.getButton().setBackground(ContextCompat.getDrawable(this, colorMapper.get(value)));
        }
    }

	@Override
	protected View getInflatedView()
	{
		LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Picks the tablet or phone grid from showTabletLayout(). Both layouts must supply every
		// id that onCreate looks up, or the lookups return null.
		return inflator.inflate((showTabletLayout()) ? R.layout.tablet_time_heat_reduction : R.layout.time_heat_reduction, null, false);
	}

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed() finishes the screen first. Cancelling afterwards stops a running
        // save, which then closes its dialog in onCancelled and never reaches onPostExecute, so
        // changed stays false.
        super.onBackPressed();
        if (savetask != null)
        {
            savetask.cancel(true);
        }
    }

    /**
     * Depth-first walk: Buttons are handled in child order and nested LinearLayouts are descended
     * into, while other view types, including other ViewGroups, are skipped. Buttons are appended
     * in visit order, so each day list, and therefore the digit order makeString produces, follows
     * layout order rather than the slot index in the tag.
     */
    private void iterateThroughChildren(LinearLayout v)
    {
        View a;
        for (int i = 0; i < v.getChildCount(); i++)
        {
            a = v.getChildAt(i);
            if (a instanceof Button)
            {
                // tag format: <day>_<time slot index>
                String[] temp = a.getTag().toString().split("\\_");
                String day = temp[0];
                int time = Integer.parseInt(temp[1]);
                int status = Character.getNumericValue(weekData.get(day).charAt(time));
                TimeButton tb = new TimeButton((Button) a, status);
                a.setOnClickListener(this);
                a.setBackground(ContextCompat.getDrawable(this, colorMapper.get(status)));
                ((Button) a).setText(textMapper.get(status));
                // day can equal only one name, so the separate ifs place the button in at most one
                // day list. A button with an unrecognised day is still added to week.
                tb.setDay(day);
                week.add(tb);
                if (day.equals("monday"))
                {
                    monday.add(tb);
                }
                if (day.equals("tuesday"))
                {
                    tuesday.add(tb);
                }
                if (day.equals("wednesday"))
                {
                    wednesday.add(tb);
                }
                if (day.equals("thursday"))
                {
                    thursday.add(tb);
                }
                if (day.equals("friday"))
                {
                    friday.add(tb);
                }
                if (day.equals("saturday"))
                {
                    saturday.add(tb);
                }
                if (day.equals("sunday"))
                {
                    sunday.add(tb);
                }
            }
            else if (a instanceof LinearLayout)
            {
                iterateThroughChildren((LinearLayout) a);
            }
        }
    }

    /**
     * Copies the seven weekday extras into a new map; a missing extra is stored as null.
     */
    public Map<String, String> getWeekData()
    {
        Map<String, String> temp = new HashMap<String, String>();
        Intent startIntent = getIntent();
        temp.put("monday", startIntent.getStringExtra("monday"));
        temp.put("tuesday", startIntent.getStringExtra("tuesday"));
        temp.put("wednesday", startIntent.getStringExtra("wednesday"));
        temp.put("thursday", startIntent.getStringExtra("thursday"));
        temp.put("friday", startIntent.getStringExtra("friday"));
        temp.put("saturday", startIntent.getStringExtra("saturday"));
        temp.put("sunday", startIntent.getStringExtra("sunday"));

        return temp;
    }

    /**
     * Handles grid cells and the All on, All off and Clear buttons. A cell click is matched by
     * identity against the buttons in week. In read-only mode it shows a toast and returns before
     * any later branch runs.
     */
    @Override
    public void onClick(View v)
    {
        for (TimeButton tb : week)
        {
            if (tb.getButton() == v)
            {
                if (UDPService.isReadOnly())
                {
	                Toast.makeText(TimeManagementActivity.this, LanguageLoaderSingleton.getStringFromLanguage("lng_currently_readonly"), Toast.LENGTH_SHORT).show();
                    return;
                }
                int newStatus;
                // Boiler cells cycle 0, 1, 2, 0 (on, off, reduction); other menus cycle 0, 1, 0.
                // For example, a boiler cell at 2 becomes (2 + 1) % 3 = 0, which is on.
                if (menu.equals("boiler"))
                {
                    newStatus = (tb.getStatus() + 1) % 3;
                }
                else
                {
                    newStatus = (tb.getStatus() + 1) % 2;
                }
                tb.setStatus(newStatus);
                tb.getButton().setText(textMapper.get(newStatus));
                tb.getButton().setBackground(ContextCompat.getDrawable(this, colorMapper.get(newStatus)));
            }
        }
        if (v == button_AllOn)
        {
            allStatus(0);
        }
        if (v == button_AllOff)
        {
            allStatus(1);
        }
        // Clear rebuilds the grid from weekData, so unsaved clicks are lost. The lists are emptied
        // first because the walk appends; without that, every button would be listed twice.
        if (v == button_clear)
        {
            monday.clear();
            tuesday.clear();
            wednesday.clear();
            thursday.clear();
            friday.clear();
            saturday.clear();
            sunday.clear();
            week.clear();
            iterateThroughChildren(weekLayout);
        }
        if (v == llBack)
        {
            onBackPressed();
        }
        if (v == llHelp)
        {
            Toast.makeText(this, "Not implemented", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The View parameter lets a layout name this method as an android:onClick handler. It acts
     * like the back key.
     */
    public void goBack(View v)
    {
        onBackPressed();
    }

    public void showHelpBox(View v)
    {
        Toast.makeText(this, "Not implemented", Toast.LENGTH_SHORT).show();
    }

    /**
     * onPreExecute copies the grid into seven strings on the UI thread, doInBackground sends them
     * off the UI thread, and onPostExecute or onCancelled reports back on the UI thread. The
     * fields are set in onPreExecute and read by the later steps, so each instance serves one run.
     */
    public class UpdateValues extends AsyncTask<Void, Void, Void>
    {
        ProgressDialog diag;
        String[] udpStrings;
        String[] selections;
        boolean error;

        /**
         * Days are sent Monday to Sunday. A false reply from setRequest marks an error and stops
         * at once, so later days stay unsent. A ParseException or IOException marks an error but
         * moves on to the next day. After cancellation the remaining days are skipped.
         */
        @Override
        protected Void doInBackground(Void... arg0)
        {
            for (int i = 0; i < selections.length; i++)
            {
                // send the request to the udp service
                if (!isCancelled())
                {
                    try
                    {
                        // Only the digit part before the first comma goes into the request, under
                        // a key such as boiler.monday. The comma-separated zero fields from
                        // makeString stay only in the stored strings.
                        if (!UDPService.getInstance().setRequest(udpStrings[i], selections[i].split("\\,")[0]))
                        {
                            Logs.getInstance().createLog(
                                    "An error happened while sending timer values for " + udpStrings[i] + " with values "
                                            + selections[i]);
                            error = true;
                            return null;
                        }
                        else
                        {
                            Logs.getInstance().createLog(
                                    "Succes sending timer values for " + selections[i] + "at weekday " + udpStrings[i]);
                        }
                    }
                    catch (ParseException e)
                    {
                        Logs.getInstance().createLog(e.toString());
                        error = true;
                    }
                    catch (IOException e)
                    {
                        Logs.getInstance().createLog(e.toString());
                        error = true;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            error = false;
            diag = new ProgressDialog(TimeManagementActivity.this);
            // The user cannot dismiss the dialog; it closes only in onPostExecute or onCancelled.
            diag.setCancelable(false);
            diag.setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_saving_time_settings", true));
            diag.show();
            // Keys are the menu name plus a weekday, for example boiler.friday. Index i of
            // udpStrings and index i of selections always refer to the same day.
            udpStrings = new String[] { menu + ".monday", menu + ".tuesday", menu + ".wednesday",
                    menu + ".thursday", menu + ".friday", menu + ".saturday", menu + ".sunday" };

            selections = new String[7];
            selections[0] = makeString(monday);
            selections[1] = makeString(tuesday);
            selections[2] = makeString(wednesday);
            selections[3] = makeString(thursday);
            selections[4] = makeString(friday);
            selections[5] = makeString(saturday);
            selections[6] = makeString(sunday);
            // weekData is overwritten before any request is sent, so a later Clear shows this
            // attempt's values even if sending fails.
            weekData.put("monday", selections[0]);
            weekData.put("tuesday", selections[1]);
            weekData.put("wednesday", selections[2]);
            weekData.put("thursday", selections[3]);
            weekData.put("friday", selections[4]);
            weekData.put("saturday", selections[5]);
            weekData.put("sunday", selections[6]);
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            diag.dismiss();
            // On error nothing is published and the grid keeps its edits. On success, changed and
            // both arrays are set together, and selections holds the full strings including the
            // zero fields.
            if (error)
            {
                new AlertDialog.Builder(TimeManagementActivity.this)
	                    .setMessage(LanguageLoaderSingleton.getStringFromLanguage("lng_error_time_settings", true))
                        .setPositiveButton(LanguageLoaderSingleton.getStringFromLanguage(("lng_ok")), null)
                        .show();
            }
            else
            {
                changed = true;
                selectedValues = selections;
                selectedValueStrings = udpStrings;
            }
        }

        /**
         * onPostExecute does not run for a cancelled task, so the dialog has to be dismissed here
         * as well.
         */
        @Override
        protected void onCancelled(Void result)
        {
            super.onCancelled(result);
            diag.dismiss();
        }

        /**
         * Joins the statuses in list order and then adds the two zero fields. For example, 12
         * statuses 0,0,0,1,1,1,1,1,1,2,2,0 give 000111111220,000000000000,000000000000. An empty
         * list gives only the two zero fields after a leading comma.
         */
        protected String makeString (List<TimeButton> list)
        {
            String temp  = "";
            for (TimeButton tb: list)
            {
                temp += tb.getStatus();
            }
            // the two further timer fields are always sent as zeros
            temp += ",000000000000,000000000000";
            return temp;
        }
    }
}
