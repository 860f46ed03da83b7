package com.peldavia.v7pelletburner.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Progress dialog that the back key can close. Callers that must not be interrupted turn this off
 * again with setCancelable(false).
 */
public class CancelableProgressdiag extends ProgressDialog {

    public CancelableProgressdiag(Context context) {
        super(context);
        setCancelable(true);
    }
}
