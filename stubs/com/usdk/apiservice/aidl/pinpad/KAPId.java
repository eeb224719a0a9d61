package com.usdk.apiservice.aidl.pinpad;

/**
 * Stand-in for the USDK KAPId: names a key area of the terminal's pinpad.
 */
public class KAPId {
    private final int regionId;
    private final int kapNum;

    public KAPId(int regionId, int kapNum) {
        this.regionId = regionId;
        this.kapNum = kapNum;
    }

    public int getRegionId() {
        return regionId;
    }

    public int getKapNum() {
        return kapNum;
    }
}
