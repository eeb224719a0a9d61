package com.usdk.apiservice.aidl.emv;

/**
 * Stand-in for the USDK RecoverCert: a revoked issuer certificate (RID, CA key index, serial number).
 */
public class RecoverCert {
    private byte index;
    private byte[] rid;
    private byte[] sn;

    public byte getIndex() {
        return index;
    }

    public void setIndex(byte index) {
        this.index = index;
    }

    public byte[] getRID() {
        return rid;
    }

    public void setRID(byte[] rid) {
        this.rid = rid;
    }

    public byte[] getSN() {
        return sn;
    }

    public void setSN(byte[] sn) {
        this.sn = sn;
    }
}
