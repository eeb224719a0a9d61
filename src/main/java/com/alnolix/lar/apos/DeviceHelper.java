/*
 * Keeps one shared handle on the terminal's USDK device service, taken once when the class loads.
 * Each getter forwards straight to that service, so callers reach every device through me() and
 * never hold the service themselves.
 */
package com.alnolix.lar.apos;

import com.usdk.apiservice.aidl.UDeviceService;
import com.usdk.apiservice.aidl.device.UDeviceManager;
import com.usdk.apiservice.aidl.emv.UEMV;
import com.usdk.apiservice.aidl.icreader.UICCpuReader;
import com.usdk.apiservice.aidl.icreader.UPSamReader;
import com.usdk.apiservice.aidl.pinpad.KAPId;
import com.usdk.apiservice.aidl.pinpad.UPinpad;
import com.usdk.apiservice.aidl.rfreader.URFReader;

/**
 * One access point to the devices of the terminal's USDK device service.
 */
public final class DeviceHelper {

    /**
     * Built during class initialization, so UDeviceService.get() runs only once and every caller
     * of me() shares the same service reference.
     */
    private static final DeviceHelper INSTANCE = new DeviceHelper(UDeviceService.get());

    private final UDeviceService service;

    private DeviceHelper(UDeviceService service) {
        this.service = service;
    }

    public static DeviceHelper me() {
        return INSTANCE;
    }

    public UDeviceManager getDeviceManager() {
        return service.getDeviceManager();
    }

    public UPinpad getPinpad(KAPId kapId, int keySystem) {
        return service.getPinpad(kapId, keySystem);
    }

    public UICCpuReader getICReader() {
        return service.getICReader();
    }

    public URFReader getRFReader() {
        return service.getRFReader();
    }

    /**
     * @param slot SAM slot, 0 to 7
     */
    public UPSamReader getPSamReader(int slot) {
        // The slot number goes to the service unchanged, with no range check here.
        return service.getPSAMReader(slot);
    }

    public UEMV getEMV() {
        return service.getEMV();
    }

    /**
     * Version of the device service, e.g. "4.6.60".
     */
    public String build() {
        // Forwards the service's own version string as is.
        return service.getVersion();
    }
}
