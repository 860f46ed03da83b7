/*
 * Outcome of one MinMaxRequest. The success constructor sets minMax and leaves e null; the failure
 * constructor sets e and leaves minMax null. Callers can test getE() != null to tell the two cases
 * apart.
 */
package com.peldavia.model.entities;

public class MinMaxResult {
    private MinMaxRequest request;
    private FieldMinMax minMax;
    private Exception e;

    public MinMaxResult(MinMaxRequest request, FieldMinMax minMax) {
        this.request = request;
        this.minMax = minMax;
        this.e = null;
    }

    public MinMaxResult(MinMaxRequest request, Exception e) {
        this.request = request;
        this.e = e;
        this.minMax = null;
    }

    public MinMaxRequest getRequest() {
        return request;
    }

    public FieldMinMax getMinMax() {
        return minMax;
    }

    public Exception getE() {
        return e;
    }
}
