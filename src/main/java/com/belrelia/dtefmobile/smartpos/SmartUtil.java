/*
 * Identifies the Android device by matching substrings in uppercased Build.MODEL, Build.PRODUCT,
 * Build.MANUFACTURER and Build.BRAND, and from those checks derives an install type, a brand id
 * and a model code. getJSONTerminalInfo gathers these, plus OS, SDK level and CPU architecture,
 * into one JSON string. The checks share no state: each reads the Build fields again, and the two
 * lookup maps are built once in static initializers and made unmodifiable. Separate helpers look
 * for an installed service package, compare build flavor values with the detected hardware, and
 * play a short tone.
 */
package com.belrelia.dtefmobile.smartpos;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;

import com.belrelia.dtefmobile.model.FlavorType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartUtil {
    //Defines arch
    private static final String ARCH_ARM = "ARM";
    /**
     * Matched as substrings of the os.arch property in getArch. Only ARCH_ARM is compared against
     * the uppercased value.
     */
    private static final String ARCH_x86 = "86";
    private static final String ARCH_x64 = "64";
    /**
     * Numeric ids written to the Arch field of the terminal JSON. ID_ARCH_UNKNOWN is used when
     * os.arch is null, throws, or matches none of the strings.
     */
    private static final int ID_ARCH_x64 = 0x0000;
    private static final int ID_ARCH_x86 = 0x0001;
    private static final int ID_ARCH_ARM = 0x0002;
    private static final int ID_ARCH_UNKNOWN = 0x0003;

    //Define OS
    private static final int ID_OS_ANDROID = 0x0008;

    //Install Type
    private static final int ID_TYPE_SMART_POS = 0x0007;
    /**
     * Values for the InstallType field, chosen in getInstallType.
     */
    private static final int ID_TYPE_TOTEM_MOBILE = 0x0005;
    private static final int ID_TYPE_SMART_PHONE = 0x0008;

    //Models
    private static final String MODEL_INGENICO_APOSA8 = "APOS";
    private static final String MODEL_INGENICO_DX4000 = "DX4000";
    private static final String MODEL_INGENICO_DX8000 = "DX8000";
    private static final String MODEL_GERTEC_GPOS700 = "GPOS700";
    private static final String MODEL_GERTEC_GPOS720 = "GPOS720";
    private static final String MODEL_GERTEC_GPOS760 = "GPOS760";
    private static final String MODEL_GERTEC_GPOS780 = "GPOS780";
    private static final String MODEL_GERTEC_GS300 = "GS300";
    private static final String MODEL_GERTEC_G_BOT = "G-BOT";
    private static final String MODEL_GERTEC_SK_210 = "SK-210";
    private static final String MODEL_VERIFONE_X990 = "X990";
    private static final String MODEL_POSITIVO_L300 = "L300";
    private static final String MODEL_POSITIVO_L400 = "L400";
    private static final String MODEL_ELGIN_M10 = "M10";
    private static final String MODEL_SAMSUNG_VIM3L = "VIM3L";
    private static final String MODEL_SUNMI_P2 = "P2-B";
    private static final String MODEL_SUNMI_D2 = "D2";
    private static final String MODEL_SUNMI_K2 = "K2";
    private static final String MODEL_SUNMI_T2 = "T2";
    private static final String MODEL_SUNMI_P2_A11 = "P2-A11";
    private static final String MODEL_ADYEN_S1F2 = "SATURN";
    private static final String MODEL_HP_ENGAGE = "HP ENGAGE";
    /**
     * Returned by getDeviceModel when no key matches, which makes getJSONTerminalInfo add the raw
     * Build.MODEL as OtherModel.
     */
    private static final String MODEL_UNKNOWN = "";

    //Brand
    private static final String BRAND_SUNMI = "SUNMI";
    private static final String BRAND_GERTEC = "GERTEC";
    private static final String BRAND_INGENICO = "INGENICO";
    private static final String BRAND_VERIFONE = "VERIFONE";
    private static final String BRAND_POSITIVO = "POSITIVO";
    private static final String BRAND_ELGIN = "K-TOUCH";
    private static final String BRAND_SAMSUNG = "KHADAS";
    private static final String BRAND_ADYEN = "CASTLES";
    private static final String BRAND_HP = "HP";
    private static final int ID_UNKNOWN = 0x0000;
    private static final Map<String, Integer> DEVICE_BRANDS;

    static {
        // Keys are matched as substrings of the uppercased Build.MANUFACTURER in getDeviceBrand.
        // Ids start at 1, so ID_UNKNOWN (0) can mean no match.
        final Map<String, Integer> mapDeviceBrands = new HashMap<>();
        mapDeviceBrands.put(BRAND_SUNMI, 0x0001);
        mapDeviceBrands.put(BRAND_GERTEC, 0x0002);
        mapDeviceBrands.put(BRAND_INGENICO, 0x0003);
        mapDeviceBrands.put(BRAND_VERIFONE, 0x0004);
        mapDeviceBrands.put(BRAND_POSITIVO, 0x0005);
        mapDeviceBrands.put(BRAND_ELGIN, 0x0006);
        mapDeviceBrands.put(BRAND_SAMSUNG, 0x0007);
        mapDeviceBrands.put(BRAND_ADYEN, 0x0008);
        mapDeviceBrands.put(BRAND_HP, 0x0009);
        DEVICE_BRANDS = Collections.unmodifiableMap(mapDeviceBrands);
    }

    private static final Map<String, String> DEVICE_MODELS;

    static {
        // Keys are matched as substrings of the uppercased Build.MODEL or Build.PRODUCT in
        // getDeviceModel, and the six-digit values become DeviceModel. Short keys such as D2 or T2
        // can occur inside other names, and HashMap iteration order is not fixed, so when several
        // keys match, which one wins is not defined.
        final Map<String, String> mapDeviceModels = new HashMap<>();
        mapDeviceModels.put(MODEL_SUNMI_P2, "070101");//0701
        mapDeviceModels.put(MODEL_SUNMI_D2, "050102");//0501
        mapDeviceModels.put(MODEL_SUNMI_K2, "050103");//0501
        mapDeviceModels.put(MODEL_SUNMI_T2, "050104");//0501
        mapDeviceModels.put(MODEL_SUNMI_P2_A11, "070105");//0701
        mapDeviceModels.put(MODEL_GERTEC_GPOS700, "070201");//0702
        mapDeviceModels.put(MODEL_GERTEC_GPOS720, "070202");//0702
        mapDeviceModels.put(MODEL_GERTEC_GPOS760, "070203");//0702
        mapDeviceModels.put(MODEL_GERTEC_GPOS780, "070204");//0702
        mapDeviceModels.put(MODEL_GERTEC_GS300, "050205");//0502
        mapDeviceModels.put(MODEL_GERTEC_G_BOT, "050206");//0502
        mapDeviceModels.put(MODEL_GERTEC_SK_210, "050207");//0502
        mapDeviceModels.put(MODEL_INGENICO_APOSA8, "070301");//0703
        mapDeviceModels.put(MODEL_INGENICO_DX4000, "070302");//0703
        mapDeviceModels.put(MODEL_INGENICO_DX8000, "070303");//0703
        mapDeviceModels.put(MODEL_VERIFONE_X990, "070401");//0704
        mapDeviceModels.put(MODEL_POSITIVO_L300, "070501");//0705
        mapDeviceModels.put(MODEL_POSITIVO_L400, "070502");//0705
        mapDeviceModels.put(MODEL_ELGIN_M10, "050601");//0506
        mapDeviceModels.put(MODEL_SAMSUNG_VIM3L, "050701");//0507
        mapDeviceModels.put(MODEL_ADYEN_S1F2, "070801");//0708
        // new smartPos
        mapDeviceModels.put(MODEL_HP_ENGAGE,"050901");

        DEVICE_MODELS = Collections.unmodifiableMap(mapDeviceModels);

    }

    /**
     * True when any of the seven checks matches. It is the first test in getInstallType, so a
     * device matched here reports ID_TYPE_SMART_POS even if it also matches isModelWithUsbPinpad.
     */
    public static boolean isSmartPOS() {
        return isPOSIngenico() || isPOSGertec() || isPOSVerifoneX990() || isPOSCieloLio() || isPOSSunmi() || isPOSAdyen() || isPOSPositivo();
    }

    /**
     * Same checks as isSmartPOS except isPOSAdyen, so a device matched only by that check counts
     * as a smart POS but not as print-capable here.
     */
    public static boolean isPrintSupported() {
        return isPOSIngenico() || isPOSGertec() || isPOSVerifoneX990() || isPOSCieloLio() || isPOSSunmi() || isPOSPositivo();
    }

    public static boolean isPOSIngenico() {
        // Any MODEL or PRODUCT that contains APOS or DX anywhere counts, e.g. a model named
        // DX8000.
        return (Build.MODEL.toUpperCase().contains("APOS") || Build.MODEL.toUpperCase().contains("DX")
                || (Build.PRODUCT.toUpperCase().contains("APOS")) || (Build.PRODUCT.toUpperCase().contains("DX")));
    }

    public static boolean isPOSRenvaFen(Context context) {
        // Looks the package up by name with flags 0. A missing package throws
        // NameNotFoundException, whose stack trace is printed, and packageInfo stays null.
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo("br.com.renvafen.smartpos.service", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // True only when the package exists and is not this app itself, so the app running as that
        // package gets false.
        if (packageInfo != null && !packageInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
            return true;
        }
        return false;
    }

    public static boolean isPOSGertec() {
        // WPOS or GPOS in MODEL or PRODUCT is enough, so GPOS760 and GPOS780 devices pass this
        // general check too.
        return (Build.MODEL.toUpperCase().contains("WPOS") || Build.MODEL.toUpperCase().contains("GPOS") ||
                (Build.PRODUCT.toUpperCase().contains("WPOS") || ((Build.PRODUCT.toUpperCase().contains("GPOS")))));
    }

    public static boolean isPOSGertecModelGPOS760() {
        return (Build.MODEL.toUpperCase().contains("GPOS760") || Build.PRODUCT.toUpperCase().contains("GPOS760"));
    }

    public static boolean isPOSGertecModelGPOS780() {
        return (Build.MODEL.toUpperCase().contains(MODEL_GERTEC_GPOS780) || Build.PRODUCT.toUpperCase().contains(MODEL_GERTEC_GPOS780));
    }

    public static boolean isPOSVerifoneX990() {
        return (Build.MODEL.toUpperCase().contains("VERIFONE") || Build.MODEL.toUpperCase().contains("X990")
                || (Build.PRODUCT.toUpperCase().contains("VERIFONE") || ((Build.PRODUCT.toUpperCase().contains("X990")))));
    }

    public static boolean isPOSCieloLio() {
        return (Build.MODEL.toUpperCase().contains("LIO") || ((Build.PRODUCT.toUpperCase().contains("LIO"))));
    }

    public static boolean isPOSSunmi() {
        // Matches SUNMI or P2 in MODEL, or SUNMI in PRODUCT.
        return (Build.MODEL.toUpperCase().contains("SUNMI") || Build.MODEL.toUpperCase().contains("P2")
                || (Build.PRODUCT.toUpperCase().contains("SUNMI") || ((Build.PRODUCT.toUpperCase().contains("SUNMI")))));
    }

    // Positivo
    public static boolean isPOSPositivo() {
        // Unlike the other checks, all three conditions must hold: BRAND contains POSITIVO and
        // both MODEL and PRODUCT contain L400. An L300 therefore fails.
        return Build.BRAND.toUpperCase().contains("POSITIVO") && Build.MODEL.toUpperCase().contains("L400")
                && (Build.PRODUCT.toUpperCase().contains("L400"));
    }

    public static Boolean isModelWithUsbPinpad() {
        // Returns a boxed Boolean. getInstallType consults it only after isSmartPOS is false, and
        // then reports ID_TYPE_TOTEM_MOBILE.
        return isGertecGS300() || isSunmiK2() || isSunmiT2() || isSunmiD2() || isGertecGBOT()
                || isElginM10() || isSamsungKhadas() || isPOSGertecModelSK210() || isHPModelEngage()
                || isPOSTECH_1732() || isPOSTECH_POSK270A();
    }

    public static void beep() {
        try {
            // Plays the tone on the alarm stream at volume 100, the ToneGenerator maximum, for 200
            // ms, with the tone type passed as given. Any exception, such as the generator failing
            // to initialise, is only printed.
            ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_ALARM, 100);
            toneG.startTone(93, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isPOSDebug() {
        // Constant false in this code.
        return false;
    }

    public static boolean isPOSAdyen() {
        return (Build.MODEL.toUpperCase().contains("SATURN") || ((Build.PRODUCT.toUpperCase().contains("SATURN"))));
    }

    public static String getJSONTerminalInfo() {
        try {
            // Fields are added in a fixed order. OtherBrand and OtherModel appear only when the
            // brand or model lookup found nothing, and they carry the raw Build.MANUFACTURER or
            // Build.MODEL. Example: an unrecognised phone gets DeviceBrand 0 plus OtherBrand with
            // its manufacturer. A JSONException makes the method return an empty string.
            JSONObject terminalInfoObj = new JSONObject();
            terminalInfoObj.put("OS", ID_OS_ANDROID);
            // OSVersion holds the SDK level, e.g. Android SDK 30 on a device at API level 30.
            terminalInfoObj.put("OSVersion", "Android SDK " + Build.VERSION.SDK_INT);
            terminalInfoObj.put("Arch", getArch());
            terminalInfoObj.put("InstallType", getInstallType());
            final int deviceBrand = getDeviceBrand();
            terminalInfoObj.put("DeviceBrand", deviceBrand);
            final String deviceModel = getDeviceModel();
            terminalInfoObj.put("DeviceModel", deviceModel);
            if (deviceBrand == 0x0000) {
                terminalInfoObj.put("OtherBrand", Build.MANUFACTURER);
            }
            if (deviceModel.equals(MODEL_UNKNOWN)) {
                terminalInfoObj.put("OtherModel", Build.MODEL);
            }
            return terminalInfoObj.toString();
        } catch (JSONException jEx) {
            return "";
        }
    }

    /**
     * Matches G-BOT in MODEL or PRODUCT, with no manufacturer condition.
     */
    private static boolean isGertecGBOT() {
        // G-BOT
        return (Build.MODEL.toUpperCase().contains("G-BOT") || (Build.MODEL.toUpperCase().contains("G-BOT")) || Build.PRODUCT.toUpperCase().contains("G-BOT") || (Build.PRODUCT.toUpperCase().contains("G-BOT")));
    }

    private static Boolean isSunmiK2() {
        // Requires SUNMI in the manufacturer and K2 in MODEL or PRODUCT. The local named BRAND
        // holds Build.MODEL, as in the sibling checks below.
        String MANUFACTURER = Build.MANUFACTURER.toUpperCase();
        String BRAND = Build.MODEL.toUpperCase();
        String PRODUCT = Build.PRODUCT.toUpperCase();

        // K2
        if (MANUFACTURER.contains("SUNMI") && ((BRAND.contains("K2")) || PRODUCT.contains("K2"))) {
            return true;
        } else {
            return false;
        }
    }

    private static Boolean isSunmiT2() {
        // Same pattern as isSunmiK2, with T2 as the model or product substring.
        String MANUFACTURER = Build.MANUFACTURER.toUpperCase();
        String BRAND = Build.MODEL.toUpperCase();
        String PRODUCT = Build.PRODUCT.toUpperCase();
        // T2
        if (MANUFACTURER.contains("SUNMI") && ((BRAND.contains("T2")) || PRODUCT.contains("T2"))) {
            return true;
        } else {
            return false;
        }
    }

    private static Boolean isSunmiD2() {
        // Same pattern as isSunmiK2, with D2 as the model or product substring.
        String MANUFACTURER = Build.MANUFACTURER.toUpperCase();
        String BRAND = Build.MODEL.toUpperCase();
        String PRODUCT = Build.PRODUCT.toUpperCase();
        // D2
        if (MANUFACTURER.contains("SUNMI") && ((BRAND.contains("D2")) || PRODUCT.contains("D2"))) {
            return true;
        } else {
            return false;
        }
    }

    private static Boolean isElginM10() {
        // Needs K-TOUCH in the manufacturer and M10 in MODEL or PRODUCT.
        String MANUFACTURER = Build.MANUFACTURER.toUpperCase();
        String BRAND = Build.MODEL.toUpperCase();
        String PRODUCT = Build.PRODUCT.toUpperCase();
        // M10
        if (MANUFACTURER.contains("K-TOUCH") && ((BRAND.contains("M10")) || PRODUCT.contains("M10"))) {
            return true;
        } else {
            return false;
        }
    }

    private static Boolean isGertecGS300() {
        // Checks the manufacturer and MODEL only; PRODUCT is not consulted.
        String MANUFACTURER = Build.MANUFACTURER.toUpperCase();
        String BRAND = Build.MODEL.toUpperCase();
        // GS300
        if (MANUFACTURER.contains("GERTEC") && BRAND.contains("GS300")) {
            return true;
        } else {
            return false;
        }
    }

    private static Boolean isSamsungKhadas() {
        // Needs KHADAS in the manufacturer and VIM3L in MODEL.
        String MANUFACTURER = Build.MANUFACTURER.toUpperCase();
        String BRAND = Build.MODEL.toUpperCase();
        // Samsung
        if (MANUFACTURER.contains("KHADAS") && BRAND.contains("VIM3L")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isPOSGertecModelSK210() {
        return (Build.MODEL.toUpperCase().contains(MODEL_GERTEC_SK_210) || ((Build.PRODUCT.toUpperCase().contains(MODEL_GERTEC_SK_210))));
    }

    public static boolean isHPModelEngage() {
        // True for any MODEL containing HP, which already covers every model containing HP ENGAGE.
        return (Build.MODEL.toUpperCase().contains("HP") || ((Build.MODEL.toUpperCase().contains("HP ENGAGE"))));
    }

    public static boolean isPOSTECH_1732() {
        // The two tests look for different strings: RK3568 in MODEL, RK3566 in PRODUCT.
        return (Build.MODEL.toUpperCase().contains("RK3568") || ((Build.PRODUCT.toUpperCase().contains("RK3566"))));
    }

    public static boolean isPOSTECH_POSK270A() {
        return (Build.MODEL.toUpperCase().contains("RK3399") || ((Build.PRODUCT.toUpperCase().contains("RK3399"))));
    }

    public static boolean CheckCompatibleBuildInUse() {
        // Returns false when the detected hardware does not fit the build: a SATURN device whose
        // FlavorType.ADYEN value differs from the fixed name, a GPOS760 device whose
        // FlavorType.GPOS760 value differs from it, or a GPOS780 device whose FlavorType.GPOS760
        // value equals it. Otherwise it returns true.
        if (!"linx".equalsIgnoreCase(FlavorType.ADYEN.getValue()) && isPOSAdyen()) {
            return false;
        }
        if (!"linx".equalsIgnoreCase(FlavorType.GPOS760.getValue()) && isPOSGertecModelGPOS760()) {
            return false;
        }
        if ("linx".equalsIgnoreCase(FlavorType.GPOS760.getValue()) && isPOSGertecModelGPOS780()) {
            return false;
        }

        return true;
    }

    private static int getArch() {
        int archToReturn = ID_ARCH_UNKNOWN;
        try {
            final String getArchProperty = System.getProperty("os.arch");
            if (getArchProperty != null) {
                // ARM is tested first on the uppercased value, then 64 before 86. So armv7l gives
                // ID_ARCH_ARM, x86_64 gives ID_ARCH_x64 rather than x86, i686 gives ID_ARCH_x86,
                // and aarch64, which does not contain ARM, gives ID_ARCH_x64.
                if (getArchProperty.toUpperCase().contains(ARCH_ARM)) {
                    archToReturn = ID_ARCH_ARM;
                } else if (getArchProperty.contains(ARCH_x64)) {
                    archToReturn = ID_ARCH_x64;
                } else if (getArchProperty.contains(ARCH_x86)) {
                    archToReturn = ID_ARCH_x86;
                }
            }
        } catch (final Exception ignore) {
        }

        return archToReturn;
    }

    private static int getInstallType() {
        // The order sets precedence: smart POS first, then USB pinpad models, and otherwise
        // smartphone.
        if (isSmartPOS()) {
            return ID_TYPE_SMART_POS;
        } else if (isModelWithUsbPinpad()) {
            return ID_TYPE_TOTEM_MOBILE;
        } else {
            return ID_TYPE_SMART_PHONE;
        }
    }

    private static int getDeviceBrand() {
        final String deviceManufacturer = Build.MANUFACTURER.toUpperCase();

        String deviceBrand = null;

        // The first key that matches in HashMap iteration order wins. With no match deviceBrand
        // stays null and ID_UNKNOWN (0) is returned, which getJSONTerminalInfo checks before
        // adding OtherBrand.
        for (final String brand : DEVICE_BRANDS.keySet()) {
            if (deviceManufacturer.contains(brand)) {
                deviceBrand = brand;
                break;
            }
        }

        final Integer deviceBrandId = (deviceBrand != null) ? DEVICE_BRANDS.get(deviceBrand) : null;

        return (deviceBrandId != null) ? deviceBrandId.intValue() : ID_UNKNOWN;
    }

    private static String getDeviceModel() {
        final String deviceModel = Build.MODEL.toUpperCase();
        final String deviceProduct = Build.PRODUCT.toUpperCase();

        String deviceModelName = null;

        for (final String model : DEVICE_MODELS.keySet()) {
            // A key may match either MODEL or PRODUCT. For example, a MODEL of GPOS720 with no
            // other key in MODEL or PRODUCT yields 070202.
            if (deviceModel.contains(model) || deviceProduct.contains(model)) {
                deviceModelName = model;
                break;
            }
        }

        final String deviceModelId = (deviceModelName != null) ? DEVICE_MODELS.get(deviceModelName) : null;

        return (deviceModelId != null) ? deviceModelId : MODEL_UNKNOWN;
    }
}
