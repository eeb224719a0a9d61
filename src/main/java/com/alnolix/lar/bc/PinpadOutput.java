package com.alnolix.lar.bc;

/**
 * The result of a pinpad command: its ABECS return code and its output fields.
 */
public class PinpadOutput {
    private final int resultCode;
    private final String output;

    public PinpadOutput(int resultCode, String output) {
        this.resultCode = resultCode;
        this.output = output;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getOutput() {
        return output;
    }

    @Override
    public String toString() {
        return "PinpadOutput{resultCode=" + resultCode + ", output=" + output + "}";
    }
}
