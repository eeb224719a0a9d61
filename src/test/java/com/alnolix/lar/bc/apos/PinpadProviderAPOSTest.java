/*
 * Exercises PinpadProviderAPOS end to end against the terminal emulation that UDeviceService.get()
 * returns: keys are injected into its pinpad, keystrokes are typed, cards are inserted, and the
 * provider's string-coded commands are checked by recomputing the cryptograms with the JCE. Each
 * test gets a freshly opened provider over a new DAO singleton. Callback answers collect in the
 * shared results list in call order. Rows written through the DAO reach the EMV kernel only when
 * the provider is opened again or a table load ends.
 */
package com.alnolix.lar.bc.apos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.alnolix.lar.apos.sal.KeyMapper;
import com.alnolix.lar.bc.Pinpad;
import com.alnolix.lar.bc.PinpadOutput;
import com.alnolix.lar.bc.apos.emv.UEMVWrapper;
import com.alnolix.lar.bc.common.database.BCDatabaseDAO;
import com.alnolix.lar.bc.common.log.PinpadLoggerProxy;
import com.alnolix.lar.bc.common.protection.PinpadProtectorProxy;
import com.usdk.apiservice.aidl.UDeviceService;
import com.usdk.apiservice.aidl.emv.UEMV;
import com.usdk.apiservice.aidl.pinpad.UPinpad;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.slf4j.LoggerFactory;

@RunWith(RobolectricTestRunner.class)
public class PinpadProviderAPOSTest {
    /**
     * Upper-case hex, so formatted values compare directly with the provider's output strings.
     */
    private static final HexFormat HEX = HexFormat.of().withUpperCase();
    /**
     * Double-length (16-byte) master key injected into the pinpad; working keys are sent
     * enciphered under it.
     */
    private static final byte[] MK = HEX.parseHex("0123456789ABCDEFFEDCBA9876543210");
    /**
     * Clear working key: commands carry it only as wkUnderMk(), and the clear form is used to
     * check results.
     */
    private static final byte[] WK = HEX.parseHex("89ABCDEF0123456776543210FEDCBA98");
    /**
     * One 8-byte block as 16 hex digits, so encryption without padding fits it exactly.
     */
    private static final String DATA = "0123456789ABCDEF";
    /**
     * Twenty-digit KSN that follows a master/session-key result.
     */
    private static final String ZERO_KSN = "00000000000000000000";

    /**
     * The same emulated terminal the provider drives; here it injects keys, types PINs and inserts
     * cards.
     */
    private final UDeviceService terminal = UDeviceService.get();
    /**
     * Collects every PinpadOutput handed to a callback, so results.get(n) is the nth answer
     * received.
     */
    private final List<PinpadOutput> results = new ArrayList<>();
    private PinpadProviderAPOS pinpad;

    @Before
    public void setUp() throws Exception {
        // mInstance holds the DAO singleton; clearing it makes getInstance build a new one over
        // this test's application rather than reuse one opened for an earlier test.
        Field instance = BCDatabaseDAO.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Map<String, Object> properties = new HashMap<>();
        properties.put("context", RuntimeEnvironment.getApplication());
        pinpad = new PinpadProviderAPOS(properties, null);
        // open() must return 0 before any command; later tests call it again to reload stored
        // tables into the kernel.
        assertEquals(0, pinpad.open());
    }

    /**
     * The terminal's pinpad for one key system, used to place keys in numbered slots.
     */
    private UPinpad keys(int keySystem) {
        return terminal.getPinpad(null, keySystem);
    }

    /**
     * Two-key triple DES: the 16-byte key becomes 24 bytes as K1|K2|K1 by appending its first 8
     * bytes (32 hex digits plus the first 16 again gives 48). ECB with no padding, so the data
     * must be a multiple of 8 bytes.
     */
    private static byte[] des(byte[] key, byte[] data, int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(HEX.parseHex(HEX.formatHex(key) + HEX.formatHex(key, 0, 8)), "DESede"));
        return cipher.doFinal(data);
    }

    /**
     * Hex of WK enciphered under MK, the form in which commands carry the working key.
     */
    private static String wkUnderMk() throws Exception {
        return HEX.formatHex(des(MK, WK, Cipher.ENCRYPT_MODE));
    }

    @Test
    public void getPinOnlineGivesIsoBlockUnderLoadedWorkingKey() throws Exception {
        // The master key goes into slot 2, which the key index 02 in the command selects.
        keys(KeyMapper.KEY_SYSTEM_MKSK).injectKey(2, MK, null);
        terminal.type("1234");
        // Fields in order: the leading 1, key index 02, the enciphered working key, PAN length 16,
        // the PAN padded to 19, then 1, 04, 12 and a message padded with spaces to 32 characters.
        String gpn = "1" + "02" + wkUnderMk() + "16" + String.format("%-19s", "4006550011223344") + "1" + "04" + "12" + String.format("%-32s", "SENHA");

        // The return value and the PinpadOutput passed to the callback each carry a result code of
        // their own.
        assertEquals(0, pinpad.getPIN(gpn, results::add));

        PinpadOutput out = results.get(0);
        assertEquals(0, out.getResultCode());
        // The output is the 16-hex-digit PIN block followed by the KSN, which is all zeros here.
        assertEquals(ZERO_KSN, out.getOutput().substring(16));
        // Undo an ISO 9564 format 0 block: decrypt under the clear working key, then XOR with 0000
        // followed by the 12 PAN digits left of the check digit, which is 655001122334 for
        // 4006550011223344.
        byte[] block = des(WK, HEX.parseHex(out.getOutput().substring(0, 16)), Cipher.DECRYPT_MODE);
        byte[] pan = HEX.parseHex("0000655001122334");
        for (int i = 0; i < 8; i++) {
            block[i] ^= pan[i];
        }
        // Format 0 plaintext: 0, PIN length 4, the digits 1234, then F fill.
        assertEquals("041234FFFFFFFFFF", HEX.formatHex(block));
    }

    @Test
    public void goOnChipChecksOfflinePinWithTheCard() throws Exception {
        // Slot 0 holds the master key for key index 00, which comes at the end of the goOnChip
        // command.
        keys(KeyMapper.KEY_SYSTEM_MKSK).injectKey(0, MK, null);
        // One AID row with CTLSMODE 0, staged and then copied into the stored tables.
        ContentValues aid = new ContentValues();
        aid.put("ACQ", "01");
        aid.put("AID", "A0000000041010");
        aid.put("CTLSMODE", "0");
        BCDatabaseDAO dao = BCDatabaseDAO.getInstance(RuntimeEnvironment.getApplication());
        dao.writeTable("AIDTMP", Collections.singletonList(aid));
        dao.writeTables();
        // Reopening is what loads the newly stored AID row into the kernel.
        pinpad.open();
        // Each APDU the kernel sends is answered by answer(), keyed on its hex.
        terminal.getICReader().insert(HEX.parseHex("3B021450"), apdu -> HEX.parseHex(answer(HEX.formatHex(apdu))));
        // The first 12 digits are the amount that comes back in tag 9F02; the command ends with
        // key index 00 and the enciphered working key.
        String goc = "000000001000" + "000000000000" + "0" + "1" + "1" + "00" + wkUnderMk();
        // Expected TLVs are 9F27 (1 byte), 9F34 (3 bytes) and 9F02 (6 bytes): 38 hex digits, or 19
        // bytes, hence the length 019 in the output.
        String tags = "9F2701809F34030100029F0206000000001000";

        // 1234 passes the card's VERIFY; the second run types 9999, which the card rejects.
        terminal.type("1234");
        assertEquals(0, pinpad.goOnChip(goc, "9F279F34", "9F02", results::add));
        terminal.type("9999");
        pinpad.goOnChip(goc, "9F279F34", "9F02", results::add);

        // An offline PIN yields no online PIN block, so the PIN block and KSN positions are
        // zero-filled.
        String pinAndKsn = "0000000000000000" + ZERO_KSN;
        assertEquals("2" + "1" + "0" + "0" + pinAndKsn + "019" + tags, results.get(0).getOutput());
        // With the rejected PIN, the third digit becomes 1 and the last byte of the CVM result
        // 9F34 drops from 02 to 01.
        assertEquals("2" + "1" + "1" + "0" + pinAndKsn + "019" + tags.replace("010002", "010001"), results.get(1).getOutput());
    }

    /**
     * A contact card: the application A0000000041010 with PAN and a CVM list asking offline plain PIN, PIN 1234,
     * an ARQC to GENERATE AC.
     */
    private static String answer(String apdu) {
        // The answer to SELECT of this AID carries the PAN in 5A and the CVM list in 8E, and that
        // list leads the kernel to send a VERIFY.
        if (apdu.startsWith("00A4040007A0000000041010")) {
            return "5A084006550011223344" + "8E0A00000000000000000100" + "9000";
        }
        // Plaintext VERIFY: only the block with control 2, length 4, the digits 1234 and F fill is
        // accepted; any other PIN gets 63C2.
        if (apdu.startsWith("00200080")) {
            return apdu.endsWith("241234FFFFFFFFFF") ? "9000" : "63C2";
        }
        // GENERATE AC returns a CID of 80, which is read back later in tag 9F27.
        if (apdu.startsWith("80AE")) {
            return "9F270180" + "9F26081122334455667788" + "9000";
        }
        // Any other SELECT gets 6A82 and any other command 6D00, so the flow depends only on the
        // three answers above.
        return apdu.startsWith("00A4") ? "6A82" : "6D00";
    }

    @Test
    public void encryptBufferLoadsWorkingKeyUnderMasterKey() throws Exception {
        // encryptBuffer's key index 03 looks in slot 103; index 04 finds slot 104 empty.
        keys(KeyMapper.KEY_SYSTEM_MKSK).injectKey(103, MK, null);

        // The leading 1, index 03, the working key under MK, then one block of data.
        PinpadOutput out = pinpad.encryptBuffer("1" + "03" + wkUnderMk() + DATA);

        assertEquals(0, out.getResultCode());
        // The block is enciphered under the clear working key and followed by the zero KSN.
        assertEquals(HEX.formatHex(des(WK, HEX.parseHex(DATA), Cipher.ENCRYPT_MODE)) + ZERO_KSN, out.getOutput());
        // An empty key index and an unaccepted leading digit both come back as result code 42
        // rather than an exception.
        assertEquals(42, pinpad.encryptBuffer("1" + "04" + wkUnderMk() + DATA).getResultCode());
        assertEquals(42, pinpad.encryptBuffer("0" + "03" + wkUnderMk() + DATA).getResultCode());
    }

    @Test
    public void encryptBufferWithDukptAdvancesKsn() throws Exception {
        // DUKPT key in slot 105 with an initial KSN ending in 00000.
        keys(KeyMapper.KEY_SYSTEM_DUKPT).injectKey(105, MK, HEX.parseHex("FFFF9876543210E00000"));

        // Leading 3 with key index 05; the 32-digit working-key field is filled with zeros.
        PinpadOutput out = pinpad.encryptBuffer("3" + "05" + "0".repeat(32) + DATA);

        // The expected cipher uses the injected key directly, and the KSN comes back with its last
        // digit advanced by one, from E00000 to E00001.
        assertEquals(HEX.formatHex(des(MK, HEX.parseHex(DATA), Cipher.ENCRYPT_MODE)) + "FFFF9876543210E00001", out.getOutput());
    }

    @Test
    public void secureModeWithRsaEncryptsUnderTheSentWorkingKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair rsa = generator.generateKeyPair();
        // BigInteger.toByteArray may add a leading sign byte, so the last 128 bytes are taken as
        // the 1024-bit modulus.
        byte[] modulus = ((RSAPublicKey) rsa.getPublic()).getModulus().toByteArray();
        String modulusHex = HEX.formatHex(modulus, modulus.length - 128, modulus.length);

        // Leading 2, modulus length 128, the modulus in hex, exponent length 3 and the exponent
        // 010001.
        PinpadOutput dwk = pinpad.defineWKPAN("2" + "128" + modulusHex + "3" + "010001");

        // The answer starts with the 128-byte length, followed by the RSA cryptogram in hex.
        assertEquals("128", dwk.getOutput().substring(0, 3));
        // Raw RSA with no padding, so the decrypted block is exactly the 128 bytes the pinpad
        // built.
        Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
        byte[] block = cipher.doFinal(HEX.parseHex(dwk.getOutput().substring(3)));
        // The first 43 bytes are text: T1 at the start and 32 hex digits of the session key from
        // offset 11; the last byte is X.
        String text = new String(block, 0, 43, "ISO-8859-1");
        assertTrue(text.startsWith("T1"));
        assertEquals('X', block[127]);
        byte[] sessionKey = HEX.parseHex(text.substring(11));

        // Secure mode stays on, so the next encryptBuffer result is enciphered first under the
        // session key and then under the working key.
        keys(KeyMapper.KEY_SYSTEM_MKSK).injectKey(103, MK, null);
        PinpadOutput out = pinpad.encryptBuffer("1" + "03" + wkUnderMk() + DATA);
        byte[] expected = des(WK, des(sessionKey, HEX.parseHex(DATA), Cipher.ENCRYPT_MODE), Cipher.ENCRYPT_MODE);
        assertEquals(HEX.formatHex(expected) + ZERO_KSN, out.getOutput());
    }

    @Test
    public void chipDirectPowersAndTalksToTheCard() {
        // The card answers every APDU with the same four bytes.
        UnaryOperator<byte[]> card = apdu -> HEX.parseHex("6F009000");
        terminal.getICReader().insert(HEX.parseHex("3B021450"), card);

        // Command 01 with length 000 powers the card. Command 02 sends the 5-byte APDU that
        // follows its length 005. A non-numeric length returns 11.
        assertEquals(0, pinpad.chipDirect("01000", results::add));
        assertEquals(0, pinpad.chipDirect("02005" + "00A4040000", results::add));
        assertEquals(11, pinpad.chipDirect("0x005", results::add));

        // Each output is a three-digit byte count and then hex: 004 and the 4-byte ATR, then 004
        // and 6F009000.
        assertEquals("0043B021450", results.get(0).getOutput());
        assertEquals("0046F009000", results.get(1).getOutput());
        assertEquals(18, pinpad.getInfo("00").getResultCode());
    }

    @Test
    public void tableLoadFeedsTheKernel() throws Exception {
        // AID record of 314 characters: 4, plus 16 for the length and AID, plus 18, plus 276
        // zeros.
        StringBuilder aid = new StringBuilder("0101" + "07A0000000041010" + "0".repeat(18) + "0".repeat(314 - 38));
        // The 1 at offset 162 is set so that this AID appears in kernel list 3 as well as list 0.
        aid.setCharAt(162, '1');
        // CAPK for RID A000000004 with index F1, exponent 010001 after its length 3, and modulus
        // 112233 after its length 003, padded with zeros.
        String capk = "0101" + "A000000004" + "F1" + "3010001" + "003112233" + "0".repeat(490) + "1" + "0".repeat(40);
        String cert = "0101" + "A000000004" + "F1" + "123456";

        // Acquirer 01, then the table version that getTimeStamp returns later.
        assertEquals(0, pinpad.tableLoadInit("01" + "2024010101"));
        // Record count 03; each record has a three-digit length that includes its one-digit type:
        // 315 for the 314-character AID, capk.length() + 1 for the CAPK, and 023 for the
        // 22-character certificate.
        assertEquals(0, pinpad.tableLoadRec("03" + "315" + "1" + aid + String.format("%03d", capk.length() + 1) + "2" + capk + "023" + "3" + cert));
        // Ending the load pushes the stored tables into the kernel checked below.
        assertEquals(0, pinpad.tableLoadEnd());

        assertEquals("2024010101", pinpad.getTimeStamp("01").getOutput());
        UEMV kernel = terminal.getEMV();
        assertTrue(kernel.getAIDList(0).contains("A0000000041010"));
        assertTrue(kernel.getAIDList(3).contains("A0000000041010"));
        assertTrue(kernel.getCAPubKeyList().stream().anyMatch(k -> k.getIndex() == (byte) 0xF1 && HEX.formatHex(k.getMod()).equals("112233")));
        assertTrue(kernel.getRecCertList().stream().anyMatch(c -> HEX.formatHex(c.getSN()).equals("123456")));

        // A second load with two records replaces the first rather than adding to it: the old AID,
        // key and certificate are all gone afterwards.
        assertEquals(0, pinpad.tableLoadInit("01" + "2024020101"));
        assertEquals(0, pinpad.tableLoadRec("02" + "315" + "1" + aid.toString().replace("A0000000041010", "A0000000651010")
                + String.format("%03d", capk.length() + 1) + "2" + capk.replace("A000000004", "A000000065")));
        assertEquals(0, pinpad.tableLoadEnd());
        // Besides the loaded AID, list 0 holds a trailing entry of 32 F characters.
        assertEquals(Arrays.asList("A0000000651010", "F".repeat(32)), kernel.getAIDList(0));
        assertEquals(Collections.singletonList("A0000000651010"), kernel.getAIDList(3));
        assertEquals(1, kernel.getCAPubKeyList().size());
        assertEquals("A000000065", HEX.formatHex(kernel.getCAPubKeyList().get(0).getRid()));
        assertTrue(kernel.getRecCertList().isEmpty());

        // A row with no CTLSMODE enters list 0 but stays out of list 3.
        ContentValues noMode = new ContentValues();
        noMode.put("ACQ", "02");
        noMode.put("AID", "A0000000031010");
        BCDatabaseDAO dao = BCDatabaseDAO.getInstance(RuntimeEnvironment.getApplication());
        // Emptying the staging tables first keeps earlier staged rows out of this copy.
        dao.clearTemporary();
        dao.writeTable("AIDTMP", Collections.singletonList(noMode));
        dao.writeTables();
        // Reopening reloads the kernel from the stored tables.
        pinpad.open();
        assertTrue(kernel.getAIDList(0).contains("A0000000031010"));
        assertFalse(kernel.getAIDList(3).contains("A0000000031010"));

        // processTags builds TLV only for tags that were fed: 9F7C was never fed and is left out,
        // and an empty list gives an empty string.
        UEMVWrapper wrapper = new UEMVWrapper();
        wrapper.feedTag("9F02", "000000001234");
        assertEquals("9F0206000000001234", wrapper.processTags(Arrays.asList("9F02", "9F7C")));
        assertEquals("", wrapper.processTags(Collections.emptyList()));
    }

    @Test
    public void proxiesTraceCallsMaskThePanAndContainAFailingHandler() {
        List<ILoggingEvent> events = new ArrayList<>();
        // Both loggers share one event list, so calls and handler failures are read in the order
        // they happened.
        for (String name : new String[]{"Pinpad", "PinpadOutputHandler"}) {
            ch.qos.logback.classic.Logger logger = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(name);
            logger.setLevel(Level.TRACE);
            ListAppender<ILoggingEvent> appender = new ListAppender<>();
            appender.list = events;
            appender.start();
            logger.addAppender(appender);
        }
        // The logging proxy sits outside the protector proxy, so it logs the calls and returns as
        // the caller sees them.
        Pinpad wrapped = PinpadLoggerProxy.wrap(PinpadProtectorProxy.wrap(pinpad));
        terminal.getICReader().insert(HEX.parseHex("3B021450"), apdu -> HEX.parseHex("9000"));

        // A handler that throws leaves chipDirect's return at 0; the failure shows only in the
        // log.
        assertEquals(0, wrapped.chipDirect("01000", out -> {
            throw new IllegalStateException("handler failed");
        }));
        // Key index 77 holds no key, which gives 42; the PAN is part of the input that gets
        // logged.
        assertEquals(42, wrapped.getPIN("1" + "77" + "0".repeat(32) + "16" + String.format("%-19s", "4006550011223344") + "10412", results::add));

        StringBuilder log = new StringBuilder();
        events.forEach(e -> log.append(e.getFormattedMessage()).append('\n'));
        assertTrue(log.toString(), log.indexOf("handler.onPinpadResult thrown") >= 0);
        // The logged PAN keeps its first six and last four digits and replaces the middle six with
        // F.
        assertTrue(log.indexOf("pp.getPIN(input = [1770") >= 0 && log.indexOf("400655FFFFFF3344") >= 0);
        assertFalse(log.toString().contains("4006550011223344"));
        assertTrue(log.indexOf("pp.getPIN = 42") >= 0);
    }
}
