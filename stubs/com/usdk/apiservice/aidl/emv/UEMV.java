package com.usdk.apiservice.aidl.emv;

import android.os.Bundle;
import android.os.RemoteException;

import com.usdk.apiservice.aidl.UDeviceService;
import com.usdk.apiservice.aidl.data.ApduResponse;
import com.usdk.apiservice.aidl.data.BytesValue;
import com.usdk.apiservice.aidl.data.IntValue;
import com.usdk.apiservice.aidl.icreader.UICCpuReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the USDK EMV kernel (UEMV). It holds the AIDs (by kernel id, 0 for contact), CA public keys and
 * revoked certificates it is given, and the tags of the card in the contact reader. startEMV powers the card up,
 * selects the first contact AID the card answers 9000 to and asks the terminal for the first method of the card's
 * CVM list (8E); respondCVMResult goes on: an offline PIN is checked through onVerifyOffline, with the CA key of the
 * card's RID and index (8F) standing in for the card's PIN key, then GENERATE AC asks the card for an ARQC and
 * onEndProcess ends the flow. The tags are those of the card's answers, kept when they are primitive.
 */
public class UEMV {
    public static final int RESULT_NO_CARD = 1;
    public static final int RESULT_NO_APP = 2;
    public static final int RESULT_STOPPED = 3;

    private final UDeviceService device;
    private final Map<Integer, Set<String>> aids = new HashMap<>();
    private final Map<String, CAPublicKey> keys = new LinkedHashMap<>();
    private final Map<String, RecoverCert> revoked = new LinkedHashMap<>();
    private final Map<String, String> tags = new HashMap<>();
    private EMVEventHandler handler;
    private int cvm;

    public UEMV(UDeviceService device) {
        this.device = device;
    }

    public void startEMV(Bundle param, EMVEventHandler handler) throws RemoteException {
        this.handler = handler;
        tags.clear();
        UICCpuReader reader = device.getICReader();
        if (reader.powerUp(new BytesValue(), new IntValue()) != 0) {
            handler.onEndProcess(RESULT_NO_CARD, null);
            return;
        }
        for (String aid : getAIDList(0)) {
            if (send(String.format("00A40400%02X%s00", aid.length() / 2, aid))) {
                tags.put("4F", aid);
                break;
            }
        }
        if (!tags.containsKey("4F")) {
            handler.onEndProcess(RESULT_NO_APP, null);
            return;
        }
        String cvmList = getTLV("8E");
        cvm = cvmList.length() >= 20 ? Integer.parseInt(cvmList.substring(16, 18), 16) & 0x3F : 0x1F;
        handler.onCardHolderVerify(cvm);
    }

    /**
     * status 1: the cardholder verification was done.
     */
    public void respondCVMResult(int status) throws RemoteException {
        boolean verified = status == 1;
        if (verified && (cvm == 0x01 || cvm == 0x04)) {
            byte[] random = null;
            if (cvm == 0x04) {
                random = device.getICReader().exchangeApdu(new byte[]{0x00, (byte) 0x84, 0x00, 0x00, 0x00}).getData();
            }
            String aid = getTLV("4F");
            OfflinePinVerifyResult result = new OfflinePinVerifyResult();
            handler.onVerifyOffline(cvm == 0x04 ? 1 : 0, random, keys.get(aid.substring(0, Math.min(10, aid.length())) + getTLV("8F")), result);
            verified = result.getSW1() == (byte) 0x90 && result.getSW2() == 0;
        }
        tags.put("9F34", String.format("%02X00%s", cvm, verified ? "02" : "01"));
        send("80AE800000");
        String cid = getTLV("9F27");
        int type = cid.isEmpty() ? 0 : Integer.parseInt(cid, 16) & 0xC0;
        handler.onEndProcess(0, new TransData(1, type == 0x80 ? 2 : type == 0x40 ? 1 : 0));
    }

    /**
     * The terminal ends the flow: onEndProcess with RESULT_STOPPED.
     */
    public void stopEMV() throws RemoteException {
        handler.onEndProcess(RESULT_STOPPED, null);
    }

    /**
     * action 3 (clear) empties the AID lists of every kernel; any other is manageAIDEx's for the contact kernel.
     */
    public void manageAID(int action, String aid, boolean partial) throws RemoteException {
        if (action == 3) {
            aids.clear();
        } else {
            manageAIDEx(action, aid, partial, 0);
        }
    }

    /**
     * action 1 adds the AID for the kernel, any other removes it.
     */
    public void manageAIDEx(int action, String aid, boolean partial, int kernelId) throws RemoteException {
        Set<String> list = aids.computeIfAbsent(kernelId, k -> new LinkedHashSet<>());
        if (action == 1) {
            list.add(aid);
        } else {
            list.remove(aid);
        }
    }

    /**
     * action 3 (clear) empties the list; any other adds the certificate.
     */
    public void manageRecCert(int action, RecoverCert cert) throws RemoteException {
        if (action == 3) {
            revoked.clear();
            return;
        }
        revoked.put(hex(cert.getRID()) + cert.getIndex() + hex(cert.getSN()), cert);
    }

    /**
     * action 3 (clear) empties the list; any other adds the key.
     */
    public void manageCAPubKey(int action, CAPublicKey key) throws RemoteException {
        if (action == 3) {
            keys.clear();
            return;
        }
        keys.put(hex(key.getRid()) + hex(new byte[]{key.getIndex()}), key);
    }

    /**
     * The tag's value in hex, "" when the kernel has none.
     */
    public String getTLV(String tag) throws RemoteException {
        return tags.getOrDefault(tag.toUpperCase(), "");
    }

    public List<String> getAIDList(int kernelId) {
        return new ArrayList<>(aids.getOrDefault(kernelId, new LinkedHashSet<>()));
    }

    public List<CAPublicKey> getCAPubKeyList() {
        return new ArrayList<>(keys.values());
    }

    public List<RecoverCert> getRecCertList() {
        return new ArrayList<>(revoked.values());
    }

    private boolean send(String apdu) throws RemoteException {
        ApduResponse response = device.getICReader().exchangeApdu(HexFormat.of().parseHex(apdu));
        boolean ok = response.getAPDURet() == 0 && response.getSW1() == (byte) 0x90 && response.getSW2() == 0;
        if (ok) {
            store(response.getData(), 0, response.getData().length);
        }
        return ok;
    }

    /**
     * Keeps each primitive data object of a BER-TLV answer, looking inside the constructed ones.
     */
    private void store(byte[] data, int from, int to) {
        int i = from;
        while (i < to) {
            int start = i;
            if ((data[i++] & 0x1F) == 0x1F) {
                while (i < to && (data[i++] & 0x80) != 0) {
                }
            }
            if (i >= to) {
                return;
            }
            String tag = HexFormat.of().withUpperCase().formatHex(data, start, i);
            int length = data[i++] & 0xFF;
            if (length > 0x80) {
                int n = length & 0x7F;
                for (length = 0; n > 0 && i < to; n--) {
                    length = (length << 8) | (data[i++] & 0xFF);
                }
            }
            int end = Math.min(i + length, to);
            if ((data[start] & 0x20) != 0) {
                store(data, i, end);
            } else {
                tags.put(tag, HexFormat.of().withUpperCase().formatHex(data, i, end));
            }
            i = end;
        }
    }

    private static String hex(byte[] data) {
        return HexFormat.of().withUpperCase().formatHex(data);
    }
}
