/*
 * Carries a Bundle for an error outcome, readable as a public field or through getBundle.
 */
package com.peldavia.common.events;

import android.os.Bundle;

public class BackupsListUpdatedErrorEvent {

    public Bundle bundle;

    public BackupsListUpdatedErrorEvent(Bundle bundle) {
        this.bundle = bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
