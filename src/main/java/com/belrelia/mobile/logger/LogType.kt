package com.belrelia.mobile.logger

/**
 * Names of groups of loggers.
 */
object LogType {
    /**
     * The loggers of the pinpad library (com.alnolix.lar), by the names it logs under.
     */
    enum class APOS(val value: String) {
        DEFAULT("Pinpad"),
        EMV("UEMVWrapper"),
        BC("PinpadOutputHandler"),
        CALLBACKS("PinpadCallbacks"),
        APOSCardController("ChipCommander"),
        APOSPinpadController("com.alnolix.lar.bc.apos.APOSPinpadController"),
        PinpadProviderAPOS("com.alnolix.lar.bc.apos.PinpadProviderAPOS"),
        ICCCommander("ICCCommander"),
        RFCommander("RFCommander"),
        SAMCommander("SAMCommander"),
        MKSKSecure("com.alnolix.lar.apos.sal.MKSKSecure"),
        RSASecure("com.alnolix.lar.apos.sal.RSASecure"),
    }
}
