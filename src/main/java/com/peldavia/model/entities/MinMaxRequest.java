/*
 * Immutable request naming the one field whose minimum and maximum are wanted.
 */
package com.peldavia.model.entities;

public class MinMaxRequest {
    private String field;

    public MinMaxRequest(String field) {
        this.field = field;
    }

    public String getField() {
        return field;
    }
}
