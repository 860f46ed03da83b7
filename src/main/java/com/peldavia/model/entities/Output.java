/*
 * Describes one output: its number as text and as an int, a parameter label, a language reference
 * and an activated flag. The constructor does not set integerNumber, so it stays 0 until
 * setIntegerNumber is called, and ManuelOutputLooper uses it as a 1-based position.
 */
package com.peldavia.model.entities;

public class Output {
    int integerNumber;
    public String languageRef;
    public String outputNumber;
    public String parameter;
    public Boolean activated;

    public String getLanguageRef() {
        return languageRef;
    }

    public void setLanguageRef(String languageRef) {
        this.languageRef = languageRef;
    }

    public int getIntegerNumber() {
        return integerNumber;
    }

    public Output(String number, String parameter, Boolean activated) {
        this.parameter = parameter;
        this.outputNumber = number;
        this.activated = activated;
    }

    public String getOutputNumber() {
        return outputNumber;
    }

    public void setIntegerNumber(int integerNumber) {
        this.integerNumber = integerNumber;
    }

    public void setOutputNumber(String outputNumber) {
        this.outputNumber = outputNumber;
    }

    public String getParameter() {
        // Returns the text before the first '(', so "Pump(2)" gives "Pump". A parameter without
        // '(' comes back whole, and a null parameter throws NullPointerException.
        return parameter.split("\\(")[0];
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public Boolean getActivated() {
        return activated;
    }

    public void setActivated(Boolean activated) {
        this.activated = activated;
    }
}
