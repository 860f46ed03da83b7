/*
 * Carries a Bundle, readable through the public field or getBundle, with no further logic.
 */
package com.peldavia.common.events;

import android.os.Bundle;

public class BackupsListUpdatedEvent {

    public Bundle bundle;

    public BackupsListUpdatedEvent(Bundle bundle) {
        this.bundle = bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
