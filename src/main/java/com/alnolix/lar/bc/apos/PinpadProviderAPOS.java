/*
 * Carries out ABECS pinpad commands on the terminal's USDK services. Each command's text is parsed
 * into fixed, sized or dynamic fields and passed to APOSPinpadController, ChipCommander,
 * BCDatabaseDAO or UEMVWrapper, and the results are written back as ABECS fields with a return
 * code. GPN, GOC and CHP deliver their output through a PinpadOutputHandler, from PIN-entry
 * listeners, the kernel's ChipFlow events or, for CHP, before returning. The table load is a TLI,
 * TLR..., TLE sequence that shares loadAcquirer and loadTimeStamp; TLE, like open, then rebuilds
 * the kernel's lists in feedKernel. Commands not implemented here answer PP_NOFUNC.
 */
package com.alnolix.lar.bc.apos;

import android.content.ContentValues;
import android.content.Context;
import android.os.RemoteException;

import com.alnolix.lar.apos.sal.KeyMapper;
import com.alnolix.lar.bc.Pinpad;
import com.alnolix.lar.bc.PinpadCallbacks;
import com.alnolix.lar.bc.PinpadOutput;
import com.alnolix.lar.bc.PinpadOutputHandler;
import com.alnolix.lar.bc.apos.chip.ChipCommander;
import com.alnolix.lar.bc.apos.emv.UEMVWrapper;
import com.alnolix.lar.bc.common.database.BCDatabaseContract;
import com.alnolix.lar.bc.common.database.BCDatabaseDAO;
import com.alnolix.lar.bc.common.log.PinpadCallbacksLoggerProxy;
import com.alnolix.lar.bc.common.protection.PinpadCallbacksProtectorProxy;
import com.alnolix.lar.larlib.BytesUtil;
import com.alnolix.lar.larlib.format.DynamicField;
import com.alnolix.lar.larlib.format.FixedField;
import com.alnolix.lar.larlib.format.Format;
import com.alnolix.lar.larlib.format.FormatDirection;
import com.alnolix.lar.larlib.format.FormatField;
import com.alnolix.lar.larlib.format.SizedField;
import com.alnolix.lar.larlib.format.body.DataString;
import com.alnolix.lar.larlib.format.body.bc.DataAlphaNumeric;
import com.alnolix.lar.larlib.format.body.bc.DataHex;
import com.alnolix.lar.larlib.format.body.bc.DataNumber;
import com.usdk.apiservice.aidl.emv.CAPublicKey;
import com.usdk.apiservice.aidl.emv.EMVEventHandler;
import com.usdk.apiservice.aidl.emv.OfflinePinVerifyResult;
import com.usdk.apiservice.aidl.emv.TransData;
import com.usdk.apiservice.aidl.emv.UEMV;
import com.usdk.apiservice.aidl.pinpad.OnPinEntryListener;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Pinpad of the Ingenico/Landi terminals, over their USDK device service. PIN, keys and encryption go through
 * APOSPinpadController, direct chip commands through ChipCommander, the table load through BCDatabaseDAO and the
 * chip flow through UEMVWrapper; a command that none of them does answers PP_NOFUNC.
 * Properties: "context" (the Context of the tables' database) and "bypass-allowed" (PIN entry may be skipped).
 * Inputs and outputs are ABECS fields, read and written with larlib.format.
 */
public class PinpadProviderAPOS extends Pinpad {
    private static final Logger LOG = LoggerFactory.getLogger(PinpadProviderAPOS.class);

    /**
     * ABECS return codes used here. Status values from controller.init and PIN-listener errors are
     * passed through unchanged, so callers can also receive codes not listed.
     */
    static final int PP_OK = 0;
    static final int PP_INVCALL = 10;
    static final int PP_INVPARM = 11;
    static final int PP_CANCEL = 13;
    static final int PP_EXECERR = 16;
    static final int PP_NOFUNC = 18;
    static final int PP_NOAPPLIC = 22;
    static final int PP_NOCARD = 43;
    static final int PP_ERRCARD = 61;

    private final PinpadCallbacks callbacks;
    private final APOSPinpadController controller;
    private final BCDatabaseDAO dao;
    private final UEMVWrapper emv = new UEMVWrapper();
    /**
     * Set by open and cleared by close. Only check reads it, and no command here tests it.
     */
    private boolean opened;
    /**
     * Non-null from a valid TLI until TLE. While it is null, TLR and TLE answer PP_INVCALL.
     */
    private String loadAcquirer;
    private String loadTimeStamp;

    public PinpadProviderAPOS(Map<String, Object> properties, PinpadCallbacks callbacks) {
        // The given properties are copied into the inherited map before the controller is built,
        // so the controller sees them from the start.
        this.properties.putAll(properties);
        // The logger proxy is outermost, so it sees each callback before the protector proxy does.
        this.callbacks = PinpadCallbacksLoggerProxy.wrap(PinpadCallbacksProtectorProxy.wrap(callbacks));
        // The controller and KeyMapper get this same map rather than a copy. A later
        // setProperties, e.g. "region" or "kap", is therefore seen at KeyMapper's next pinpad()
        // call.
        controller = new APOSPinpadController(this, this.properties, new KeyMapper(this.properties), this.callbacks);
        // "context" is read once from the constructor's argument, so setting it later through
        // setProperties does not change the DAO.
        dao = BCDatabaseDAO.getInstance((Context) properties.get("context"));
    }

    // --- Session ---

    @Override
    public boolean check() {
        return opened;
    }

    @Override
    public int setProperties(String name, Object value) {
        // Any name is accepted and an earlier value is overwritten; the answer is always PP_OK.
        properties.put(name, value);
        return PP_OK;
    }

    /**
     * Feeds the EMV kernel with the tables.
     */
    @Override
    public int open() {
        // The kernel is fed before opened is set. feedKernel only logs RemoteExceptions, so open
        // answers PP_OK even if the kernel was not fully fed.
        feedKernel();
        opened = true;
        return PP_OK;
    }

    @Override
    public int close() {
        // Unlike abort, close neither stops the contactless reader nor calls onAbort.
        controller.abort();
        opened = false;
        return PP_OK;
    }

    @Override
    public int close(String data) {
        return close();
    }

    @Override
    public void abort() {
        controller.abort();
        // The controller is aborted first, then the RF reader is stopped, and only then is the
        // user interface told through onAbort.
        ChipCommander.getRF().stop();
        callbacks.onAbort();
    }

    // --- PIN, keys, encryption ---

    /**
     * GPN: method N1, key index N2, working key H32, PAN length N2, PAN A19, entries N1, minimum N2, maximum N2,
     * message A32. Output: PIN block H16, KSN H20.
     */
    @Override
    public int getPIN(String data, PinpadOutputHandler handler) {
        // GPN input is 1+2+32+2+19+1+2+2+32 = 93 characters. The unnamed N1 is the entry count,
        // parsed so that the later fields keep their positions.
        DataNumber method = DataNumber.N(1), key = DataNumber.N(2), panLength = DataNumber.N(2), min = DataNumber.N(2), max = DataNumber.N(2);
        DataHex wk = DataHex.H(32);
        DataAlphaNumeric pan = DataAlphaNumeric.A(19), message = DataAlphaNumeric.A(32);
        try {
            new Format(FixedField.field(method), FixedField.field(key), FixedField.field(wk), FixedField.field(panLength), FixedField.field(pan),
                    FixedField.field(DataNumber.N(1)), FixedField.field(min), FixedField.field(max), FixedField.field(message)).feed(data);
            // A failing init is returned as the start status and the handler is never called.
            int status = controller.init(0, key.getInt(), method.getInt(), wk.getHex());
            if (status != PP_OK) {
                return status;
            }
            // The PIN block and KSN are byte fields, written as 16 and 20 hex characters.
            DataHex pin = DataHex.B(8), ksn = DataHex.B(10);
            Format output = new Format(FixedField.field(pin, '0'), FixedField.field(ksn, '0'));
            // A panLength larger than the PAN string throws IndexOutOfBoundsException, which is
            // answered as PP_INVPARM. The output Format is built now but rendered only when the
            // listener fires.
            controller.online(min.getInt(), max.getInt(), new APOSPinpadController.PinFacade(controller, message.getString().trim(), 0, pin, ksn,
                    answer(handler, output)), panBlock(pan.getString().substring(0, panLength.getInt())));
            // PP_OK here only means the entry started; the PIN result reaches the handler through
            // answer().
            return PP_OK;
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            return PP_INVPARM;
        } catch (RemoteException e) {
            LOG.error("getPIN: ", e);
            return PP_EXECERR;
        }
    }

    /**
     * ENB: method N1, key index N2, working key H32, data H16. Output: encrypted data H16, KSN H20.
     */
    @Override
    public PinpadOutput encryptBuffer(String data) {
        DataNumber method = DataNumber.N(1), key = DataNumber.N(2);
        DataHex wk = DataHex.H(32), buffer = DataHex.B(8);
        try {
            // ENB input is 1+2+32+16 = 51 characters, and the 16 hex characters of data become 8
            // bytes.
            new Format(FixedField.field(method), FixedField.field(key), FixedField.field(wk), FixedField.field(buffer)).feed(data);
            int status = controller.init(1, key.getInt(), method.getInt(), wk.getHex());
            if (status != PP_OK) {
                return new PinpadOutput(status, "");
            }
            byte[] encrypted = controller.encrypt(buffer.getHex(), 0);
            // A null from the controller means encryption failed, and it is answered as PP_EXECERR
            // with empty output.
            if (encrypted == null) {
                return new PinpadOutput(PP_EXECERR, "");
            }
            // The output is the encrypted block in hex followed directly by the KSN in hex, with
            // no separator.
            return new PinpadOutput(PP_OK, BytesUtil.bytes2HexString(encrypted) + BytesUtil.bytes2HexString(controller.ksn()));
        } catch (IllegalArgumentException e) {
            return new PinpadOutput(PP_INVPARM, "");
        } catch (RemoteException e) {
            LOG.error("encryptBuffer: ", e);
            return new PinpadOutput(PP_EXECERR, "");
        }
    }

    /**
     * GDU: method N1, key index N2 of a PIN key. Output: KSN H20.
     */
    @Override
    public PinpadOutput getDUKPT(String data) {
        DataNumber method = DataNumber.N(1), key = DataNumber.N(2);
        try {
            new Format(FixedField.field(method), FixedField.field(key)).feed(data);
            // No working key is passed. The KSN is read only when init succeeded; otherwise init's
            // status goes out with empty output.
            int status = controller.init(0, key.getInt(), method.getInt(), null);
            return new PinpadOutput(status, status == PP_OK ? BytesUtil.bytes2HexString(controller.ksn()) : "");
        } catch (IllegalArgumentException e) {
            return new PinpadOutput(PP_INVPARM, "");
        } catch (RemoteException e) {
            LOG.error("getDUKPT: ", e);
            return new PinpadOutput(PP_EXECERR, "");
        }
    }

    /**
     * DWK, secure mode: "1" MK/SK, then key index N2 and working key H32; "2" RSA, then the modulus and the exponent,
     * each N3 or N1 bytes and hex. The RSA output is the enciphered working key block (N3 bytes, hex).
     */
    @Override
    public PinpadOutput defineWKPAN(String data) {
        try {
            // The first character picks the mode. Any other start, the empty string included,
            // falls through to PP_INVPARM.
            if (data.startsWith("1")) {
                DataNumber key = DataNumber.N(2);
                DataHex wk = DataHex.H(32);
                new Format(FixedField.field(key), FixedField.field(wk)).feed(data.substring(1));
                // The MK/SK branch answers enableSecure's status directly, with no output fields.
                return new PinpadOutput(controller.enableSecure(key.getInt(), 1, wk.getHex()), "");
            }
            if (data.startsWith("2")) {
                DataHex modulus = DataHex.B(256), exponent = DataHex.B(3);
                // The modulus takes up to 256 bytes and the exponent up to 3, each read with its
                // own size prefix.
                new Format(SizedField.fieldHexDynamic(modulus), SizedField.fieldHexDynamic(exponent)).feed(data.substring(1));
                byte[] block = controller.enableSecure(modulus.getHex(), exponent.getHex());
                if (block == null) {
                    return new PinpadOutput(PP_EXECERR, "");
                }
                // The enciphered block is written in the same sized-hex form the input used.
                return new PinpadOutput(PP_OK, SizedField.fieldHexDynamic(DataHex.B(256).putHex(block)).toString());
            }
        } catch (IllegalArgumentException e) {
            // Parse errors are logged at debug level only and are answered as PP_INVPARM below.
            LOG.debug("defineWKPAN: ", e);
        }
        return new PinpadOutput(PP_INVPARM, "");
    }

    // --- Chip ---

    /**
     * CHP: slot N1 (0 contact card, 1 to 8 SAM, 9 contactless card), operation N1 (0 power off, 1 power on, 2 APDU),
     * APDU (N3 bytes, hex). Output: ATR or response with SW1 SW2 (N3 bytes, hex).
     */
    @Override
    public int chipDirect(String data, PinpadOutputHandler handler) {
        DataNumber slot = DataNumber.N(1), operation = DataNumber.N(1);
        DataHex command = DataHex.B(300);
        ChipCommander chip;
        int op;
        try {
            // The APDU field is parsed for every operation, but only operation 2 uses it.
            new Format(FixedField.field(slot), FixedField.field(operation), SizedField.fieldHexDynamic(command)).feed(data);
            // Slot 0 is the contact reader and 9 the contactless reader. Every other value, 1 to 8
            // included, goes to getSAM unchanged.
            chip = slot.getInt() == 0 ? ChipCommander.getICC() : slot.getInt() == 9 ? ChipCommander.getRF() : ChipCommander.getSAM(slot.getInt());
            op = operation.getInt();
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            // Parse errors return PP_INVPARM at once, without calling the handler.
            return PP_INVPARM;
        }
        byte[] response;
        switch (op) {
        case 0:
            chip.powerOff();
            response = new byte[0];
            break;
        case 1:
            response = chip.powerOn();
            break;
        case 2:
            response = chip.command(command.getHex());
            break;
        default:
            // An unknown operation is also rejected without a handler call, after the chip was
            // already picked.
            return PP_INVPARM;
        }
        // The status is read after the operation. 100 maps to PP_EXECERR; any other nonzero
        // status, or a null response with status 0, maps to PP_ERRCARD.
        int status = chip.getStatus();
        if (status != 0 || response == null) {
            handler.onPinpadResult(new PinpadOutput(status == 100 ? PP_EXECERR : PP_ERRCARD, ""));
        } else {
            handler.onPinpadResult(new PinpadOutput(PP_OK, SizedField.fieldHexDynamic(DataHex.B(300).putHex(response)).toString()));
        }
        // When the operation ran, the handler has already been called before this PP_OK is
        // returned.
        return PP_OK;
    }

    @Override
    public int goOnChip(String data, PinpadOutputHandler handler) {
        // The short form of GOC passes empty tag lists, so no tag data is asked for.
        return goOnChip(data, "", "", handler);
    }

    /**
     * GOC: amount N12, cashback N12, exception list N1, may go online N1, method N1, key index N2, working key H32;
     * tags and tagsOpt list the tags (hex) to answer. Output: decision N1 (0 approved, 1 declined, 2 go online),
     * offline PIN entered N1, offline PIN refused N1, online PIN entered N1, PIN block H16, KSN H20, tags (N3 bytes,
     * hex).
     */
    @Override
    public int goOnChip(String data, String tags, String tagsOpt, PinpadOutputHandler handler) {
        // GOC input is 12+12+1+1+1+2+32 = 61 characters. The exception-list and may-go-online
        // digits are parsed only to keep the field positions.
        DataNumber amount = DataNumber.N(12), cashback = DataNumber.N(12), method = DataNumber.N(1), key = DataNumber.N(2);
        DataHex wk = DataHex.H(32);
        try {
            new Format(FixedField.field(amount), FixedField.field(cashback), FixedField.field(DataNumber.N(1)), FixedField.field(DataNumber.N(1)),
                    FixedField.field(method), FixedField.field(key), FixedField.field(wk)).feed(data);
            int status = controller.init(0, key.getInt(), method.getInt(), wk.getHex());
            if (status != PP_OK) {
                return status;
            }
            // Amount and cashback reach the kernel as their 12-digit strings before the flow
            // starts.
            emv.feedTag("9F02", amount.getString());
            emv.feedTag("9F03", cashback.getString());
            // The amount is also parsed as a number for PIN entry, e.g. "000000001000" becomes
            // 1000. tags and tagsOpt are joined, so both lists are answered the same way.
            emv.startEMV(new ChipFlow(Long.parseLong(amount.getString()), tagList(tags + tagsOpt), handler));
            return PP_OK;
        } catch (IllegalArgumentException e) {
            return PP_INVPARM;
        }
    }

    /**
     * The kernel's side of a GOC: PIN entry for the card's cardholder verification, the offline PIN check, and the
     * output when the flow ends.
     */
    private class ChipFlow implements EMVEventHandler {
        private final long amount;
        private final List<String> tags;
        private final PinpadOutputHandler handler;
        /**
         * These flags and the PIN block and KSN are handed to the PIN facades and to
         * onVerifyOffline, and onEndProcess reads them into the output.
         */
        private final DataNumber offline = DataNumber.N(1), refused = DataNumber.N(1), online = DataNumber.N(1);
        private final DataHex pin = DataHex.B(8), ksn = DataHex.B(10);
        /**
         * Written from the PIN listener and read in onEndProcess. volatile makes the listener's
         * write visible to the thread that ends the flow.
         */
        private volatile int stopped = PP_OK;

        ChipFlow(long amount, List<String> tags, PinpadOutputHandler handler) {
            this.amount = amount;
            this.tags = tags;
            this.handler = handler;
        }

        @Override
        public void onCardHolderVerify(int cvm) throws RemoteException {
            // CVM 1 and 4 run offline PIN entry and 2 runs online PIN entry. Every other code is
            // answered with respondCVMResult(1) and no PIN entry.
            switch (cvm) {
            case 0x01:
            case 0x04:
                controller.offline(new APOSPinpadController.PinFacade(controller, amount, offline, verified()));
                break;
            case 0x02:
                controller.online(new APOSPinpadController.PinFacade(controller, amount, online, pin, ksn, verified()),
                        panBlock(emv.getTLV("5A").replace("F", "")));
                break;
            default:
                emv.emv.respondCVMResult(1);
                break;
            }
        }

        private OnPinEntryListener verified() {
            return new OnPinEntryListener.Stub() {
                @Override
                public void onInput(int len, int key) {
                }

                @Override
                public void onConfirm(byte[] pinBlock, boolean isNonePin) throws RemoteException {
                    // The kernel gets 1 whatever the block or isNonePin holds; the block itself is
                    // not used here.
                    emv.emv.respondCVMResult(1);
                }

                @Override
                public void onCancel() throws RemoteException {
                    // stopped is set before stopEMV, so onEndProcess already sees the cancel when
                    // the kernel ends the flow.
                    stopped = PP_CANCEL;
                    emv.emv.stopEMV();
                }

                @Override
                public void onError(int error) throws RemoteException {
                    stopped = error;
                    emv.emv.stopEMV();
                }
            };
        }

        @Override
        public void onVerifyOffline(int mode, byte[] random, CAPublicKey key, OfflinePinVerifyResult result) throws RemoteException {
            // The PIN counts as accepted only when verify succeeds and the card answers 90 00;
            // e.g. 63 C2 sets refused to 1.
            boolean ok = controller.verify(mode, random, key, result) && result.getSW1() == (byte) 0x90 && result.getSW2() == 0;
            refused.putInt(ok ? 0 : 1);
        }

        @Override
        public void onEndProcess(int result, TransData transData) throws RemoteException {
            // A cancel or error from PIN entry takes precedence over the kernel's own result.
            if (stopped != PP_OK) {
                handler.onPinpadResult(new PinpadOutput(stopped, ""));
                return;
            }
            if (result != 0) {
                // RESULT_NO_CARD maps to PP_NOCARD, and any other nonzero result maps to
                // PP_NOAPPLIC.
                handler.onPinpadResult(new PinpadOutput(result == UEMV.RESULT_NO_CARD ? PP_NOCARD : PP_NOAPPLIC, ""));
                return;
            }
            String tlv = emv.processTags(tags, transData);
            if (tlv == null) {
                handler.onPinpadResult(new PinpadOutput(PP_EXECERR, ""));
                return;
            }
            String cid = emv.getTLV("9F27");
            // The top two bits of the CID choose the decision. E.g. "80" gives 0x80, which maps to
            // 2 (go online), and 0x40 maps to 0. 0x00, or an empty tag, maps to 1.
            int type = cid.isEmpty() ? 0 : Integer.parseInt(cid, 16) & 0xC0;
            DataNumber decision = DataNumber.N(1).putInt(type == 0x40 ? 0 : type == 0x80 ? 2 : 1);
            // The output is ordered decision, the three flags, PIN block, KSN and then the sized
            // TLV. The flags, PIN block and KSN have '0' as their filler.
            Format output = new Format(FixedField.field(decision), FixedField.field('0', offline), FixedField.field('0', refused),
                    FixedField.field('0', online), FixedField.field(pin, '0'), FixedField.field(ksn, '0'),
                    SizedField.fieldHexDynamic(DataHex.B(499).putString(tlv)));
            handler.onPinpadResult(new PinpadOutput(PP_OK, output.toString()));
        }
    }

    // --- Tables ---

    /**
     * TLI: acquirer N2, table version N10.
     */
    @Override
    public int tableLoadInit(String data) {
        // TLI needs at least 12 characters; anything after the twelfth is ignored.
        if (data == null || data.length() < 12) {
            return PP_INVPARM;
        }
        loadAcquirer = data.substring(0, 2);
        loadTimeStamp = data.substring(2, 12);
        // Clears anything staged by an earlier load that never reached TLE.
        dao.clearTemporary();
        return PP_OK;
    }

    /**
     * TLR: record count N2, then each record: length N3 and the record, type N1 first (1 AID, 2 CA public key,
     * 3 revoked certificate).
     */
    @Override
    public int tableLoadRec(String data) {
        if (loadAcquirer == null) {
            return PP_INVCALL;
        }
        try {
            // The records are read from a ByteBuffer, so each length-prefixed record moves the
            // position on to the next.
            ByteBuffer bb = ByteBuffer.wrap(BytesUtil.toBytes(data));
            DataNumber count = DataNumber.N(2);
            FixedField.field(count).exec(bb, FormatDirection.FORMAT_UNPACK);
            // A count of 0 writes nothing and still answers PP_OK.
            for (int i = count.getInt(); i > 0; i--) {
                DynamicField record = new DynamicField(DataNumber.N(3), false);
                record.unpack(bb);
                String text = ((DataString) record.getData()).getString();
                // An unknown type makes record() throw, which is answered as PP_INVPARM. Records
                // earlier in the same TLR have already been written to the staging tables.
                Format fields = record(text.charAt(0));
                fields.feed(text.substring(1));
                ContentValues row = new ContentValues();
                for (FormatField field : fields.getFields()) {
                    // Only fields that carry a column name go into the row.
                    if (field.id() != null) {
                        row.put(field.id(), ((DataString) field.getData()).getString());
                    }
                }
                // Only type '3' reaches the last choice, because record() rejects every other
                // type.
                dao.writeTable(text.charAt(0) == '1' ? BCDatabaseContract.AIDEntry.TABLE_TMP_NAME
                        : text.charAt(0) == '2' ? BCDatabaseContract.PublicKeyEntry.TABLE_TMP_NAME
                        : BCDatabaseContract.RevokedEntry.TABLE_TMP_NAME, Collections.singletonList(row));
            }
            return PP_OK;
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            return PP_INVPARM;
        }
    }

    /**
     * TLE: the staged tables become the acquirer's live tables under the version TLI gave, and feed the kernel.
     */
    @Override
    public int tableLoadEnd() {
        if (loadAcquirer == null) {
            return PP_INVCALL;
        }
        // The version is stored and the staged tables are made live before loadAcquirer is
        // cleared. The kernel is fed last, so it reads the new tables.
        dao.setTimeStamp(loadAcquirer, loadTimeStamp);
        dao.writeTables();
        // Clearing it means any further TLR or TLE needs a new TLI.
        loadAcquirer = null;
        feedKernel();
        return PP_OK;
    }

    /**
     * GTS: acquirer N2. Output: table version N10.
     */
    @Override
    public PinpadOutput getTimeStamp(String data) {
        if (data == null || data.length() < 2) {
            return new PinpadOutput(PP_INVPARM, "");
        }
        // Only the first two characters are read as the acquirer, and the stored version is
        // returned as the DAO gives it.
        return new PinpadOutput(PP_OK, dao.getTimeStamp(data.substring(0, 2)));
    }

    /**
     * The fields of a table record after its type, named by their columns.
     */
    private static Format record(char type) {
        // Each field is tagged with its table column, which tableLoadRec uses as the ContentValues
        // key. AID, TDOLDEF, DDOLDEF, EXP and MOD carry their own length; every other field has a
        // fixed length.
        switch (type) {
        case '1':
            return new Format(field(2, "ACQ"), field(2, "RECIDX"), SizedField.fieldWithSize(DataHex.B(16), "AID"), field(2, "APPTYPE"),
                    text(16, "DEFLABEL"), field(2, "ICCSTD"), hex(2, "APPVER1"), hex(2, "APPVER2"), hex(2, "APPVER3"), field(3, "TRMCNTRY"),
                    field(3, "TRMCURR"), field(1, "TRMCURREXP"), text(15, "MERCHID"), field(4, "MCC"), text(8, "TRMID"), hex(3, "TRMCAPAB"),
                    hex(5, "ADDTRMCP"), field(2, "TRMTYPE"), hex(5, "TACDEF"), hex(5, "TACDEN"), hex(5, "TACONL"), hex(4, "FLRLIMIT"),
                    text(1, "TCC"), field(1, "CTLSZEROAM"), field(1, "CTLSMODE"), hex(4, "CTLSTRNLIM"), hex(4, "CTLSFLRLIM"),
                    hex(4, "CTLSCVMLIM"), hex(2, "CTLSAPPVER"), SizedField.fieldWithSize(DataHex.B(20), "TDOLDEF"),
                    SizedField.fieldWithSize(DataHex.B(20), "DDOLDEF"), text(8, "ARCOFFLN"), field(1, "CTLSSELMODE"), hex(5, "CTLSTACDEF"),
                    hex(5, "CTLSTACDEN"), hex(5, "CTLSTACONL"));
        case '2':
            return new Format(field(2, "ACQ"), field(2, "RECIDX"), hex(5, "RID"), hex(1, "CAPKIDX"), SizedField.fieldWithSize(DataHex.B(3), "EXP"),
                    SizedField.fieldWithSize(DataHex.B(248), "MOD"), field(1, "CHKSTAT"), hex(20, "CHCKSUM"));
        case '3':
            return new Format(field(2, "ACQ"), field(2, "RECIDX"), hex(5, "RID"), hex(1, "CAPKIDX"), hex(3, "CERTSN"));
        default:
            throw new IllegalArgumentException("record type " + type);
        }
    }

    /**
     * A numeric field of the given number of digits.
     */
    private static FormatField field(int digits, String column) {
        return FixedField.field(DataNumber.N(digits), column);
    }

    /**
     * A fixed field of the given number of bytes, each written as two hex characters.
     */
    private static FormatField hex(int bytes, String column) {
        return FixedField.field(DataHex.B(bytes), column);
    }

    /**
     * An alphanumeric field of the given number of characters.
     */
    private static FormatField text(int chars, String column) {
        return FixedField.field(DataAlphaNumeric.A(chars), column);
    }

    /**
     * Gives the kernel the AIDs, CA public keys and revoked certificates of all acquirers, in place of those it held.
     */
    private void feedKernel() {
        try {
            // The kernel's AID, CA key and revoked-certificate lists are cleared first, so the
            // submissions below replace them. A failure here is logged and the feeding goes on.
            emv.emv.manageAID(3, null, true);
            emv.emv.manageCAPubKey(3, null);
            emv.emv.manageRecCert(3, null);
        } catch (RemoteException e) {
            LOG.error("feedKernel: ", e);
        }
        // The lists are read with acquirer "00", and the same AID list is given to both the
        // contact and the contactless kernel.
        List<ContentValues> aids = dao.getAIDList("00");
        emv.submitEMV(aids);
        emv.submitCless(aids);
        emv.submitRevokedCertificates(dao.getRevokedCerts("00"));
        for (ContentValues row : dao.getPKList("00")) {
            CAPublicKey key = new CAPublicKey();
            key.setRid(BytesUtil.hexString2Bytes(row.getAsString("RID")));
            // The key index is the first byte of the CAPKIDX hex.
            key.setIndex(BytesUtil.hexString2Bytes(row.getAsString("CAPKIDX"))[0]);
            key.setExp(BytesUtil.hexString2Bytes(row.getAsString("EXP")));
            key.setMod(BytesUtil.hexString2Bytes(row.getAsString("MOD")));
            key.setHash(BytesUtil.hexString2Bytes(row.getAsString("CHCKSUM")));
            // The hash flag is 1 only when CHKSTAT is exactly "1".
            key.setHashFlag((byte) ("1".equals(row.getAsString("CHKSTAT")) ? 1 : 0));
            try {
                // Each key is sent on its own, so one that fails is logged and the remaining keys
                // are still loaded.
                emv.emv.manageCAPubKey(1, key);
            } catch (RemoteException e) {
                LOG.error("feedKernel: ", e);
            }
        }
    }

    // --- Helpers ---

    /**
     * The 12 rightmost PAN digits before the check digit, which online PIN entry pads into the ISO format 0 PAN block.
     */
    private static String panBlock(String pan) {
        // E.g. "4111111111111111" gives substring(3, 15), twelve digits. A PAN shorter than 13
        // digits starts at 0, so a 10-digit PAN gives its first 9.
        return pan.substring(Math.max(pan.length() - 13, 0), pan.length() - 1);
    }

    /**
     * The output is rendered only in onConfirm, so it shows the PIN block and KSN fields as they
     * stand at that moment.
     */
    private OnPinEntryListener answer(final PinpadOutputHandler handler, final Format output) {
        return new OnPinEntryListener.Stub() {
            @Override
            public void onInput(int len, int key) {
            }

            @Override
            public void onConfirm(byte[] pinBlock, boolean isNonePin) {
                handler.onPinpadResult(new PinpadOutput(PP_OK, output.toString()));
            }

            @Override
            public void onCancel() {
                handler.onPinpadResult(new PinpadOutput(PP_CANCEL, ""));
            }

            @Override
            public void onError(int error) {
                handler.onPinpadResult(new PinpadOutput(error, ""));
            }
        };
    }

    /**
     * Splits a hex list of BER tags, e.g. "9F2795" into 9F27 and 95.
     */
    private static List<String> tagList(String hex) {
        // Trace of "9F2795": 9F has its low five bits all set, so the next byte joins the tag. 27
        // has bit 8 clear, which ends the tag at 9F27. 95 does not have the low five bits set, so
        // it is a one-byte tag.
        List<String> tags = new ArrayList<>();
        byte[] bytes = BytesUtil.hexString2Bytes(hex);
        for (int i = 0; i < bytes.length; ) {
            int start = i;
            if ((bytes[i++] & 0x1F) == 0x1F) {
                // Follow-on tag bytes continue while bit 8 is set. The byte with bit 8 clear is
                // still taken as the last byte of the tag.
                while (i < bytes.length && (bytes[i++] & 0x80) != 0) {
                }
            }
            tags.add(BytesUtil.bytes2HexString(Arrays.copyOfRange(bytes, start, i)));
        }
        return tags;
    }

    // --- Commands no part of the library does ---

    @Override
    public PinpadOutput getInfo(String data) {
        // Every command from here to the end of the class answers PP_NOFUNC, with empty output
        // where a PinpadOutput is returned.
        return new PinpadOutput(PP_NOFUNC, "");
    }

    @Override
    public int removeCard(String data, PinpadOutputHandler handler) {
        return PP_NOFUNC;
    }

    @Override
    public int resumeGetCard() {
        return PP_NOFUNC;
    }

    @Override
    public int getCard(String data, PinpadOutputHandler handler) {
        return PP_NOFUNC;
    }

    @Override
    public PinpadOutput finishChip(String data) {
        return new PinpadOutput(PP_NOFUNC, "");
    }

    @Override
    public PinpadOutput finishChip(String data, String tags) {
        return new PinpadOutput(PP_NOFUNC, "");
    }

    @Override
    public int display(String data) {
        return PP_NOFUNC;
    }

    @Override
    public int displayEx(String data) {
        return PP_NOFUNC;
    }

    @Override
    public int checkEvent(String data, PinpadOutputHandler handler) {
        return PP_NOFUNC;
    }

    @Override
    public int genericCmd(String data, PinpadOutputHandler handler) {
        return PP_NOFUNC;
    }

    @Override
    public int getKey(PinpadOutputHandler handler) {
        return PP_NOFUNC;
    }

    @Override
    public int changeParameter(String data) {
        return PP_NOFUNC;
    }

    @Override
    public int ownerLock1(String data) {
        return PP_NOFUNC;
    }

    @Override
    public int ownerLock2(PinpadOutputHandler handler) {
        return PP_NOFUNC;
    }

    @Override
    public int ownerLock3(String data) {
        return PP_NOFUNC;
    }
}
