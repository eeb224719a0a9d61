package com.usdk.apiservice.aidl.device;

import android.os.RemoteException;

import com.usdk.apiservice.aidl.pinpad.KAPId;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the USDK device manager: the stand-in terminal has one key area (KAP), region 0, number 0.
 */
public class UDeviceManager {
    public List<KAPId> getAppKapIdList() throws RemoteException {
        return Collections.singletonList(new KAPId(0, 0));
    }
}
