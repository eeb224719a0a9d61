/*
 * Drives a pinpad through a framed request and reply protocol, leaving the raw byte reads and
 * writes to subclasses through sendMessage and receiveMessage. Each operation builds a text
 * command of three letters, a three-digit length and data; executeCommand frames it with
 * createCommand (0x16, the bytes, 0x17, a CRC-16) and resends it until the pinpad answers with the
 * ACK byte. receiveCommand then reads the reply frame, checks its CRC with makeCRC16 and returns
 * either 0x06 followed by the payload or a single status byte, choosing the legacy or USB path on
 * every call. Callers cut the frame with recuperaResp, parse a three-digit result code and map
 * link failures to result codes with trataRetorno. Long operations poll in a loop that shows
 * notification texts through the CDTEFMobile object and stops once cancel has set its flag.
 */
package com.belrelia.dtefmobile.smartpos;

import com.belrelia.dtefmobile.CDTEFMobile;
import com.belrelia.dtefmobile.CFuncoesComuns;
import com.belrelia.dtefmobile.util.StringUtils;
import com.belrelia.mobile.logger.Log;
import com.belrelia.mobile.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Subclasses supply only the two transport methods. Retries, NAK requests, CRC checks and the USB
 * carry-over buffer all live here, so each instance holds state for a single link and its
 * exchanges.
 */
public abstract class BCProtocol implements PinpadProtocol {
    private static final Logger LOGGER = Log.getLogger(BCProtocol.class);
    /**
     * Holds the bytes that followed a complete frame in a USB read, starting at the next 0x16, so
     * the next receiveCommandUSB call parses them before reading again. A non-zero first byte
     * means such bytes are waiting.
     */
    private byte[] response_aux = new byte[1028];
    /**
     * Status values the transport methods return. receiveCommand also hands them back as a single
     * byte, and because (byte) -3 reads back as -3, callers can compare resp[0] directly with
     * SERIAL_NO_DATA.
     */
    protected int SERIAL_OK = 0;
    protected int SERIAL_NOT_OPEN = -1;
    protected int SERIAL_ERROR = -2;
    protected int SERIAL_NO_DATA = -3;
    /**
     * TIMEOUT_NOTIFY is the pause in milliseconds for Thread.sleep after a notification is shown.
     * The other three are passed as the timeout argument of receiveMessage: the short ones for ACK
     * reads and polling loops, the long one as the default for receiveCommand.
     */
    protected int TIMEOUT_NOTIFY = 500;
    protected int TIMEOUT_DEFAULT = 2000;
    protected int TIMEOUT_BLOCKING = 2000;
    protected int TIMEOUT_NO_BLOCKING = 10000;
    /**
     * Host-side object used for the message display, the cancellation flag and the sleep between
     * ACK read attempts.
     */
    private final CDTEFMobile oDTEFMobile;

    public BCProtocol(CDTEFMobile oDTEFMobile) {
        this.oDTEFMobile = oDTEFMobile;
    }


    /**
     * Logs bytes 1 to readed-1 as text and skips the first byte, so readed must lie between 1 and
     * message.length.
     */
    private void logDebugPP(String service, byte[] message, int readed) {
        LOGGER.info(String.format("%s [%s]", service, new String(Arrays.copyOfRange(message, 1, readed))));
    }

    /**
     * Writes the same line both to the logger and to standard output.
     */
    private void logDebugPP(String service, String message) {
        LOGGER.info(String.format("%s [%s]", service, message));
        System.out.println(String.format("%s [%s]", service, message));

    }

    /**
     * Compares the high byte of the computed CRC with expectedCRC[0] and the low byte with
     * expectedCRC[1], the order in which createCommand writes them. For example, a CRC of 0x1021
     * matches only {0x10, 0x21}.
     */
    protected boolean isValidCRC16(byte[] expectedCRC, byte[] content) {
        int crc = makeCRC16(content);
        byte aux = (byte) (crc >> 8);
        if (aux != expectedCRC[0])
            return false;
        aux = (byte) (crc & 0xFF);
        return aux == expectedCRC[1];
    }

    /**
     * Builds one parameter as two characters of the code after hexToAscii, two characters of the
     * size, then exactly iTamParam characters of the value. The size is first written as four hex
     * digits, so 5 becomes "0005" before hexToAscii. A value shorter than iTamParam throws from
     * substring.
     */
    private StringBuilder FormatParameterSPE(String sCodParam, String sValueParam, int iTamParam) {
        String sCodParamHex;
        StringBuilder oParamMount = new StringBuilder();
        sCodParamHex = StringUtils.hexToAscii(sCodParam);
        String sSizeParam = Integer.toHexString(iTamParam);
        sSizeParam = StringUtils.leftPad(sSizeParam, 4, '0');
        sSizeParam = StringUtils.hexToAscii(sSizeParam);

        oParamMount.append(sCodParamHex.substring(0, 2));
        oParamMount.append(sSizeParam.substring(0, 2));
        oParamMount.append(sValueParam.substring(0, iTamParam));
        return oParamMount;
    }

    /**
     * Same layout as the StringBuilder overload, but it copies iTamParam + 4 bytes into the start
     * of buffer and returns that count. This relies on each character becoming one byte in the
     * default charset, and buffer must hold at least that many bytes.
     */
    private int FormatParameterSPE(String sCodParam, String sValueParam, int iTamParam, byte[] buffer) {
        String sCodParamHex;
        sCodParamHex = StringUtils.hexToAscii(sCodParam);
        String sSizeParam = Integer.toHexString(iTamParam);
        sSizeParam = StringUtils.leftPad(sSizeParam, 4, '0');
        sSizeParam = StringUtils.hexToAscii(sSizeParam);

        String sParamMount = sCodParamHex.substring(0, 2) + sSizeParam.substring(0, 2) + sValueParam.substring(0, iTamParam);
        byte[] aux = sParamMount.getBytes();

        int iTotalSize = iTamParam + 4;

        System.arraycopy(aux, 0, buffer, 0, iTotalSize);
        return iTotalSize;
    }

    public CDTEFMobile getDTEFMobile() {
        return this.oDTEFMobile;
    }

    /**
     * executeCommand and abortEx treat SERIAL_OK as a completed write and SERIAL_NOT_OPEN or
     * SERIAL_ERROR as a link failure; any other value counts as a failed attempt.
     */
    protected abstract int sendMessage(byte[] buffer);

    /**
     * Reads with TIMEOUT_BLOCKING when the caller gives no timeout.
     */
    private int receiveMessage(byte[] buffer) {
        return receiveMessage(buffer, this.TIMEOUT_BLOCKING);
    }

    /**
     * A positive return is the number of bytes placed in buffer. Zero or a negative status means
     * nothing usable was read, and the USB receive path handles SERIAL_ERROR separately from all
     * other negative values.
     */
    protected abstract int receiveMessage(byte[] buffer, int timeout);

    /**
     * Sends the single ACK byte 0x06 with no framing.
     */
    protected void sendACK() {
        byte[] ack = new byte[1];
        ack[0] = 0x06;
        sendMessage(ack);
    }

    /**
     * Chooses the ACK reader by pinpad model at each call, as receiveCommand does.
     */
    protected int receiveACK() {
        if (SmartUtil.isModelWithUsbPinpad()) {
            return receiveACKUSB();
        } else {
            return receiveACKLegacy();
        }
    }

    /**
     * Makes up to three reads with TIMEOUT_DEFAULT and pauses 250 between empty ones. The loop
     * ends as soon as any byte arrives, whatever its value, so a NAK is returned at once and not
     * retried here. count grows only on empty reads.
     */
    protected int receiveACKUSB() {
        int result = SERIAL_NO_DATA;
        byte[] ack = new byte[1];
        int count = 0;
        do {
            if (receiveMessage(ack, TIMEOUT_DEFAULT) > 0)
                result = ack[0];
            else
                count++;
            if (result == SERIAL_NO_DATA) {
                logDebugPP("[BCProtocol-receiveACK]", "receiveACK: SERIAL_NO_DATA");
                oDTEFMobile.Sleep(250);
            }
        } while (result == SERIAL_NO_DATA && count < 3);

        // count > 2 with no data means all three reads came back empty.
        if ((result == SERIAL_NO_DATA) && (count > 2))
            logDebugPP("[BCProtocol-receiveACK]", "receiveACK: SERIAL_NO_DATA(2)");
        LOGGER.info("receiveACK: ret = " + result + ", count = " + count);
        return result;
    }

    /**
     * A single read. It returns the received byte, which may be something other than ACK, or
     * SERIAL_NO_DATA when nothing arrived.
     */
    protected int receiveACKLegacy() {
        int result = SERIAL_NO_DATA;
        byte[] ack = new byte[1];
        if (receiveMessage(ack, TIMEOUT_DEFAULT) > 0)
            result = ack[0];
        return result;
    }

    /**
     * Sends the NAK byte 0x15. receiveCommand uses it to ask for a frame again after a bad start
     * byte or a CRC mismatch.
     */
    protected void sendNAK() {
        byte[] nak = new byte[1];
        nak[0] = 0x15;
        sendMessage(nak);
    }

    /**
     * Frames the command once and resends the same bytes until ACK or until numRetries send
     * attempts are used. It returns 0x06 on ACK and 31 on a send failure or on a missing ACK.
     * Otherwise it returns the last value seen: with numRetries 4 and four NAKs it sends four
     * times and returns 21, which trataRetorno maps to 33.
     */
    protected int executeCommand(String command, int numRetries) {
        int ret, result, i = 0;
        byte[] msgSnd = createCommand(command);
        while (true) {
            ret = sendMessage(msgSnd);
            LOGGER.info("executeCommand: sendMessage = " + ret);
            // falha de comunicacao
            if (ret == SERIAL_NOT_OPEN || ret == SERIAL_ERROR) {
                result = 31;
                break;
            }
            // An ACK is awaited only after a clean write. Any other send result that is not a
            // failure counts as a used attempt.
            if (ret == SERIAL_OK) {
                ret = receiveACK();
                if (ret == 0x06) { // ACK
                    result = ret;
                    break;
                }
                // A missing ACK ends the command at once with 31 and no resend. Any other byte,
                // such as NAK, falls through to another attempt.
                if (ret == SERIAL_NO_DATA || ret == SERIAL_ERROR) {
                    result = 31;
                    break;
                }
            }
            // numRetries counts send attempts, so open's value of 1 means a single send with no
            // resend.
            if (++i >= numRetries) {
                result = ret;
                break;
            }
        }
        LOGGER.info("executeCommand: result = " + result);
        return result;
    }

    /**
     * Uses the long TIMEOUT_NO_BLOCKING as the default wait for a reply.
     */
    protected byte[] receiveCommand() {
        return receiveCommand(this.TIMEOUT_NO_BLOCKING);
    }

    /**
     * The path is chosen again on every call, so the model check decides both the framing rules
     * and the carry-over behaviour.
     */
    protected byte[] receiveCommand(int timeOut) {
        if (SmartUtil.isModelWithUsbPinpad()) {
            return receiveCommandUSB(timeOut);
        } else {
            return receiveCommandLegacy(timeOut);
        }
    }

    /**
     * Tries up to three frames, each from a fresh read of at most 1028 bytes. On success it
     * returns 0x06 followed by the payload, including its closing 0x17. The leading 0x06 lets
     * callers test resp[0] and find the command id at indexes 1 to 3.
     */
    private byte[] receiveCommandLegacy(int timeOut) {
        byte[] response;

        int i;
        byte cBuffer;
        ByteArrayOutputStream bufferEncryptedBlock = new ByteArrayOutputStream();

        for (i = 0; i < 3; ++i) {
            response = new byte[1028];
            int dStatus = receiveMessage(response, timeOut);
            // An empty read ends the call at once with SERIAL_NO_DATA and sends no NAK.
            if (dStatus <= 0) {
                return new byte[]{(byte) SERIAL_NO_DATA};
            }
            // The first byte is checked against the transport status values and against 4 before
            // the frame is parsed. A first byte of 4 is returned as 13.
            cBuffer = response[0];
            response = Arrays.copyOf(response, dStatus);
            if (cBuffer == SERIAL_NOT_OPEN) {
                return new byte[]{15};
            }
            if (cBuffer == SERIAL_ERROR) {
                return new byte[]{31};
            }
            if (cBuffer == SERIAL_NO_DATA) {
                return new byte[]{(byte) SERIAL_NO_DATA};
            }
            if (cBuffer == 4) {
                return new byte[]{13};
            }
            // A frame that does not begin with 0x16 (22) is dropped and a NAK is sent on the first
            // two attempts. On the third attempt parsing goes ahead regardless.
            if (cBuffer != 22) {
                bufferEncryptedBlock = new ByteArrayOutputStream();
                if (i < 2) {
                    this.sendNAK();
                    continue;
                }
            }
            int j;
            // Collects the payload from index 1 up to and including the first 0x17. The 0x17 is
            // written too, since it is not 0, which matches the CRC input of createCommand. Zero
            // bytes are left out of the CRC data.
            for (j = 1; cBuffer != 23 && j < response.length; ++j) {
                cBuffer = response[j];
                // Any of the bytes 13, 20 or 41 met inside the payload ends the call with that
                // byte as the status.
                if (cBuffer == 13 || cBuffer == 20 || cBuffer == 41)
                    return new byte[]{cBuffer};
                if (cBuffer != 0) {
                    bufferEncryptedBlock.write(cBuffer);
                }
            }
            // The expected CRC is taken from the last two bytes of this read, so the check passes
            // only when the read ends with the frame's CRC.
            if (cBuffer == 23 && this.isValidCRC16(new byte[]{response[response.length - 2], response[response.length - 1]}, bufferEncryptedBlock.toByteArray())) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                baos.write(6);
                try {
                    baos.write(bufferEncryptedBlock.toByteArray());
                    return baos.toByteArray();
                } catch (IOException exception) {
                    LOGGER.error(exception.getMessage(), exception);
                }
                // If writing the payload throws, the attempt is treated as failed and the loop
                // moves on to the next read without a NAK.
                continue;
            }
            // A missing 0x17 or a CRC mismatch discards the collected bytes and sends a NAK,
            // except on the third attempt.
            bufferEncryptedBlock = new ByteArrayOutputStream();
            if (i < 2) {
                this.sendNAK();
            }
        }
        // Reached after three rejected frames.
        return new byte[]{(byte) SERIAL_NO_DATA};
    }

    /**
     * Same frame rules as the legacy path with a 2048-byte buffer, except that the CRC is read
     * from the two bytes right after the 0x17. Bytes past the CRC that begin a new frame are kept
     * in response_aux for the next call, and a SERIAL_ERROR read is returned as 31.
     */
    private byte[] receiveCommandUSB(int timeOut) {
        byte[] response = new byte[2048];
        int i;
        byte cBuffer;
        ByteArrayOutputStream bufferEncryptedBlock = new ByteArrayOutputStream();
        for (i = 0; i < 3; ++i) {
            int dStatus;
            // resposta excedente guardada da leitura anterior
            if (response_aux[0] != 0) {
                // The carry-over array is used whole, so its length stands in for the read count.
                dStatus = response_aux.length;
                System.arraycopy(response_aux, 0, response, 0, dStatus);
                // Zeroing the array marks the carry-over as used. The next call then reads from
                // the link, unless this call stores a new remainder.
                Arrays.fill(response_aux, (byte) 0);
            } else {
                // A fresh buffer is needed because copyOf below may have shortened the previous
                // one.
                response = new byte[2048];
                dStatus = receiveMessage(response, timeOut);
            }
            if (dStatus > 0) {
                cBuffer = response[0];
                LOGGER.info("receiveCommand: ret = " + cBuffer + ", len = " + dStatus);
                response = Arrays.copyOf(response, dStatus);
                if (cBuffer == SERIAL_NOT_OPEN) {
                    return new byte[]{15};
                }
                if (cBuffer == SERIAL_ERROR) {
                    return new byte[]{31};
                }
                if (cBuffer == SERIAL_NO_DATA) {
                    return new byte[]{(byte) SERIAL_NO_DATA};
                }
                if (cBuffer == 4) {
                    return new byte[]{13};
                }
                if (cBuffer != 22) {
                    bufferEncryptedBlock = new ByteArrayOutputStream();
                    if (i < 2) {
                        this.sendNAK();
                        continue;
                    }
                }
                int j;
                // When the 0x17 is read, j is incremented once more before the test stops the
                // loop, so j ends one past the 0x17, where the CRC starts.
                for (j = 1; (cBuffer != 23) && j < response.length; ++j) {
                    cBuffer = response[j];
                    if (cBuffer == 13 || cBuffer == 20 || cBuffer == 41)
                        return new byte[]{cBuffer};
                    if (cBuffer != 0) {
                        bufferEncryptedBlock.write(cBuffer);
                    }
                }
                logDebugPP("[BCProtocol-receiveCommand]", "i = " + j);
                logDebugPP("[BCProtocol-receiveCommand]", "len(response) =" + dStatus);

                // The j + 1 bound keeps a frame cut off right after its 0x17 from indexing past
                // the read and sends it to the NAK branch instead.
                if (cBuffer == 23 && j + 1 < response.length && this.isValidCRC16(new byte[]{response[j], response[j + 1]}, bufferEncryptedBlock.toByteArray())) {
                    // j now points just past the CRC. For example, a 20-byte read holding a
                    // 12-byte frame leaves j at 12 with 8 bytes still to consider.
                    j += 2;

                    if (dStatus > j) {
                        // A following 0x16 starts another frame, so the rest of the read is saved.
                        // In the example above, the 8 remaining bytes become response_aux.
                        if (response[j] == 0x16) {
                            response_aux = Arrays.copyOfRange(response, j, response.length);
                            logDebugPP("[BCProtocol-receiveCommand]", "response_aux.length = " + response_aux.length);
                        } else {
                            logDebugPP("[BCProtocol-receiveCommand]", "CRCOK(3)");
                            // Bytes after the CRC that do not start a frame are dropped, and the
                            // carry-over is cleared.
                            Arrays.fill(response_aux, (byte) 0);
                        }
                    } else {
                        logDebugPP("[BCProtocol-receiveCommand]", "CRCOK(4)");
                        Arrays.fill(response_aux, (byte) 0);
                    }
                    logDebugPP("[BCProtocol-receiveCommand]", "CRCOK(0)");

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    baos.write(6);
                    try {
                        baos.write(bufferEncryptedBlock.toByteArray());
                        return baos.toByteArray();
                    } catch (IOException exception) {
                        LOGGER.error(exception.getMessage(), exception);
                    }

                } else {
                    // A bad frame is discarded and a NAK is sent on the first two attempts; the
                    // third failure leads to the SERIAL_NO_DATA return after the loop.
                    bufferEncryptedBlock = new ByteArrayOutputStream();
                    if (i < 2) {
                        this.sendNAK();
                    }
                }
            } else if (dStatus == SERIAL_ERROR) {
                return new byte[]{31};
            } else {
                return new byte[]{(byte) SERIAL_NO_DATA};
            }

        }
        return new byte[]{(byte) SERIAL_NO_DATA};
    }

    /**
     * Builds 0x16, the command bytes, 0x17, then the CRC high and low bytes. For "OPN" the frame
     * is 7 bytes: 0x16, 'O', 'P', 'N', 0x17 and two CRC bytes.
     */
    private byte[] createCommand(String command) {
        int i, crc;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            String cmdComplete = command + "\u0017";
            // One byte per character, as the lengths in the commands count them.
            byte[] cmdCompleteB = cmdComplete.getBytes(StandardCharsets.ISO_8859_1);
            // The CRC covers the command and the closing 0x17 but not the leading 0x16, which is
            // the same data receiveCommand passes to isValidCRC16.
            crc = makeCRC16(cmdCompleteB);
            baos.write(0x16); // SYN
            baos.write(cmdCompleteB);
            // High byte first, matching the order isValidCRC16 compares.
            i = crc >> 8;
            baos.write((byte) i);
            i = crc & 0xFF;
            baos.write((byte) i);
        } catch (Exception exception) {
            LOGGER.error(exception.getMessage(), exception);
        }
        return baos.toByteArray();
    }

    /**
     * Drops the leading 0x06 and the three-letter command id at indexes 1 to 3, plus the closing
     * 0x17. For 0x06 "GIN000005hello" 0x17 it yields "000005hello": result code "000", length
     * "005", data "hello".
     */
    private byte[] recuperaResp(byte[] resp) {
        return Arrays.copyOfRange(resp, 4, resp.length - 1);
    }

    /**
     * Copies the default-charset bytes of sData into the start of output, cut at output's length.
     * The rest of output is left as it was and no terminator is added.
     */
    private void copyResponseData(String sData, byte[] output) {
        byte[] data = sData.getBytes();
        System.arraycopy(data, 0, output, 0, Math.min(data.length, output.length));
    }

    /**
     * Maps link-level values to result codes: SERIAL_NO_DATA becomes 34 and 6 becomes 0. 31, 11,
     * 13 and 15 pass through unchanged, and every other value, for example a NAK of 21 or a
     * payload byte of 20 or 41, becomes 33.
     */
    protected int trataRetorno(int par) {
        int result;
        LOGGER.info("trataRetorno: param = " + par);
        if (par == SERIAL_NO_DATA)
            par = 34;
        else if (par == 6)
            par = 0;
        else if (par == 21 || (par != 31 && par != 11 && par != 13 && par != 15))
            par = 33;
        result = par;
        LOGGER.info("trataRetorno: result = " + result);
        return result;
    }

    /**
     * A bitwise CRC-16 with polynomial 0x1021, starting value 0, most significant bit first. For
     * the single byte 0x01, the first seven passes only shift c up to 0x8000, and the eighth pass
     * XORs in the polynomial, giving 0x1021.
     */
    protected int makeCRC16(byte[] pointer) {

        int i, bit;
        int len = pointer.length;

        int FinalCode = 0x0000;
        int temp = 0x0000;
        int d, c;
        i = 0;
        while (len > 0) {
            // pega o proximo byte
            d = pointer[i];
            // The mask keeps negative bytes correct: the byte 0xFF, held as -1, becomes 0xFF00.
            c = d << 8 & 0xFFFF;
            bit = 0;
            while (bit < 8) {
                // The top bit of FinalCode XOR c decides whether the shifted value is XORed with
                // 0x1021. Masking with 0xFFFF keeps the register at 16 bits.
                temp = (FinalCode ^ c);
                if ((temp & 0x8000) != 0)
                    FinalCode = (FinalCode << 1 & 0xFFFF) ^ 0x1021;
                else
                    FinalCode = FinalCode << 1 & 0xFFFF;
                c = c << 1 & 0xFFFF;
                bit++;
            }
            len--;
            i++;
        }
        return FinalCode;
    }

    /**
     * Only sets the cancel flag. The polling loops check it when a read returns no data, then call
     * abort and return 13, so cancellation takes effect at the next empty poll.
     */
    @Override
    public void cancel() {
        this.oDTEFMobile.setaOperacaoCancelada(true);
    }


    /**
     * The port name is not used; it opens the pinpad the same way as open().
     */
    @Override
    public int open(String oPrinterCOMsName) {
        return this.open();
    }

    /**
     * Sends OPN with one attempt and, once it is acknowledged, reads the reply. Only the reply's
     * first byte is checked: anything other than 0x06 is mapped through trataRetorno and followed
     * by abort. An unacknowledged command returns 15.
     */
    @Override
    public int open() {
        int result, status;
        status = executeCommand("OPN", 1);
        if (status == 0x06) {
            status = receiveCommand()[0];
            if (status != 0x06) {
                result = trataRetorno(status);
                this.abort();
            } else {
                result = 0;
            }
        } else {
            result = 15;
        }
        return result;
    }

    /**
     * Sends CLO with a fixed "032" length and the version padded with spaces to 32 characters, and
     * returns the reply's three-digit result code. An unacknowledged command returns 31.
     */
    @Override
    public int close(String sBlknVersion) {
        int result, status;
        String sLenght;
        sLenght = "032" + StringUtils.rightPad(sBlknVersion, 32, ' ');
        status = executeCommand("CLO" + sLenght, 4);
        if (status == 0x06) {
            byte[] resp = receiveCommand();
            status = resp[0];
            if (status != 0x06) {
                result = trataRetorno(status);
            } else {
                byte[] sRespData = recuperaResp(resp);
                result = Integer.parseInt(new String(sRespData).substring(0, 3));
            }
        } else {
            result = 31;
        }
        return result;
    }

    /**
     * Always waits for the pinpad's answer to the abort byte.
     */
    @Override
    public int abort() {
        return this.abortEx(true);
    }

    /**
     * Sends 0x18, and with sendT17 reads one byte, up to three rounds until the result is 0. A
     * send failure is returned at once. Without sendT17 the loop stops after one send, since a
     * successful send yields SERIAL_OK (0).
     */
    @Override
    public int abortEx(boolean sendT17) {
        byte[] cDados = new byte[1];
        int status, result, ret = 0;
        do {
            // Set on every round because the read below puts the answer byte into a new cDados.
            cDados[0] = 0x18;
            status = sendMessage(cDados);
            if (status != SERIAL_OK)
                return status;
            if (sendT17) {
                cDados = new byte[1];
                int dStatus = receiveMessage(cDados, TIMEOUT_DEFAULT);
                if (dStatus > 0)
                    status = cDados[0];
                // An answer of 4 counts as success. When no byte arrives, status keeps the send
                // result SERIAL_OK, so result is 0 and the loop ends too.
                if (status == 4)
                    result = 0;
                else
                    result = status;
                ret++;
            } else
                result = status;
        } while (result != 0 && ret < 3);
        return result;
    }


    /**
     * On USB models the text goes to the pinpad. Otherwise it is shown on the host and 0 is
     * returned with no exchange.
     */
    @Override
    public int display(String sMsg) {
        if (SmartUtil.isModelWithUsbPinpad()) {
            return this.displayPinpad(sMsg);
        }

        // Messages of 17 to 32 characters are split by quebrar16. Shorter and longer ones are
        // passed unchanged.
        if (sMsg.length() > 16 && sMsg.length() <= 32) {
            this.oDTEFMobile.mensagem(CFuncoesComuns.quebrar16(sMsg));
        } else {
            this.oDTEFMobile.mensagem(sMsg);
        }
        LOGGER.debug("display: " + 0 + ", input=[" + sMsg + "]");
        return 0;
    }

    /**
     * Same routing as display, but on the host the text is always passed unchanged.
     */
    @Override
    public int displayEx(String sMsg) {
        if (SmartUtil.isModelWithUsbPinpad()) {
            return this.displayPinpadEx(sMsg);
        } else {
            this.oDTEFMobile.mensagem(sMsg);
        }
        LOGGER.debug("displayEx: " + 0 + ", input=[" + sMsg + "]");
        return 0;
    }

    /**
     * Sends GPN with a three-digit length, so a 7-character sInData becomes "GPN007" plus the
     * data. It then polls with the short timeout while the result is 1 (no data yet), 2
     * (notification shown) or a parsed code of 41. On code 0 the data after the result and length
     * fields is copied into sOutPinBlock.
     */
    @Override
    public int getPin(String sInData, byte[] sOutPinBlock, byte[] cProgressMsg) {

        int result, status;
        String sLenght;

        sLenght = "" + sInData.length();
        sLenght = StringUtils.leftPad(sLenght, 3, '0');
        status = executeCommand("GPN" + sLenght + sInData, 4);
        if (status == 0x06) {
            do {
                // The short timeout makes each empty poll return soon, so cancellation is noticed
                // without waiting for the long default.
                byte[] resp = receiveCommand(this.TIMEOUT_BLOCKING);
                status = resp[0];
                if (status == 0x06) {

                    // Indexes 1 to 3 hold the reply's command id. "NTM" marks a notification, not
                    // the final answer.
                    String sProgressMsg = new String(Arrays.copyOfRange(resp, 0x01, 0x04));
                    byte[] sRespData = recuperaResp(resp);
                    String sRespDataS = new String(sRespData);
                    if (sProgressMsg.equalsIgnoreCase("NTM")) {
                        // Together with the substring in the next line, this skips the result code
                        // and the length field, so the text shown starts at index 6 of the cut
                        // reply.
                        sRespDataS = sRespDataS.substring(3, sRespDataS.length());
                        this.oDTEFMobile.mensagem(sRespDataS.substring(3, sRespDataS.length()));
                        try {
                            Thread.sleep(this.TIMEOUT_NOTIFY);
                        } catch (InterruptedException exception) {
                            LOGGER.error(exception.getMessage(), exception);
                        }
                        // 2 keeps the loop going after the pause, waiting for the final answer.
                        result = 2;
                    } else {
                        // The final answer's code. Data is copied only for code 0 and only past
                        // the six characters of code and length.
                        result = Integer.parseInt(sRespDataS.substring(0, 3));
                        if (result == 0) {
                            if (sRespDataS.length() > 3) {
                                String sAux = sRespDataS.substring(6, sRespDataS.length());
                                copyResponseData(sAux, sOutPinBlock);
                            }
                        }
                    }
                } else if (status == SERIAL_NO_DATA) {
                    // No data arrived in this poll. The cancel flag decides between aborting with
                    // 13 and polling again with 1.
                    if (this.oDTEFMobile.operacaoCancelada() == 1) {
                        this.oDTEFMobile.setaOperacaoCancelada(true);
                        abort();
                        result = 13;
                    } else {
                        result = 1;
                    }
                } else {
                    result = trataRetorno(status);
                }
            } while (result == 1 || result == 41 || result == 2);
        } else {
            result = trataRetorno(status);
        }
        return result;
    }

    /**
     * Sends ENB and reads one reply with the default timeout. Output is copied only for code 0
     * with a length field above 0. An unacknowledged command returns executeCommand's value
     * unmapped, such as 31.
     */
    @Override
    public int encryptBuffer(String sInput, byte[] sOutput) {

        int result, status;
        String sLenght;
        sLenght = "" + sInput.length();
        sLenght = StringUtils.leftPad(sLenght, 3, '0');
        status = executeCommand("ENB" + sLenght + sInput, 4);
        if (status == 6) {
            byte[] resp = receiveCommand();
            status = resp[0];
            if (status == 0x06) {
                byte[] sRespData = recuperaResp(resp);
                String sRespDataS = new String(sRespData);
                result = Integer.parseInt(sRespDataS.substring(0, 3));
                if (result == 0) {
                    if (sRespDataS.length() > 3) {
                        int nAux = Integer.parseInt(sRespDataS.substring(3, 6));
                        if (nAux > 0) {
                            String sAux = sRespDataS.substring(6, sRespDataS.length());
                            copyResponseData(sAux, sOutput);
                        }
                    }
                }
            } else {
                result = trataRetorno(status);
            }
        } else {
            result = status;
        }
        return result;
    }

    /**
     * Same single-reply pattern as encryptBuffer, with the GDU command. The length field must be
     * three digits or parseInt throws.
     */
    @Override
    public int getDUKPT(String sInput, byte[] sOutput) {
        int result, status;
        String sLenght;
        sLenght = "" + sInput.length();
        sLenght = StringUtils.leftPad(sLenght, 3, '0');
        status = executeCommand("GDU" + sLenght + sInput, 4);
        if (status == 6) {
            byte[] resp = receiveCommand();
            status = resp[0];
            if (status == 0x06) {
                byte[] sRespData = recuperaResp(resp);
                String sRespDataS = new String(sRespData);
                result = Integer.parseInt(sRespDataS.substring(0, 3));
                if (result == 0) {
                    if (sRespDataS.length() > 3) {
                        int nAux = Integer.parseInt(sRespDataS.substring(3, 6));
                        if (nAux > 0) {
                            String sAux = sRespDataS.substring(6, sRespDataS.length());
                            copyResponseData(sAux, sOutput);
                        }
                    }
                }
            } else {
                result = trataRetorno(status);
            }
        } else
            result = status;
        return result;
    }

    /**
     * Same polling loop as getPin with the RMC command, but the final answer's code is returned
     * without copying any data.
     */
    @Override
    public int removeCard(String sInput) {

        int result, status;
        String sLenght;
        sLenght = "" + sInput.length();
        sLenght = StringUtils.leftPad(sLenght, 3, '0');
        status = executeCommand("RMC" + sLenght + sInput, 4);
        if (status == 0x06) {
            do {
                byte[] resp = receiveCommand(this.TIMEOUT_BLOCKING);
                status = resp[0];
                if (status == 0x06) {

                    String sProgressMsg = new String(Arrays.copyOfRange(resp, 0x01, 0x04));
                    byte[] sRespData = recuperaResp(resp);
                    String sRespDataS = new String(sRespData);
                    if (sProgressMsg.equalsIgnoreCase("NTM")) {
                        sRespDataS = sRespDataS.substring(3, sRespDataS.length());
                        this.oDTEFMobile.mensagem(sRespDataS.substring(3, sRespDataS.length()));
                        try {
                            Thread.sleep(this.TIMEOUT_NOTIFY);
                        } catch (InterruptedException exception) {
                            LOGGER.error(exception.getMessage(), exception);
                        }
                        result = 2;
                    } else {
                        result = Integer.parseInt(sRespDataS.substring(0, 3));
                    }
                } else if (status == SERIAL_NO_DATA) {
                    if (this.oDTEFMobile.operacaoCancelada() == 1) {
                        this.oDTEFMobile.setaOperacaoCancelada(true);
                        abort();
                        result = 13;
                    } else {
                        result = 1;
                    }
                } else {
                    result = trataRetorno(status);
                }
            } while (result == 1 || result == 41 || result == 2);
        } else {
            result = trataRetorno(status);
        }
        return result;
    }

    /**
     * Always sends exactly two input characters: the first two of sInput, or "00" when it is
     * shorter. So the length field is fixed at "002".
     */
    @Override
    public int getInfo(String sInput, byte[] sOutput) {

        int result, status;
        String sLenght;
        sLenght = "002";
        if (sInput.length() >= 2)
            sInput = sInput.substring(0, 2);
        else sInput = "00";
        status = executeCommand("GIN" + sLenght + sInput, 4);
        if (status == 0x06) {
            byte[] resp = receiveCommand();
            status = resp[0];
            if (status == 0x06) {
                byte[] sRespData = recuperaResp(resp);
                String sRespDataS = new String(sRespData);
                result = Integer.parseInt(sRespDataS.substring(0, 3));
                if (result == 0) {
                    if (sRespDataS.length() > 3) {
                        int nAux = Integer.parseInt(sRespDataS.substring(3, 6));
                        if (nAux > 0) {
                            String sAux = sRespDataS.substring(6, sRespDataS.length());
                            LOGGER.debug("getInfo: " + sAux);
                            copyResponseData(sAux, sOutput);
                        }
                    }
                }
            } else {
                result = trataRetorno(status);
            }
        } else {
            // An unacknowledged GIN returns 34, not the executeCommand value.
            result = 34;
        }
        return result;
    }

    /**
     * Polling loop with the GCR command. On USB models each poll uses the long default timeout
     * instead of TIMEOUT_BLOCKING. The loop repeats only on 1 or 2, so a parsed code of 41 ends it
     * here.
     */
    @Override
    public int getCard(String sInput, byte[] sOutput) {

        int result, status;
        String sLenght;
        sLenght = "" + sInput.length();
        sLenght = StringUtils.leftPad(sLenght, 3, '0');
        status = executeCommand("GCR" + sLenght + sInput, 4);
        if (status == 0x06) {
            do {
                byte[] resp;
                if (SmartUtil.isModelWithUsbPinpad()) {
                    resp = receiveCommand();
                } else {
                    resp = receiveCommand(this.TIMEOUT_BLOCKING);
                }

                status = resp[0];
                logDebugPP("[BCProtocol]", "getCard: " + status);

                if (status == 0x06) {

                    String sProgressMsg = new String(Arrays.copyOfRange(resp, 0x01, 0x04));

                    byte[] sRespData = recuperaResp(resp);
                    String sRespDataS = new String(sRespData);
                    if (sProgressMsg.equalsIgnoreCase("NTM")) {
                        sRespDataS = sRespDataS.substring(3, sRespDataS.length());
                        this.oDTEFMobile.mensagem(sRespDataS.substring(3, sRespDataS.length()));
                        try {
                            Thread.sleep(this.TIMEOUT_NOTIFY);
                        } catch (InterruptedException exception) {
                            LOGGER.error(exception.getMessage(), exception);
                        }
                        result = 2;
                    } else {
                        result = Integer.parseInt(sRespDataS.substring(0, 3));

                        if (result == 0) {
                            if (sRespDataS.length() > 3) {
                                String sAux = sRespDataS.substring(6, sRespDataS.length());
                                copyResponseData(sAux, sOutput);
                            }
                        }
                    }
                } else if (status == SERIAL_NO_DATA) {
                    if (this.oDTEFMobile.operacaoCancelada() == 1) {
                        this.oDTEFMobile.setaOperacaoCancelada(true);
                        abort();
                        result = 13;
                    } else {
                        result = 1;
                    }
                } else {
                    result = trataRetorno(status);
                }
            } while (result == 1 || result == 2);
        } else {
            result = trataRetorno(status);
        }
        // On USB models a final 31 is followed by abort, so the pinpad is not left inside the card
        // read.
        if (result == 31 && SmartUtil.isModelWithUsbPinpad()) {
            LOGGER.info("getCard: PP_COMMERR aborting...");
            this.abort();
        }
        LOGGER.info("getCard: result = " + result);
        return result;
    }

    /**
     * Sends three length-prefixed fields after GOC. For example, 10 characters of input, 4 of tags
     * and an empty XML give "GOC010…004…000". The reply is polled like getPin, and the data is
     * copied into sOutChipData.
     */
    @Override
    public int goOnChip(String sInData, String sListTags, String sOptXml, byte[] sOutChipData) {
        String sLenght;
        LOGGER.debug(String.format("sInput=%s, sTags=%s, sTagsOpt=%s", sInData, sListTags, sOptXml));

        sLenght = "" + sInData.length();
        sLenght = StringUtils.leftPad(sLenght, 3, '0');
        StringBuilder sb = new StringBuilder();

        sb.append("GOC");
        sb.append(sLenght);
        sb.append(sInData);

        sLenght = "" + sListTags.length();
        sLenght = StringUtils.leftPad(sLenght, 3, '0');
        sb.append(sLenght);
        sb.append(sListTags);

        sLenght = "" + sOptXml.length();
        sLenght = StringUtils.leftPad(sLenght, 3, '0');
        sb.append(sLenght);
        sb.append(sOptXml);

        int result, status;

        status = executeCommand(sb.toString(), 4);
        if (status == 0x06) {
            do {
                byte[] resp = receiveCommand(this.TIMEOUT_BLOCKING);
                status = resp[0];
                if (status == 0x06) {
                    String sProgressMsg = new String(Arrays.copyOfRange(resp, 0x01, 0x04));
                    byte[] sRespData = recuperaResp(resp);
                    String sRespDataS = new String(sRespData);
                    if (sProgressMsg.equalsIgnoreCase("NTM")) {
                        sRespDataS = sRespDataS.substring(3, sRespDataS.length());
                        this.oDTEFMobile.mensagem(sRespDataS.substring(3, sRespDataS.length()));
                        try {
                            Thread.sleep(this.TIMEOUT_NOTIFY);
                        } catch (InterruptedException exception) {
                            LOGGER.error(exception.getMessage(), exception);
                        }
                        result = 2;
                    } else {
                        result = Integer.parseInt(sRespDataS.substring(0, 3));
                        if (result == 0) {
                            if (sRespDataS.length() > 3) {
                                String sAux = sRespDataS.substring(6, sRespDataS.length());
                                copyResponseData(sAux, sOutChipData);
                            }
                        }
                    }
                } else if (status == SERIAL_NO_DATA) {
                    if (this.oDTEFMobile.operacaoCancelada() == 1) {
                        this.oDTEFMobile.setaOperacaoCancelada(true);
                        abort();
                        result = 13;
                    } else {
                        result = 1;
                    }
                } else {
                    result = trataRetorno(status);
                }
            } while (result == 1 || result == 41 || result == 2);
        } else {
            result = trataRetorno(status);
        }
        return result;
    }

    /**
     * Sends FNC with two length-prefixed fields, the response data and the script, and reads one
     * reply. Data is copied into sRespEMV only for code 0 with a positive length field; an
     * unacknowledged command returns 34.
     */
    @Override
    public int finishChip(String sRespData, String sScript, byte[] sRespEMV) {
        int result, status;
        String sLenght;
        sLenght = "" + sRespData.length();
        sLenght = StringUtils.leftPad(sLenght, 3, '0');
        sLenght += sRespData;
        sLenght += StringUtils.leftPad("" + sScript.length(), 3, '0');
        sLenght += sScript;
        status = executeCommand("FNC" + sLenght, 4);
        if (status == 0x06) {
            byte[] resp = receiveCommand();
            status = resp[0];
            if (status == 0x06) {
                byte[] sRespData2 = recuperaResp(resp);
                String sRespDataS = new String(sRespData2);
                result = Integer.parseInt(sRespDataS.substring(0, 3));
                if (result == 0) {
                    if (sRespDataS.length() > 3) {
                        int nAux = Integer.parseInt(sRespDataS.substring(3, 6));
                        if (nAux > 0) {
                            String sAux = sRespDataS.substring(6, sRespDataS.length());
                            copyResponseData(sAux, sRespEMV);
                        }
                    }
                }
            } else {
                result = trataRetorno(status);
            }
        } else
            result = 34;
        return result;
    }

    /**
     * Each of the three table-load methods is a single exchange that returns the reply's code and
     * keeps no state here. Any order between them is left to the caller and the pinpad.
     */
    @Override
    public int tableLoadInit(String sRespData) {
        int result, status;
        String sLenght;
        sLenght = "" + sRespData.length();
        sLenght = StringUtils.leftPad(sLenght, 3, '0');
        status = executeCommand("TLI" + sLenght + sRespData, 4);
        if (status == 0x06) {
            byte[] resp = receiveCommand();
            status = resp[0];
            if (status == 0x06) {
                byte[] sRespData2 = recuperaResp(resp);
                String sRespDataS = new String(sRespData2);
                result = Integer.parseInt(sRespDataS.substring(0, 3));
            } else {
                result = trataRetorno(status);
            }
        } else
            result = 31;
        return result;
    }

    @Override
    public int tableLoadRec(String sInData) {
        int result, status;
        String sLenght;
        sLenght = "" + sInData.length();
        sLenght = StringUtils.leftPad(sLenght, 3, '0');
        status = executeCommand("TLR" + sLenght + sInData, 4);
        if (status == 0x06) {
            byte[] resp = receiveCommand();
            status = resp[0];
            if (status == 0x06) {
                byte[] sRespData2 = recuperaResp(resp);
                String sRespDataS = new String(sRespData2);
                result = Integer.parseInt(sRespDataS.substring(0, 3));
            } else {
                result = trataRetorno(status);
            }
        } else
            result = 31;
        return result;
    }

    @Override
    public int tableLoadEnd() {
        int result, status;
        status = executeCommand("TLE", 4);
        if (status == 0x06) {
            byte[] resp = receiveCommand();
            status = resp[0];
            if (status == 0x06) {
                byte[] sRespData2 = recuperaResp(resp);
                String sRespDataS = new String(sRespData2);
                result = Integer.parseInt(sRespDataS.substring(0, 3));
            } else {
                result = trataRetorno(status);
            }
        } else
            result = 31;
        return result;
    }

    /**
     * On code 0 with a positive length it copies exactly 10 bytes. Data shorter than that, or an
     * output array under 10 bytes, throws inside the try; the error is logged and the parsed code
     * is still returned.
     */
    @Override
    public int getTimeStamp(String sInData, byte[] sOutTimeStamp) {
        int result, status;
        String sLenght;
        sLenght = "" + sInData.length();
        sLenght = StringUtils.leftPad(sLenght, 3, '0');
        status = executeCommand("GTS" + sLenght + sInData, 4);
        if (status == 0x06) {
            byte[] resp = receiveCommand();
            status = resp[0];
            if (status == 0x06) {
                byte[] sRespData = recuperaResp(resp);
                String sRespDataS = new String(sRespData);
                result = Integer.parseInt(sRespDataS.substring(0, 3));
                if (result == 0) {
                    if (sRespDataS.length() > 3) {
                        int nAux = Integer.parseInt(sRespDataS.substring(3, 6));
                        if (nAux > 0) {
                            try {
                                String sAux = sRespDataS.substring(6, sRespDataS.length());
                                LOGGER.debug("getTimeStamp: " + sAux);
                                System.arraycopy(sAux.getBytes(), 0, sOutTimeStamp, 0, 10);
                            } catch (Exception exception) {
                                LOGGER.error(exception.getMessage(), exception);
                            }
                        }
                    }
                }
            } else {
                result = trataRetorno(status);
            }
        } else
            result = 31;
        return result;
    }

    /**
     * Polling loop like getPin with the GEN command. The final data for code 0 is copied into
     * sSaida.
     */
    @Override
    public int genericCmd(String sEntrada, byte[] sSaida) {
        int result, status;
        String sLenght;
        sLenght = "" + sEntrada.length();
        sLenght = StringUtils.leftPad(sLenght, 3, '0');
        status = executeCommand("GEN" + sLenght + sEntrada, 4);
        if (status == 0x06) {
            do {
                byte[] resp = receiveCommand(this.TIMEOUT_BLOCKING);
                status = resp[0];
                if (status == 0x06) {

                    String sProgressMsg = new String(Arrays.copyOfRange(resp, 0x01, 0x04));

                    byte[] sRespData = recuperaResp(resp);
                    String sRespDataS = new String(sRespData);
                    if (sProgressMsg.equalsIgnoreCase("NTM")) {
                        sRespDataS = sRespDataS.substring(3, sRespDataS.length());
                        this.oDTEFMobile.mensagem(sRespDataS.substring(3, sRespDataS.length()));
                        try {
                            Thread.sleep(this.TIMEOUT_NOTIFY);
                        } catch (InterruptedException exception) {
                            LOGGER.error(exception.getMessage(), exception);
                        }
                        result = 2;
                    } else {
                        result = Integer.parseInt(sRespDataS.substring(0, 3));
                        if (result == 0) {
                            if (sRespDataS.length() > 3) {
                                String sAux = sRespDataS.substring(6, sRespDataS.length());
                                copyResponseData(sAux, sSaida);
                            }
                        }
                    }
                } else if (status == SERIAL_NO_DATA) {
                    if (this.oDTEFMobile.operacaoCancelada() == 1) {
                        this.oDTEFMobile.setaOperacaoCancelada(true);
                        abort();
                        result = 13;
                    } else {
                        result = 1;
                    }
                } else {
                    result = trataRetorno(status);
                }
            } while (result == 1 || result == 41 || result == 2);
        } else {
            result = trataRetorno(status);
        }
        return result;
    }

    /**
     * Polling loop like getPin with the CHP command. The final data for code 0 is copied into
     * sOut.
     */
    @Override
    public int chipDirect(String sInput, byte[] sOut) {
        int result, status;
        String sLenght;
        sLenght = "" + sInput.length();
        sLenght = StringUtils.leftPad(sLenght, 3, '0');
        status = executeCommand("CHP" + sLenght + sInput, 4);
        if (status == 0x06) {
            do {
                byte[] resp = receiveCommand(this.TIMEOUT_BLOCKING);
                status = resp[0];
                if (status == 0x06) {

                    String sProgressMsg = new String(Arrays.copyOfRange(resp, 0x01, 0x04));

                    byte[] sRespData = recuperaResp(resp);
                    String sRespDataS = new String(sRespData);
                    if (sProgressMsg.equalsIgnoreCase("NTM")) {
                        sRespDataS = sRespDataS.substring(3, sRespDataS.length());
                        this.oDTEFMobile.mensagem(sRespDataS.substring(3, sRespDataS.length()));
                        try {
                            Thread.sleep(this.TIMEOUT_NOTIFY);
                        } catch (InterruptedException exception) {
                            LOGGER.error(exception.getMessage(), exception);
                        }
                        result = 2;
                    } else {
                        result = Integer.parseInt(sRespDataS.substring(0, 3));
                        if (result == 0) {
                            if (sRespDataS.length() > 3) {
                                String sAux = sRespDataS.substring(6, sRespDataS.length());
                                copyResponseData(sAux, sOut);
                            }
                        }
                    }
                } else if (status == SERIAL_NO_DATA) {
                    if (this.oDTEFMobile.operacaoCancelada() == 1) {
                        this.oDTEFMobile.setaOperacaoCancelada(true);
                        abort();
                        result = 13;
                    } else {
                        result = 1;
                    }
                } else {
                    result = trataRetorno(status);
                }
            } while (result == 1 || result == 41 || result == 2);
        } else {
            result = trataRetorno(status);
        }
        return result;
    }

    /**
     * Sends CNG and returns the reply's code with no data. An unacknowledged command returns 34.
     */
    @Override
    public int changeParameter(String sInput) {
        int result, status;
        String sLenght;
        sLenght = "" + sInput.length();
        sLenght = StringUtils.leftPad(sLenght, 3, '0');
        status = executeCommand("CNG" + sLenght + sInput, 4);
        if (status == 0x06) {
            byte[] resp = receiveCommand();
            status = resp[0];
            if (status == 0x06) {
                byte[] sRespData = recuperaResp(resp);
                String sRespDataS = new String(sRespData);
                result = Integer.parseInt(sRespDataS.substring(0, 3));
            } else {
                result = trataRetorno(status);
            }
        } else {
            result = 34;
        }

        return result;
    }


    /**
     * Polling loop with the same shape as getCard, CKE command, model-dependent timeout and
     * repeats only on 1 or 2, but with no abort after a final 31.
     */
    @Override
    public int checkEvent(String sInput, byte[] sOut) {
        int result, status;
        String sLenght;
        sLenght = "" + sInput.length();
        sLenght = StringUtils.leftPad(sLenght, 3, '0');
        status = executeCommand("CKE" + sLenght + sInput, 4);
        if (status == 0x06) {
            do {
                byte[] resp;
                if (SmartUtil.isModelWithUsbPinpad()) {
                    resp = receiveCommand();
                } else {
                    resp = receiveCommand(this.TIMEOUT_BLOCKING);
                }

                status = resp[0];
                logDebugPP("[BCProtocol]", "getCard: " + status);

                if (status == 0x06) {

                    String sProgressMsg = new String(Arrays.copyOfRange(resp, 0x01, 0x04));

                    byte[] sRespData = recuperaResp(resp);
                    String sRespDataS = new String(sRespData);
                    if (sProgressMsg.equalsIgnoreCase("NTM")) {
                        sRespDataS = sRespDataS.substring(3, sRespDataS.length());
                        this.oDTEFMobile.mensagem(sRespDataS.substring(3, sRespDataS.length()));
                        try {
                            Thread.sleep(this.TIMEOUT_NOTIFY);
                        } catch (InterruptedException exception) {
                            LOGGER.error(exception.getMessage(), exception);
                        }
                        result = 2;
                    } else {
                        result = Integer.parseInt(sRespDataS.substring(0, 3));

                        if (result == 0) {
                            if (sRespDataS.length() > 3) {
                                String sAux = sRespDataS.substring(6, sRespDataS.length());
                                copyResponseData(sAux, sOut);
                            }
                        }
                    }
                } else if (status == SERIAL_NO_DATA) {
                    if (this.oDTEFMobile.operacaoCancelada() == 1) {
                        this.oDTEFMobile.setaOperacaoCancelada(true);
                        abort();
                        result = 13;
                    } else {
                        result = 1;
                    }
                } else {
                    result = trataRetorno(status);
                }
            } while (result == 1 || result == 2);
        } else {
            result = trataRetorno(status);
        }
        return result;
    }

    /**
     * Builds a GIX request from the pieces cmdType, tagId ("02") and tagValue, and takes its
     * three-digit length from the assembled input's character count. The reply is handled like
     * getInfo, and an unacknowledged command returns 34.
     */
    @Override
    public int getFullKeyMapAbecs(byte[] outputBuffer) {
        int result, status;
        String getInfoHexReq;
        String cmdType = StringUtils.hexToAscii("0001").toString();
        String tagId = Integer.toHexString(2).toString();
        tagId = StringUtils.leftPad(tagId, 2, '0');
        String tagLen = "16";
        String tagValue = StringUtils.hexToAscii("91").toString();
        String cmdInput = cmdType + tagId + tagValue;
        getInfoHexReq = "GIX" + StringUtils.leftPad("" + cmdInput.length(), 3, '0') + cmdInput;

        status = executeCommand(getInfoHexReq, 4);
        if (status == 0x06) {
            byte[] resp = receiveCommand();
            status = resp[0];
            if (status == 0x06) {
                byte[] sRespData = recuperaResp(resp);
                String sRespDataS = new String(sRespData);
                result = Integer.parseInt(sRespDataS.substring(0, 3));
                if (result == 0) {
                    if (sRespDataS.length() > 3) {
                        int nAux = Integer.parseInt(sRespDataS.substring(3, 6));
                        if (nAux > 0) {
                            String sAux = sRespDataS.substring(6, sRespDataS.length());
                            LOGGER.debug("getFullKeyMapAbecs: " + sAux);
                            copyResponseData(sAux, outputBuffer);
                        }
                    }
                }
            } else {
                result = trataRetorno(status);
            }
        } else {
            result = 34;
        }
        return result;
    }

    /**
     * sInput is replaced by "00" before sending, so every call sends the same GIX request whatever
     * the caller passes.
     */
    @Override
    public int getInfoAbecs(String sInput, byte[] sOutput) {
        int result, status;
        String sLenght;
        sLenght = "002";
        sInput = "00";
        status = executeCommand("GIX" + sLenght + sInput, 4);
        if (status == 0x06) {
            byte[] resp = receiveCommand();
            status = resp[0];
            if (status == 0x06) {
                byte[] sRespData = recuperaResp(resp);
                String sRespDataS = new String(sRespData);
                result = Integer.parseInt(sRespDataS.substring(0, 3));
                if (result == 0) {
                    if (sRespDataS.length() > 3) {
                        int nAux = Integer.parseInt(sRespDataS.substring(3, 6));
                        if (nAux > 0) {
                            String sAux = sRespDataS.substring(6, sRespDataS.length());
                            LOGGER.debug("getInfo: " + sAux);
                            copyResponseData(sAux, sOutput);
                        }
                    }
                }
            } else {
                result = trataRetorno(status);
            }
        } else {
            result = 34;
        }
        return result;
    }

    /**
     * Sends DSP with a fixed "032" length and the text padded with spaces to 32 characters,
     * allowing two send attempts. It returns the reply's code, or 31 when the command is not
     * acknowledged.
     */
    private int displayPinpad(String sMsg) {
        int result;

        LOGGER.info("display: input=[" + sMsg + "]");
        int status;
        String sLenght;
        sLenght = "032" + StringUtils.rightPad(sMsg, 32, ' ');
        status = executeCommand("DSP" + sLenght, 2);
        if (status == 0x06) {
            byte[] resp = receiveCommand();
            status = resp[0];
            if (status == 0x06) {
                byte[] sRespData = recuperaResp(resp);
                result = Integer.parseInt(new String(sRespData).substring(0, 3));
            } else {
                result = trataRetorno(status);
            }
        } else {
            result = 31;
        }
        LOGGER.debug("display: " + result + ", input=[" + sMsg + "]");
        return result;
    }

    /**
     * Nests two lengths: "HELLO" becomes the inner field "005HELLO", whose 8 characters give
     * "DEX008005HELLO". Two send attempts are allowed, and it returns 31 when the command is not
     * acknowledged.
     */
    private int displayPinpadEx(String sMsg) {
        int result;

        LOGGER.info("displayEx: input=[" + sMsg + "]");
        int status;
        String sLenght;
        sLenght = "" + sMsg.length();
        sLenght = StringUtils.leftPad(sLenght, 3, '0');
        sLenght += sMsg;
        status = executeCommand("DEX" + StringUtils.leftPad("" + sLenght.length(), 3, '0') + sLenght, 2);
        if (status == 0x06) {
            byte[] resp = receiveCommand();
            status = resp[0];
            if (status == 0x06) {
                byte[] sRespData = recuperaResp(resp);
                result = Integer.parseInt(new String(sRespData).substring(0, 3));
            } else {
                result = trataRetorno(status);
            }
        } else {
            result = 31;
        }
        LOGGER.debug("display: " + result + ", input=[" + sMsg + "]");
        return result;
    }

    /**
     * Returns 0 without any exchange with the pinpad and leaves sOutputData unchanged.
     */
    @Override
    public int defineWKPAN(String sPAN, byte[] sOutputData) {
        return 0;
    }

}
