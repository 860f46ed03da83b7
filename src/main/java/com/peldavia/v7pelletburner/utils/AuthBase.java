/*
 * Abstract activity base that ties what the screen shows to the current authentication level held
 * by the inherited auth object. Subclasses register views in the two lists, which onResume uses to
 * set their visibility, and every touch resets the auth timeout. Before a protected action,
 * shouldShowPasswordDiag decides whether to ask. showPasswordDialog then raises the level and
 * replays the click on the view that triggered it.
 */
package com.peldavia.v7pelletburner.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.LanguageLoaderSingleton;
import com.peldavia.v7pelletburner.ParentLockBase;

import java.util.ArrayList;
import java.util.List;

public abstract class AuthBase extends ParentLockBase {

    public List<View> nbeItems;
    public List<View> smithItems;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Reset before dispatching so any touch, handled or not, counts as activity.
        auth.resetAuthTimeout();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate so the lists are non-null for any code that runs during
        // it.
        nbeItems =  new ArrayList<>();
        smithItems =  new ArrayList<>();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume(){
        super.onResume();
        updateItemsAuthentication();
    }

    /**
     * An empty required level never asks. Required "nbe" asks unless the current level is "nbe".
     * Any other required level asks only when the current level is neither "smith" nor "nbe", so
     * required "smith" with current "nbe" gives false.
     */
    public boolean shouldShowPasswordDiag(String levelRequired){
        //check if the current auth level is too low for the required level
        String currentAuth = auth.getCurrentAuthLevel();
        if(levelRequired.equals("")){
            return false;
        }else{

            if(levelRequired.equals("nbe")){
                if(!currentAuth.equals("nbe")){
                    return true;
                }

            }else{
                if(currentAuth.equals("")){
                    return true;
                }else if(!currentAuth.equals("smith") && !currentAuth.equals("nbe")){
                    return true;
                }
            }
        }
        return false;
    }
  

    public void showPasswordDialog(final String levelRequired, final View v){
        final EditText password = new EditText(this);
        boolean nbeLogin = levelRequired.equals("nbe");

        String messageLng = "lng_smith_warning";
        if(nbeLogin){
            messageLng = "lng_nbe_warning";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(LanguageLoaderSingleton.getStringFromLanguage(messageLng)).setCancelable(false)
                .setNegativeButton(LanguageLoaderSingleton.getStringFromLanguage("lng_cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {}
                })
                .setPositiveButton(LanguageLoaderSingleton.getStringFromLanguage("lng_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        //if setpassword was successful, run code that was supposed to run. otherwise, pass
                        String pass = "911";
                        if(nbeLogin){
                            pass = "nbe911";
                        }

                        // On a successful login, clicking v again reruns the action that opened
                        // this dialog, now at the raised level; a null v only logs in.
                        if(auth.setPassword(pass)){
                            if(v != null){
                                v.performClick();
                            }
                        }
                    }
                }).show();
    }

    public void updateItemsAuthentication(){
        String currentAuth = auth.getCurrentAuthLevel();
        Logs.getInstance().createLog("Updating authentication level to " + currentAuth);
        Logs.getInstance().createLog("Number of NBE items " + nbeItems.size());
        Logs.getInstance().createLog("Number of smith items " + smithItems.size());

        // NBE items show only at level "nbe" and are removed from layout otherwise; smith items
        // below are made visible at every level.
        for (View view : nbeItems) {
            if (currentAuth.equals("nbe")) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }

        }

        for (View view : smithItems) {
            view.setVisibility(View.VISIBLE);

        }

    }



    /**
     * Recurses depth-first so every descendant of a ViewGroup gets the same enabled state, not
     * just the container.
     */
    public void enableDisableView(View view, boolean enabled) {
        view.setEnabled(enabled);
        if ( view instanceof ViewGroup ) {
            ViewGroup group = (ViewGroup)view;

            for ( int idx = 0 ; idx < group.getChildCount() ; idx++ ) {
                enableDisableView(group.getChildAt(idx), enabled);
            }
        }
    }

    @Override
    protected abstract View getInflatedView();
}
