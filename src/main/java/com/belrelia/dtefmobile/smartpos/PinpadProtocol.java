/*
 * Gives callers one set of pinpad commands whatever link carries them. The link is opened with
 * open and closed with close or abort. Most commands take their input as a String, write their
 * answer into a byte array the caller supplies, and return a status code.
 */
package com.belrelia.dtefmobile.smartpos;

/**
 * Commands of an ABECS pinpad, and the opening and closing of the link that carries them. The
 * int results are ABECS return codes (0 = ok).
 */
public interface PinpadProtocol {
    boolean initialize();

    void finalizeComm();

    void reinitialize();

    void cancel();

    int open(String sName);

    int open();

    int close(String sMessage);

    int abort();

    int abortEx(boolean sendT17);

    int display(String sMsg);

    int displayEx(String sMsg);

    /**
     * Output arrays such as sOutPinBlock must be allocated by the caller at a size large enough,
     * because the method can only fill an array it is given.
     */
    int getPin(String sInData, byte[] sOutPinBlock, byte[] cProgressMsg);

    int encryptBuffer(String sInput, byte[] sOutput);

    int getDUKPT(String sInput, byte[] sOutput);

    int removeCard(String sInput);

    int getInfo(String sInput, byte[] sOutput);

    int getCard(String sInput, byte[] sOutput);

    int goOnChip(String sInData, String sListTags, String sOptXml, byte[] sOutChipData);

    int finishChip(String sRespData, String sScript, byte[] sRespEMV);

    int tableLoadInit(String sRespData);

    int tableLoadRec(String sInData);

    int tableLoadEnd();

    int getTimeStamp(String sInData, byte[] sOutTimeStamp);

    int genericCmd(String sEntrada, byte[] sSaida);

    int chipDirect(String sInput, byte[] sOut);

    int changeParameter(String sInput);

    int checkEvent(String sInput, byte[] sOut);

    int getFullKeyMapAbecs(byte[] outputBuffer);

    int getInfoAbecs(String sInput, byte[] sOutput);

    int defineWKPAN(String sPAN, byte[] sOutputData);
}
