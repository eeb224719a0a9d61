package com.alnolix.lar.apos.sal;

import com.alnolix.lar.apos.DeviceHelper;
import com.usdk.apiservice.aidl.pinpad.KAPId;
import com.usdk.apiservice.aidl.pinpad.UPinpad;

import java.util.Map;

/**
 * Maps an ABECS key (index 00 to 99, engine 0 PIN, 1 data or 2 secure mode, method 1 MK/SK 3DES or 3 DUKPT 3DES)
 * onto the terminal: the pinpad of the method's key system in the key area named by the properties "region" and
 * "kap", and the key slot engine * 100 + index. Working keys loaded under a master key go to slot 300 + engine.
 */
public class KeyMapper {
    public static final int KEY_SYSTEM_MKSK = 0;
    public static final int KEY_SYSTEM_DUKPT = 1;

    static final int WORKING_KEYS = 300;

    private final Map<String, Object> properties;

    public KeyMapper(Map<String, Object> properties) {
        this.properties = properties;
    }

    /**
     * @return null for a method with no key system here
     */
    public UPinpad pinpad(int key, int engine, int om) {
        int keySystem;
        switch (om) {
        case 1:
            keySystem = KEY_SYSTEM_MKSK;
            break;
        case 3:
            keySystem = KEY_SYSTEM_DUKPT;
            break;
        default:
            return null;
        }
        KAPId kap = new KAPId((Integer) properties.getOrDefault("region", 0), (Integer) properties.getOrDefault("kap", 0));
        return DeviceHelper.me().getPinpad(kap, keySystem);
    }

    /**
     * @return the key slot, -1 for an index or engine out of range
     */
    public int key(int key, int engine, int om) {
        if (key < 0 || key > 99 || engine < 0 || engine > 2) {
            return -1;
        }
        return engine * 100 + key;
    }

    public int workingKey(int engine) {
        return WORKING_KEYS + engine;
    }
}
