/*
 * Wraps one FieldMinMax, kept as a public field and returned by getMinMax.
 */
package com.peldavia.common.events;

import com.peldavia.model.entities.FieldMinMax;

public class SingleMinMaxEvent {

    public FieldMinMax minmax;

    public SingleMinMaxEvent(FieldMinMax minmax) {
        this.minmax = minmax;
    }

    public FieldMinMax getMinMax() {
        return minmax;
    }
}
