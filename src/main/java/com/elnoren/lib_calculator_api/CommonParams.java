package com.elnoren.lib_calculator_api;

/**
 * What a calculator opens with: the value already in the input box and the box's label.
 */
public class CommonParams {

    private String value;
    private String inputBoxLabel;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getInputBoxLabel() {
        return inputBoxLabel;
    }

    public void setInputBoxLabel(String inputBoxLabel) {
        this.inputBoxLabel = inputBoxLabel;
    }
}
