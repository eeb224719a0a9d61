package com.usdk.apiservice.aidl.emv;

/**
 * Stand-in for the USDK TransData: the flow the EMV kernel ran and the cryptogram type the card gave
 * (0 AAC, 1 TC, 2 ARQC).
 */
public class TransData {
    private final int flowType;
    private final int acType;

    public TransData(int flowType, int acType) {
        this.flowType = flowType;
        this.acType = acType;
    }

    public int getFlowType() {
        return flowType;
    }

    public int getACType() {
        return acType;
    }
}
