package com.usdk.apiservice.aidl;

import com.usdk.apiservice.aidl.device.UDeviceManager;
import com.usdk.apiservice.aidl.emv.UEMV;
import com.usdk.apiservice.aidl.icreader.UICCpuReader;
import com.usdk.apiservice.aidl.icreader.UPSamReader;
import com.usdk.apiservice.aidl.pinpad.KAPId;
import com.usdk.apiservice.aidl.pinpad.UPinpad;
import com.usdk.apiservice.aidl.rfreader.URFReader;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the USDK device service of the Ingenico/Landi terminals, and the terminal behind it: its device
 * manager, a pinpad per key system, the contact, contactless and SAM (slots 0 to 7) readers, the EMV kernel and the
 * keypad. On a terminal an app binds the service; this terminal lives in the process and get() reaches it.
 * Whoever plays the cardholder inserts or taps cards on the readers, types on the keypad (type) and injects keys
 * into the pinpads (UPinpad.injectKey).
 */
public class UDeviceService {
    private static final UDeviceService TERMINAL = new UDeviceService();

    private final UDeviceManager deviceManager = new UDeviceManager();
    private final Map<Integer, UPinpad> pinpads = new HashMap<>();
    private final UICCpuReader icReader = new UICCpuReader();
    private final URFReader rfReader = new URFReader();
    private final UPSamReader[] samReaders = new UPSamReader[8];
    private final UEMV emv = new UEMV(this);
    private String typed;

    public static UDeviceService get() {
        return TERMINAL;
    }

    public String getVersion() {
        return "4.6.60";
    }

    public UDeviceManager getDeviceManager() {
        return deviceManager;
    }

    public synchronized UPinpad getPinpad(KAPId kapId, int keySystem) {
        return pinpads.computeIfAbsent(keySystem, k -> new UPinpad(this));
    }

    public UICCpuReader getICReader() {
        return icReader;
    }

    public URFReader getRFReader() {
        return rfReader;
    }

    public synchronized UPSamReader getPSAMReader(int slot) {
        if (samReaders[slot] == null) {
            samReaders[slot] = new UPSamReader();
        }
        return samReaders[slot];
    }

    public UEMV getEMV() {
        return emv;
    }

    /**
     * The cardholder types these digits at the next PIN entry.
     */
    public synchronized void type(String digits) {
        typed = digits;
    }

    public synchronized String takeTyped() {
        String digits = typed;
        typed = null;
        return digits;
    }
}
