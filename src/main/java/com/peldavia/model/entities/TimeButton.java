package com.peldavia.model.entities;

import android.widget.Button;

/**
 * One slot of the weekly timer grid: its button, its status and its day.
 */
public class TimeButton {
    private Button button;
    private int status;
    private String day;

    public TimeButton(Button button, int status) {
        this.button = button;
        this.status = status;
    }

    public Button getButton() {
        return button;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDay(String day) {
        this.day = day;
    }
}
