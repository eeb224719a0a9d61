package com.alnolix.lar.bc.apos.emv;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.RemoteException;

import com.alnolix.lar.apos.DeviceHelper;
import com.alnolix.lar.bc.common.emv.EMVTools;
import com.alnolix.lar.larlib.BytesUtil;
import com.alnolix.lar.larlib.TLVData;
import com.alnolix.lar.larlib.TLVDataList;
import com.usdk.apiservice.aidl.emv.EMVEventHandler;
import com.usdk.apiservice.aidl.emv.RecoverCert;
import com.usdk.apiservice.aidl.emv.TransData;
import com.usdk.apiservice.aidl.emv.UEMV;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * UEMV wrapper helps populating EMV database with retrieving data from the Kernel
 */
public class UEMVWrapper {

    private static final Logger LOG = LoggerFactory.getLogger("UEMVWrapper");

    public final static int FLOW_EMV = 1;
    public final static int FLOW_MS_MSD = 19;
    public final static int FLOW_MS_MSD_LEGACY = 20;
    public final static int FLOW_EMV_QVSDC = 33;
    public final static int FLOW_EMV_M_CHIP = 49;
    public final static int FLOW_EMV_EXPPAY_CARD = 66; // 0x42
    public final static int FLOW_MS_EXPPAY_CARD = 65; // 0x41
    public final static int FLOW_EMV_EXPPAY_MOBILE = 68; // 0x44
    public final static int FLOW_MS_EXPPAY_MOBILE = 67; // 0x43
    public final static int FLOW_MS_M_STRIPE = 50;

    /**
     * Not final because the static block assigns them from the device build.
     */
    public static int FLOW_EMV_DPAS;
    public static int FLOW_MS_DPAS;

    // DPAS flow type values depend on the device build version
    static {
        // Numeric ordering per dot-separated part, so e.g. "4.6.59" sorts before "4.6.60" and gets
        // 81/82; from "4.6.60" on, the two values swap.
        if (compareVersion(DeviceHelper.me().build(), "4.6.60") < 0) {
            FLOW_EMV_DPAS = 81;
            FLOW_MS_DPAS = 82;
        } else {
            FLOW_EMV_DPAS = 82;
            FLOW_MS_DPAS = 81;
        }
    }

    private static int compareVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i].replaceAll("\\D", "") : "";
            String q = i < y.length ? y[i].replaceAll("\\D", "") : "";
            long m = p.isEmpty() ? 0 : Long.parseLong(p);
            long n = q.isEmpty() ? 0 : Long.parseLong(q);
            if (m != n) {
                return m < n ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Cached tags with no value in the kernel.
     */
    private final Map<String, String> cache = new HashMap<>();

    public final UEMV emv = DeviceHelper.me().getEMV();

    /**
     * 初始化交易信息，调用该方法之前，可能需提前设置数据，如交易类型、金额等，具体可查看接口文档
     */
    public void startEMV(EMVEventHandler handler) {
        try {
            Bundle initParams = new Bundle();
            emv.startEMV(initParams, handler);
        } catch (RemoteException e) {
            LOG.error("processTags: ", e);
        }
    }

    /**
     * Feed the kernel with EMV-Contactless AIDs.
     *
     * @param cless A list of AIDs.
     * @see UEMV#manageAIDEx(int, String, boolean, int)
     */
    public void submitCless(List<ContentValues> cless) {
        LOG.debug("Submitting Cless AIDs");
        for (ContentValues aidDef : cless) {
            LOG.trace( "aid: {}", aidDef );
            // A missing CTLSMODE is taken as no mode, so the AID is left out.
            String kernelSpecificData = String.valueOf(aidDef.getAsString("CTLSMODE"));
            String aid = aidDef.getAsString("AID");
            try {
                // Modes are handled in pairs, each pair using one kernel argument; any other mode
                // leaves the AID unsubmitted, without a log.
                switch( kernelSpecificData ) {
                    case "1":
                    case "2":
                        emv.manageAIDEx(1, aid, true, 3);
                        break;
                    case "3":
                    case "4":
                        emv.manageAIDEx(1, aid, true, 2);
                        break;
                    case "5":
                    case "6":
                        emv.manageAIDEx(1, aid, true, 4);
                        break;
                    case "8":
                    case "9":
                        emv.manageAIDEx(1, aid, true, 6);
                        break;
                    default:
                        break;
                }
            } catch (RemoteException e) {
                LOG.error("UEMVWrapper.submitCless (problem add {}): {}", aidDef, e);
            }
        }
    }

    /**
     * Feed the kernel with EMV-Contact AIDs.
     *
     * @param contact A list of emv aids.
     * @see UEMV#manageAIDEx(int, String, boolean, int)
     */
    public void submitEMV(List<ContentValues> contact) {
        LOG.debug("Submitting AIDs");
        for (ContentValues aidDef : contact) {
            LOG.trace( "aid: {}", aidDef );
            String aid = aidDef.getAsString("AID");
            try {
                // A remote failure is logged, and the loop moves on to the next AID.
                emv.manageAIDEx(1, aid, true, 0);
            } catch (RemoteException e) {
                LOG.error("UEMVWrapper.submitEMV (problem add {}): {}", aidDef, e);
            }
        }
        // Add dummy AID
        try {
            // Added after the list even when the list is empty or every entry failed.
            emv.manageAIDEx(1, "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF", true, 0);
        } catch (RemoteException e) {
            LOG.error("UEMVWrapper.submitEMV (problem add dummy): {}", e);
        }
    }

    public void submitRevokedCertificates(List<ContentValues> certificates) {
        LOG.debug("Submitting Certificates");
        for (ContentValues certificate : certificates) {
            LOG.trace( "cert: {}", certificate );
            RecoverCert cert = new RecoverCert();
            try {
                // CAPKIDX is hex and is cut to its low byte, e.g. "92" gives 0x92 and "1A0" gives
                // 0xA0. Any parse failure or missing field skips only this entry.
                byte key = (byte) Integer.parseInt(certificate.getAsString("CAPKIDX"), 16);
                byte[] rid = BytesUtil.hexString2Bytes(certificate.getAsString("RID"));
                byte[] sn = BytesUtil.hexString2Bytes(certificate.getAsString("CERTSN"));
                cert.setIndex(key);
                cert.setRID(rid);
                cert.setSN(sn);
            } catch (Exception e) {
                LOG.error("UEMVWrapper.submitRevokedCertificates (problem add {}): {}", certificate, e);
                continue;
            }
            try {
                emv.manageRecCert(1, cert);
            } catch (RemoteException e) {
                LOG.error("UEMVWrapper.submitRevokedCertificates (problem add Rec Cert): ", e);
            }
        }
    }

    /**
     * Ask the kernel for tags value.
     *
     * @param tags A List of tag to populate.
     * @return A string with tag in out sequence : Tag_1 Tag_2 Tag_3...
     *
     * @see UEMV#getTLV(String)
     */
    public String processTags(List<String> tags){
        // Without transData the DPAS TVR adjustment never applies.
        return processTags(tags, null);
    }

    public String processTags(final List<String> tags, final TransData transData) {
        final TLVDataList tlvDataList = new TLVDataList();

        // Null or empty input returns "", while a remote failure returns null, so callers can tell
        // the two apart.
        if (Objects.isNull(tags) || tags.isEmpty()) {
            return "";
        }

        try {
            for (String tag : tags) {
                final String out = getTLV(tag);
                // Tags with no kernel value and no cached value are left out of the output.
                if (null != out && 0 != out.length()) {
                    final byte[] data = BytesUtil.hexString2Bytes(out);
                    // Applies only to the DPAS contact flow, tag 95 and AC type 2; only the
                    // returned string changes, nothing is written back to the kernel.
                    if (Objects.nonNull(transData) && transData.getFlowType() == FLOW_EMV_DPAS &&
                            tag.equals("95") && transData.getACType() == 2) {
                        // Set TVR bit as Unable to determine, in case of FLOW_EMV_DPAS
                        data[EMVTools.BYTE_1] |= EMVTools.BIT_8;
                    }
                    TLVData tlvData = TLVData.fromData(tag, data);
                    // TLV entries of zero length are dropped.
                    if (tlvData.getLength() != 0) {
                        tlvDataList.addTLV(tlvData);
                    }
                }
            }
        }catch (RemoteException e){
            LOG.error("processTags: ", e);
            // One failing tag discards all tags already read.
            return null;
        }

        if (tlvDataList.size() != 0) {
            return tlvDataList.toString();
        } else {
            return "";
        }

    }

    public String getTLV(String tag) throws RemoteException {
        String out = emv.getTLV(tag);
        // A non-empty kernel value always wins, so the cache only fills gaps.
        if (out.isEmpty() && cache.containsKey(tag)) {
            return cache.get(tag);
        }
        return out;
    }

    /**
     * Cache value when the kernel has no value for the tag.
     *
     * @param tag   Tag to save
     * @param value Value of the tag
     */
    public void feedTag(String tag, String value) {
        try {
            // Stores the value only if the kernel is empty right now; a value the kernel reports
            // later still takes priority in getTLV.
            if (emv.getTLV(tag).isEmpty()) {
                cache.put(tag, value);
            }
        } catch (RemoteException e) {
            LOG.error("feedTag: ", e);
        }
    }
}
