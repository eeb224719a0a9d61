package com.alnolix.lar.bc.apos;

import com.alnolix.lar.apos.sal.KeyMapper;
import com.alnolix.lar.bc.Pinpad;
import com.alnolix.lar.bc.common.log.PinpadLoggerProxy;
import com.alnolix.lar.bc.common.protection.PinpadProtectorProxy;
import com.usdk.apiservice.aidl.UDeviceService;

import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.slf4j.LoggerFactory;

/**
 * Example (README, "Examples"): PinpadProviderAPOS behind the logging and protecting proxies, on the USDK
 * terminal stand-in: open, a table load, an online PIN typed on the terminal's keypad, close; prints each result.
 */
@RunWith(RobolectricTestRunner.class)
public class ExamplePinpad {
    /** The terminal's master key, in slot 2, and a working key sent by the host, encrypted under it (3DES). */
    private static final String MK = "0123456789ABCDEFFEDCBA9876543210";
    private static final String WK_SOB_MK = "4230EF1CB268495597F4494DD23D8A72";

    @Test
    public void pinpad() {
        ((Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME)).setLevel(Level.WARN);
        UDeviceService terminal = UDeviceService.get();
        terminal.getPinpad(null, KeyMapper.KEY_SYSTEM_MKSK).injectKey(2, HexFormat.of().parseHex(MK), null);

        Map<String, Object> properties = new HashMap<>();
        properties.put("context", RuntimeEnvironment.getApplication());
        Pinpad pinpad = PinpadLoggerProxy.wrap(PinpadProtectorProxy.wrap(new PinpadProviderAPOS(properties, null)));
        System.out.println("open: " + pinpad.open());

        String aid = "01" + "01" + "07A0000000041010" + "0".repeat(294); // acquirer 01, index 01, the AID, the rest zero
        System.out.println("tableLoadInit: " + pinpad.tableLoadInit("01" + "2024010101"));
        System.out.println("tableLoadRec: " + pinpad.tableLoadRec("01" + "315" + "1" + aid));
        System.out.println("tableLoadEnd: " + pinpad.tableLoadEnd());

        terminal.type("1234");
        String pin = "1" + "02" + WK_SOB_MK + "16" + String.format("%-19s", "4006550011223344") + "1" + "04" + "12"
                + String.format("%-32s", "SENHA");
        System.out.println("getPIN: " + pinpad.getPIN(pin, out -> System.out.println("getPIN result: " + out)));

        System.out.println("close: " + pinpad.close());
    }
}
