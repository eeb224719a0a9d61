/*
 * Runs payment transactions on the CDTEFMobile library and passes data to it through two kinds of
 * parameter: named parameters, and numbered slots set with setParameterC and read with
 * getParameterC. initialize stores the server host and sets the connection-type slot.
 * executeTransactionX chooses a pinpad mode (debug, smart POS, ABECS USB, USB, Bluetooth or none)
 * and copies named parameters into numbered slots. It then runs the library transaction, copies
 * result slots back into named parameters and releases pinpad and library resources.
 * executeTransactionEspecial follows the same pattern for special pinpad operations, while
 * confirm, undo and finalize each make one library call and then release.
 */
package com.belrelia.dtefmobile.provider.dtef;

import com.belrelia.dtefmobile.CDTEFMobile;
import com.belrelia.dtefmobile.CDTEFMobilePromptX;
import com.belrelia.dtefmobile.ConfigurationLoader;
import com.belrelia.dtefmobile.config.CConfig;
import com.belrelia.dtefmobile.config.Configuration;
import com.belrelia.dtefmobile.model.ConnectionType;
import com.belrelia.dtefmobile.model.OperationType;
import com.belrelia.dtefmobile.model.ParameterType;
import com.belrelia.dtefmobile.model.TransactionType;
import com.belrelia.dtefmobile.pinpad.PinpadAbecsUsbService;
import com.belrelia.dtefmobile.pinpad.PinpadBluetoothService;
import com.belrelia.dtefmobile.provider.BaseTransactionProvider;
import com.belrelia.dtefmobile.provider.TransactionProviderType;
import com.belrelia.dtefmobile.smartpos.SmartUtil;
import com.belrelia.dtefmobile.util.DeviceUtil;
import com.belrelia.mobile.logger.Log;
import com.belrelia.mobile.logger.Logger;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Transaction provider for the DTEF type; all library state is reached through getCdtefMobile, and
 * the per-call CConfig map carries pinpad flags and device serial between calls.
 */
public class DTefProvider extends BaseTransactionProvider<String> {
    private static final String TAG = "DTefProvider";
    private static final Logger LOGGER = Log.getLogger(DTefProvider.class);

    // Chaves para o JSON dos dados de split de pagamento
    private final String ITEMS_KEY = "itensSplit";
    /**
     * Each entry of the itensSplit array must carry valor, descricao, quantidade and codigo as
     * non-empty values, or isValidJSON rejects the split data.
     */
    private final String ITEM_VALUE_KEY = "valor";
    private final String ITEM_DESCRIPTION_KEY = "descricao";
    private final String ITEM_QUANTITY_KEY = "quantidade";
    private final String ITEM_CODE_KEY = "codigo";
    /**
     * The recebedoresSplit array must hold at least one receiver, and each receiver needs
     * non-empty valor, cnpj and tipo.
     */
    private final String RECEIVERS_KEY = "recebedoresSplit";
    private final String RECEIVER_VALUE_KEY = "valor";
    private final String RECEIVER_CNPJ_KEY = "cnpj";
    private final String RECEIVER_TYPE_KEY = "tipo";

    /**
     * Set only by initialize and read by defineServerHostC; it must be non-null, since its length
     * is taken without a null check.
     */
    private String serverHost;

    /**
     * The library instance given here is what getCdtefMobile returns in every method below.
     */
    public DTefProvider(CDTEFMobile cdtefMobile) {
        super(cdtefMobile);
    }

    @Override
    public TransactionProviderType getType() {
        return TransactionProviderType.DTEF;
    }

    @Override
    public int initialize(CDTEFMobilePromptX promptX, Configuration config) {
        Log.d("InitDTEFMobile", "context=[" + this.getCdtefMobile().getContext() + "]");
        Log.d("InitDTEFMobile", "promptX=[" + promptX + "]");
        // The host is stored before defineServerHostC runs, because that method reads the field
        // rather than the config.
        this.serverHost = config.getServerHost();

        this.getCdtefMobile().InitDTEFMobile(this.getCdtefMobile().getContext(), this.getCdtefMobile());
        // Sets slot 895 (HTTPS or TCP/IP) right after library init, so it is in place before any
        // transaction call.
        int defineServerHostIResult = this.defineServerHostC();
        // On failure the library is released, plus the pinpad functions on debug or smart POS
        // devices, and 0x0B is returned; the release calls match the cleanup done after
        // transactions.
        if (defineServerHostIResult < 0) {
            this.getCdtefMobile().ReleaseDTEFMobile();
            if (this.getCdtefMobile().POSDebug() || SmartUtil.isSmartPOS()) {
                this.getCdtefMobile().ReleaseFuncoesPinpad();
            }
            return 0x0B;
        }

        return 0;
    }

    @Override
    public int executeTransactionX(CConfig mConfig, TransactionType transactionType, String transactionData) {
        // The coupon number defaults to "000000" when not set. The control number is read only for
        // cancel and reprint; every other type sends "000000".
        String CPupomFiscal = this.getCdtefMobile().getParameter(ParameterType.CUPOM_FISCAL, "000000");
        String CPnumeroControle = "000000";
        if (transactionType == TransactionType.CANCELAMENTO || transactionType == TransactionType.REIMPRESSAO) {
            CPnumeroControle = this.getCdtefMobile().getParameter(ParameterType.NUMERO_CONTROLE, "000000");
        }

        int iResPP = 0;
        boolean bPinPADUSB = false;
        // Picks the pinpad mode. Slot 896 gets "1" in the debug, smart POS and plain USB branches
        // and "0" only in the ABECS USB branch. The Bluetooth and no-pinpad branches leave it
        // unset.
        if (this.getCdtefMobile().POSDebug()) {
            mConfig.putString("PinPadAtivo", "1");
            mConfig.putString("PinPadMAC", "00:00:00:00");
            this.getCdtefMobile().setParameterC(896, "1", 1);
        } else if (SmartUtil.isSmartPOS()) {
            // An Adyen smart POS marks no external pinpad, sets slot 1007 to "1" and puts the
            // device serial in slot 1008 (up to 20 chars); other smart POS devices set slot 1007
            // to "0".
            if (SmartUtil.isPOSAdyen()) {
                mConfig.putString("PinPadAtivo", "0");
                this.getCdtefMobile().setParameterC(896, "1", 1);
                this.getCdtefMobile().setParameterC(1007, "1", 1);
                String ADFSerial = DeviceUtil.getSerialAdyen();
                this.getCdtefMobile().setParameterC(1008, ADFSerial, 20);
            } else {
                mConfig.putString("PinPadAtivo", "1");
                this.getCdtefMobile().setParameterC(896, "1", 1);
                this.getCdtefMobile().setParameterC(1007, "0", 1);
            }
        } else {
            if (this.getCdtefMobile().shouldUsePinpadUsbProtocolAbecs()) {
                // bPinPADUSB records that this call opened the USB service, so the cleanup paths
                // only disconnect USB when it was connected here. The result of connectPPUsb is
                // not checked.
                bPinPADUSB = true;
                mConfig.putString("PinPadAtivo", "1");
                this.getCdtefMobile().setParameterC(896, "0", 1);
                this.getCdtefMobile().setParameterC(1009, "USB", 20);
                connectPPUsb();
            } else if (this.getCdtefMobile().shouldUsePinpadUsb()) {
                mConfig.putString("PinPadAtivo", "1");
                this.getCdtefMobile().setParameterC(896, "1", 1);
            } else if (requiredPPBluetooth(transactionType)) {
                // Repete a conexão enquanto o pinpad pedir nova tentativa (-6)
                do {
                    // connectPinPad returns -6 when the pinpad asks for another attempt, which
                    // keeps this loop going.
                    iResPP = connectPinPad(mConfig);
                } while (iResPP == -6);
                // connectPinPad returns 0 when the pinpad is disabled in config or none was
                // chosen. Only a cancel (0x0B) or a -4 connect failure (0x1F) aborts here; other
                // failure codes just leave PinPadAtivo at "0" and the transaction continues.
                if (iResPP != 0) { // Connection fail
                    return iResPP;
                }
            } else {
                // Reached only for store query and store setup, the two types requiredPPBluetooth
                // excludes; they run without a pinpad.
                mConfig.putString("PinPadAtivo", "0");
            }
        }

        int iResTransDTEF;
        // The store query and store setup types take their own path: they send only identity
        // parameters and skip split validation and the payment parameter set.
        if (transactionType == TransactionType.CONSULTA_LOJA_DTEF
                || transactionType == TransactionType.CONFIGURA_CADASTRO) {
            this.defineParameterC(ParameterType.CNPJ_AUTOMACAO, 902, 14);
            this.defineParameterC(ParameterType.INFO_DISPOSITIVO, 280, 4096);

            // Setup sends the establishment, store and PDV codes, the serial-operation flag and
            // the device serial (slot 82, up to 127 chars) taken from named parameters.
            if (transactionType == TransactionType.CONFIGURA_CADASTRO) {
                this.defineParameterC(ParameterType.ESTABELECIMENTO, 997, 4);
                this.defineParameterC(ParameterType.LOJA, 998, 4);
                this.defineParameterC(ParameterType.PDV, 999, 4);
                this.defineParameterC(ParameterType.OPERACAO_SERIAL_PDV, 323, 1);
                this.defineParameterC(ParameterType.SERIAL_DISPOSITIVO, 82, 127);
            } else if (transactionType == TransactionType.CONSULTA_LOJA_DTEF) {
                // The query reuses the serial that a successful store setup saved into mConfig
                // (see the success branch below); an empty or missing value leaves slot 82 unset.
                String strCustomerCode = mConfig.getString(ParameterType.SERIAL_DISPOSITIVO.getValue(), "");
                if (strCustomerCode != null && !"".equals(strCustomerCode)) {
                    this.getCdtefMobile().setParameterC(82, strCustomerCode, strCustomerCode.length());
                }
            }
            iResTransDTEF = this.getCdtefMobile().ExecutaTransacao(transactionType.getValue(), transactionData, CPupomFiscal, CPnumeroControle);

            // On success the response code is "00", the NSU comes from slot 170 (trimmed), and the
            // PDV, store and company numbers come from mConfig, each defaulting to "0".
            if (iResTransDTEF == 0) { // Transaction Succeeded
                this.getCdtefMobile().setParameter(ParameterType.CODIGO_RESPOSTA, "00");
                this.defineResponseParameters(ParameterType.NSU, 170);
                this.getCdtefMobile().setParameter(ParameterType.NUMERO_PDV, mConfig.getString("NUMPDV", "0"));
                this.getCdtefMobile().setParameter(ParameterType.NUMERO_LOJA, mConfig.getString("NUMLOJA", "0"));
                this.getCdtefMobile().setParameter(ParameterType.NUMERO_EMPRESA, mConfig.getString("NUMESTAB", "0"));
                if (transactionType == TransactionType.CONFIGURA_CADASTRO) {
                    // Saving the serial lets later payments and store queries send it in slot 82
                    // without the caller setting it again.
                    mConfig.putString(ParameterType.SERIAL_DISPOSITIVO.getValue(), this.getCdtefMobile().getParameter(ParameterType.SERIAL_DISPOSITIVO, ""));
                }
            } else { // Transaction Failed
                // On failure the library result becomes a two-digit code, e.g. 5 gives "05" and -1
                // gives "-1", and the error text comes from slot 899.
                this.getCdtefMobile().setParameter(ParameterType.CODIGO_RESPOSTA, String.format(Locale.getDefault(),"%02d", iResTransDTEF));
                this.defineResponseParameters(ParameterType.MENSAGEM_ERRO, 899);
            }

        } else {
            // On a Cielo Lio device the paper-roll NSU is reset to "000000" and the printed-line
            // count is taken from mConfig; defineParameters later copies both into slots 321 and
            // 320.
            if (SmartUtil.isPOSCieloLio()){
                this.getCdtefMobile().setParameter(ParameterType.NSU_CONTAGEM_BOBINA, "000000");
                this.getCdtefMobile().setParameter(ParameterType.LINHS_UTILIZADAS_BOBINA, mConfig.getString("COUNT_PRINT_LINES", "0"));
            }
            String strCustomerCode;
            // The stored device serial goes to slot 82 for payments too; an empty value is
            // skipped.
            strCustomerCode = mConfig.getString(ParameterType.SERIAL_DISPOSITIVO.getValue(), "");
            if (strCustomerCode != null && !"".equals(strCustomerCode)) {
                this.getCdtefMobile().setParameterC(82, strCustomerCode, strCustomerCode.length());
            }

            // Invalid split data stops the transaction before the library runs. The same cleanup
            // as the normal exit is done, and 0x0B is returned with response code "11" already set
            // by setApplicationParameters.
            int iRet = this.setApplicationParameters();
            if (iRet != 0) {
                if (this.getCdtefMobile().POSDebug() || SmartUtil.isSmartPOS()) {
                    this.getCdtefMobile().ReleaseFuncoesPinpad();
                }
                if (bPinPADUSB && PinpadAbecsUsbService.get() != null) {
                    disconnectPPUsb();
                }
                if (!this.getCdtefMobile().POSDebug() && !SmartUtil.isSmartPOS()) {
                    disconnectPPBluetooth();
                }
                this.getCdtefMobile().ReleaseDTEFMobile();
                return iRet;
            }

            // Named parameters are copied into slots only now, so values set above, such as the
            // Cielo Lio roll counters, are included.
            this.defineParameters(transactionType);

            iResTransDTEF = this.getCdtefMobile().ExecutaTransacao(transactionType.getValue(), transactionData, CPupomFiscal, CPnumeroControle);

            String codRes;
            if (iResTransDTEF == 0) { // Transaction Succeeded
                // "00" is written first, but for every type except reprint
                // defineParametrosRespostaDTEF then overwrites the response code with slot 260.
                // codRes therefore holds the library's code, and only a reprint keeps "00".
                this.getCdtefMobile().setParameter(ParameterType.CODIGO_RESPOSTA, "00");
                this.defineParametrosRespostaDTEF(transactionType);
                this.defineOperationType(transactionType);
                codRes = this.getCdtefMobile().getParameter(ParameterType.CODIGO_RESPOSTA, "");
            } else { // Transaction Failed
                // On failure the result slots are still copied, so the receipt and response code
                // reach the caller. The numeric result is used as the response code only when slot
                // 260 left it empty, e.g. result 12 gives "12".
                this.defineParametrosRespostaDTEF(transactionType);
                this.defineResponseParameters(ParameterType.MENSAGEM_ERRO, 899);
                codRes = this.getCdtefMobile().getParameter(ParameterType.CODIGO_RESPOSTA, "");
                if ("".equals(codRes)) {
                    this.getCdtefMobile().setParameter(ParameterType.CODIGO_RESPOSTA,String.format(Locale.getDefault(),"%02d", iResTransDTEF));
                }
            }

            if (SmartUtil.isPOSCieloLio()) {
                // The stored printed-line count is reset to "0" whenever the transaction succeeded
                // or produced a response code, so the next Cielo Lio transaction starts counting
                // from zero.
                if(iResTransDTEF == 0 || !"".equals(codRes)) {
                    mConfig.putString("COUNT_PRINT_LINES", "0");
                }
            }
        }

        // Clears the in-progress marker before resources are released, on success and on failure
        // alike.
        this.getCdtefMobile().setParameter(ParameterType.TRANSACAO_EM_ANDAMENTO, "");

        // Cleanup order: pinpad functions on debug or smart POS, then USB if this call opened it,
        // then Bluetooth on other devices whenever a service instance exists, and last the library
        // itself.
        if (this.getCdtefMobile().POSDebug() || SmartUtil.isSmartPOS()) {
            this.getCdtefMobile().ReleaseFuncoesPinpad();
        }
        if (bPinPADUSB && PinpadAbecsUsbService.get() != null) {
            disconnectPPUsb();
        }
        if (!this.getCdtefMobile().POSDebug() && !SmartUtil.isSmartPOS() && PinpadBluetoothService.get() != null) {
            PinpadBluetoothService.get().disconnect();
        }

        this.getCdtefMobile().ReleaseDTEFMobile();

        return iResTransDTEF;
    }

    /**
     * Asks the Bluetooth service which pinpad to use from mConfig and connects to it. On success
     * or no attempt it returns 0; a cancel returns 0x0B; a -4 failure returns 0x1F; -6 is returned
     * for a retry. Any other connect failure also returns 0, after marking the pinpad inactive.
     */
    private int connectPinPad(CConfig mConfig) {
        String pinpad = PinpadBluetoothService.getPinpad(mConfig);
        // The text "Cancelada" marks a cancelled choice: response code "11" and a cancel message
        // are set and the library is released before returning 0x0B.
        if (pinpad.equals("Cancelada")){
            this.getCdtefMobile().setParameter(ParameterType.CODIGO_RESPOSTA, "11");
            this.getCdtefMobile().setParameter(ParameterType.MENSAGEM_ERRO, "Operacao Cancelada");
            this.getCdtefMobile().ReleaseDTEFMobile();
            return 0x0B;
        } else if (mConfig.getBoolean("PinPadAtivoConfig", false) && pinpad.length() > 0) {
            // The service is set up again on each attempt; unlike connectPPBluetooth, no earlier
            // connection is closed first.
            PinpadBluetoothService.init(this.getCdtefMobile());
            int iResPP = PinpadBluetoothService.get().connect(pinpad);
            Log.d(TAG, "[executeTransactionX] iResPP=[" + iResPP + "]");
            if (iResPP != 0) { // Connection fail
                // Any connect failure clears the active flag and stored address, so the
                // transaction can still run without the pinpad.
                mConfig.putString("PinPadAtivo", "0");
                mConfig.putString("PinPadMAC", "");
                if (iResPP == -4) {
                    this.getCdtefMobile().setParameter(ParameterType.MENSAGEM_ERRO, "FALHA NA CONEXAO COM PINPAD BLUETOOTH");
                    return 0x1F;
                } else if (iResPP == -6) {
                    return -6;
                }
            }
        }
        return 0;
    }

    @Override
    public int executeTransactionEspecial(CConfig mConfig, TransactionType transactionType) {
        int iResTransDTEFEspec = 0;

        int iResPP = 0;
        if (this.getCdtefMobile().POSDebug()) {
            mConfig.putString("PinPadAtivo", "1");
            mConfig.putString("PinPadMAC", "00:00:00:00");
            this.getCdtefMobile().setParameterC(896, "1", 1);
        } else if (SmartUtil.isSmartPOS()) {
            mConfig.putString("PinPadAtivo", "1");
            this.getCdtefMobile().setParameterC(896, "1", 1);
        } else {
            String pinpad = PinpadBluetoothService.getPinpad(mConfig);
            if ("Cancelada".equals(pinpad)) {
                this.getCdtefMobile().setParameter(ParameterType.CODIGO_RESPOSTA, "11");
                this.getCdtefMobile().setParameter(ParameterType.MENSAGEM_ERRO, "Operacao Cancelada");
                this.getCdtefMobile().ReleaseDTEFMobile();
                return 0x0B;
            } else if (ConfigurationLoader.get().isPinpadEnabled() && pinpad != null && pinpad.length() > 0) {
                iResPP = connectPPBluetooth(pinpad);
                LOGGER.debug("[executeTransactionSpecial] iResPP=[" + iResPP + "]");
                if (iResPP != 0) { // Connection fail
                    mConfig.putString("PinPadAtivo", "0");
                    mConfig.putString("PinPadMAC", "");
                }
            }
        }

        if (transactionType == TransactionType.ESPECIAL_COLETA_INFORMACAO_PINPAD) {
            int iTamString = 38;
            // The input is padded with spaces or cut to exactly 38 chars: a 3-char input gets 35
            // trailing spaces, and a 40-char input loses its last 2.
            String strDadosRetornados = String.format("%-" + iTamString + "." + iTamString + "s", this.getCdtefMobile().getParameter(ParameterType.DADOS_ENTRADA));

            iResTransDTEFEspec = this.getCdtefMobile().ExecutaTransacaoEspecial(transactionType.getValue(), strDadosRetornados);
            if (iResTransDTEFEspec == 0) { // Transaction succeeded
                // Only success writes the output; on failure DADOS_SAIDA keeps whatever it held
                // before, unlike the branches below, which write "".
                String strValue = this.getCdtefMobile().getParameterC(904);
                this.getCdtefMobile().setParameter(ParameterType.DADOS_SAIDA, strValue);
            }
        } else if (transactionType == TransactionType.ESPECIAL_COLETA_KSN_CHAVE_DUKPT){
            String strTipoMsg = this.getCdtefMobile().getParameter(ParameterType.DADOS_ENTRADA);
            iResTransDTEFEspec = this.getCdtefMobile().ExecutaTransacaoEspecial(transactionType.getValue(), strTipoMsg);
            String strValue = iResTransDTEFEspec == 0 ? this.getCdtefMobile().getParameterC(904) : "";
            this.getCdtefMobile().setParameter(ParameterType.DADOS_SAIDA, strValue);
        } else if (transactionType == TransactionType.ESPECIAL_COLETA_PERFIL_MAPA_CHAVES){
            iResTransDTEFEspec = this.getCdtefMobile().ExecutaTransacaoEspecial(transactionType.getValue(), "");
            String strValue = iResTransDTEFEspec == 0 ? this.getCdtefMobile().getParameterC(904) : "";
            this.getCdtefMobile().setParameter(ParameterType.DADOS_SAIDA, strValue);
        } else if (transactionType == TransactionType.ESPECIAL_COLETA_SENHA) {
            String strMaxinaWaitTime = this.getCdtefMobile().getParameter(ParameterType.INPUT_TOKEN_A);
            // The wait time comes from INPUT_TOKEN_A. A null or non-numeric value makes parseInt
            // throw, and the catch leaves 0.
            int iMaxinaWaitTime = 0;
            try {
                iMaxinaWaitTime = Integer.parseInt(strMaxinaWaitTime);
            } catch (Exception ignored) {}
            String strPromptMsg = this.getCdtefMobile().getParameter(ParameterType.INPUT_TOKEN_B);
            // The prompt's own length is passed as its maximum size, and a null prompt gives 0.
            int iPromptMsgMaxSize = strPromptMsg != null ? strPromptMsg.length() : 0;
            iResTransDTEFEspec = this.getCdtefMobile().ExecutaColetaSenha(iMaxinaWaitTime, strPromptMsg, iPromptMsgMaxSize);
            String strValue = iResTransDTEFEspec == 0 ? this.getCdtefMobile().getParameterC(904) : "";
            this.getCdtefMobile().setParameter(ParameterType.DADOS_SAIDA, strValue);
        } else if (transactionType == TransactionType.RESET_CARGA_TABELAS) {
            iResTransDTEFEspec = this.getCdtefMobile().ExecutaTransacaoEspecial(transactionType.getValue(), "");
            // The table reset reports only a two-digit response code, e.g. 0 gives "00"; it writes
            // no output data.
            this.getCdtefMobile().setParameter(ParameterType.CODIGO_RESPOSTA, String.format(Locale.getDefault(),"%02d", iResTransDTEFEspec));
        } else { // Não implementado
            // Types this method does not handle get code "-1", an invalid-transaction message and
            // result -1, without calling the library.
            this.getCdtefMobile().setParameter(ParameterType.CODIGO_RESPOSTA, String.format(Locale.getDefault(),"%02d", -1));
            this.getCdtefMobile().setParameter(ParameterType.MENSAGEM_ERRO, "Transacao invalida");
            iResTransDTEFEspec = -1;
        }

        if (this.getCdtefMobile().POSDebug() || SmartUtil.isSmartPOS()) {
            this.getCdtefMobile().ReleaseFuncoesPinpad();
        }
        // iResPP stays 0 when no Bluetooth connection was tried, so this disconnect also runs
        // then; it is skipped only after a failed connect.
        if (!this.getCdtefMobile().POSDebug() && !SmartUtil.isSmartPOS() && iResPP == 0) {
            disconnectPPBluetooth();
        }
        this.getCdtefMobile().ReleaseDTEFMobile();

        return iResTransDTEFEspec;
    }

    @Override
    public int confirmTransaction(int nsu) {
        // The NSU is sent as at least six zero-padded digits, e.g. 42 gives "000042"; values over
        // six digits keep all their digits.
        String strNSU = String.format(Locale.getDefault(), "%06d", nsu);
        int result = this.getCdtefMobile().ConfirmaCartao(strNSU);
        // Unlike executeTransactionX, the library is released before the pinpad functions here and
        // in undo and finalize.
        this.getCdtefMobile().ReleaseDTEFMobile();
        if (this.getCdtefMobile().POSDebug() || SmartUtil.isSmartPOS()) {
            this.getCdtefMobile().ReleaseFuncoesPinpad();
        }
        return result;
    }

    @Override
    public int undoTransaction(int nsu) {
        String strNSU = String.format(Locale.getDefault(), "%06d", nsu);
        int result = this.getCdtefMobile().DesfazCartao(strNSU);
        this.getCdtefMobile().ReleaseDTEFMobile();
        if (this.getCdtefMobile().POSDebug() || SmartUtil.isSmartPOS()){
            this.getCdtefMobile().ReleaseFuncoesPinpad();
        }
        return result;
    }

    @Override
    public int finalizeTransaction() {
        int result = this.getCdtefMobile().FinalizaTransacao(0);
        this.getCdtefMobile().ReleaseDTEFMobile();
        if (this.getCdtefMobile().POSDebug() || SmartUtil.isSmartPOS()){
            this.getCdtefMobile().ReleaseFuncoesPinpad();
        }
        return result;
    }

    @Override
    public void resumeTransaction(String data) {
        // The data argument is not used; resuming only releases the library.
        this.getCdtefMobile().ReleaseDTEFMobile();
    }

    /**
     * Copies named parameters into numbered slots before a payment runs, each capped at its
     * maximum length. Parameters that are not set are skipped, so only the caller's values are
     * sent. Bill payment and cancel add their own parameter first; CPF is also copied again in the
     * common list with the same slot and cap.
     */
    private void defineParameters(TransactionType transactionType) {
        if (transactionType == TransactionType.PAGAMENTO_FATURA) {
            this.defineParameterC(ParameterType.CPF_CLIENTE, 98, 11);
        } else if (transactionType == TransactionType.CANCELAMENTO) {
            this.defineParameterC(ParameterType.TIPO_TRANSACAO_CANCELAMENTO, 1003, 1);
        }

        this.defineParameterC(ParameterType.TIPO_FINANCIAMENTO, 5, 1);
        this.defineParameterC(ParameterType.NUMERO_PARCELAS, 6, 2);
        this.defineParameterC(ParameterType.VALOR_PARCELA1, 7, 12);
        this.defineParameterC(ParameterType.DATA_PARCELA1, 9, 12);
        this.defineParameterC(ParameterType.VALOR_ENTRADA, 21, 12);
        this.defineParameterC(ParameterType.DATA_PRE_DATADO, 26, 12);
        this.defineParameterC(ParameterType.TRATAR_DESFAZIMENTO, 898, 3);
        this.defineParameterC(ParameterType.ATUALIZA_TABELAS_NA_TROCA_PINPAD, 897, 1);
        this.defineParameterC(ParameterType.PERMITE_SALDO_VOUCHER, 207, 1);
        this.defineParameterC(ParameterType.CODIGO_REDE, 161, 4);
        this.defineParameterC(ParameterType.CPF_CLIENTE, 98, 11);
        this.defineParameterC(ParameterType.PAGAMENTO_POR_CPF, 212, 1);
        this.defineParameterC(ParameterType.CPF_TITULAR_DEPENDENTE, 213, 1);
        this.defineParameterC(ParameterType.NOME_APLICACAO, 214, 32);
        this.defineParameterC(ParameterType.VERSAO_APLICACAO, 215, 12);
        this.defineParameterC(ParameterType.PERMITE_DIGITACAO_NUMERO_CARTAO, 887, 1);
        this.defineParameterC(ParameterType.NSU_CONTAGEM_BOBINA, 321, 6);
        this.defineParameterC(ParameterType.LINHS_UTILIZADAS_BOBINA, 320, 6);
        this.defineParameterC(ParameterType.DATA_TRANS_ORIGEM, 1006, 8);
        this.defineParameterC(ParameterType.PLACA_VEICULO, 127, 20);
        this.defineParameterC(ParameterType.MATRICULA_CONDUTOR, 125, 16);
        this.defineParameterC(ParameterType.HODOMETRO, 124, 10);
        this.defineParameterC(ParameterType.HORIMETRO, 250, 9);
        this.defineParameterC(ParameterType.TIPO_ABASTECIMENTO, 128, 3);
        this.defineParameterC(ParameterType.LISTA_PRODUTOS_ABASTECIMENTO, 235, 4096);
        this.defineParameterC(ParameterType.CODIGO_PRODUTO_CIELO, 20, 50);

        this.defineParameterC(ParameterType.INFO_DISPOSITIVO, 280, 4096);
        this.defineParameterC(ParameterType.SUPORTA_CALLBACK_IDENTIFICADA, 1014, 1);
        this.defineParameterC(ParameterType.DELAY_LEITURA_CTLS, 885, 7);
        this.defineParameterC(ParameterType.NUMERO_CARTAO_AUTOMACAO, 1010, 32);
        this.defineParameterC(ParameterType.VALIDADE_CARTAO_AUTOMACAO, 1011, 4);
        this.defineParameterC(ParameterType.CODIGO_BANDEIRA_AUTOMACAO, 1012, 4);
        this.defineParameterC(ParameterType.CODIGO_PLANO_AUTOMACAO, 17, 12);
        this.defineParameterC(ParameterType.TOKEN_OPERACAO, 351, 256);
        this.defineParameterC(ParameterType.MENSAGEM_IDLE_PINPAD, 1013, 32);
        this.defineParameterC(ParameterType.JSON_INTEGRACAO_QR, 286, 20480);
    }

    /**
     * Looks up the named parameter by its string key and forwards to the string overload.
     */
    private void defineParameterC(ParameterType paramType, int indicePos, int tamMax) {
        this.defineParameterC(paramType.getValue(), indicePos, tamMax);
    }

    /**
     * A null value makes no library call. Otherwise the string is passed with its length capped at
     * tamMax, e.g. a 15-char value with tamMax 14 is sent with length 14, and a 9-char value with
     * length 9.
     */
    private void defineParameterC(String paramName, int indicePos, int tamMax) {
        String value = this.getCdtefMobile().getParameter(paramName);
        if (value != null) {
            if (value.length() > tamMax) {
                this.getCdtefMobile().setParameterC(indicePos, value, tamMax);
            } else {
                this.getCdtefMobile().setParameterC(indicePos, value, value.length());
            }
        }
    }

    /**
     * Any host containing "https" in any letter case selects HTTPS for slot 895; any other
     * non-empty host selects TCP/IP. An empty host leaves the slot unset. The method returns 0 in
     * every case.
     */
    private int defineServerHostC() {
        if (this.serverHost.length() > 0) {
            if (this.serverHost.toUpperCase().contains("HTTPS"))
                this.getCdtefMobile().setParameterC(895, ConnectionType.HTTPS.getValue(), 1);
            else
                this.getCdtefMobile().setParameterC(895, ConnectionType.TCP_IP.getValue(), 1);
        }
        return 0;
    }

    /**
     * Looks up the named parameter's string key and forwards to the string overload.
     */
    private void defineResponseParameters(ParameterType paramType, int indicePos) {
        this.defineResponseParameters(paramType.getValue(), indicePos);
    }

    /**
     * Copies one result slot into a named parameter. Slot 5 is mapped to a financing code by
     * getFinancialType. Slot 172 holds date and time together: the first 8 chars go to the fiscal
     * date and chars 8 to 13 to the fiscal time. Any other slot is trimmed.
     */
    private void defineResponseParameters(String paramName, int indicePos) {
        String value = this.getCdtefMobile().getParameterC(indicePos);
        switch (indicePos) {
            case 5: // TIPO FINANC
                value = getFinancialType(value);
                break;
            case 172: // DATA
                // A slot 172 value shorter than 8 (date) or 14 (time) chars is stored whole and
                // untrimmed; the name checks use contains, so they depend on the parameter key
                // strings.
                if (paramName.contains(ParameterType.DATA_FISCAL.getValue()) && value.length() >= 8)
                    value = value.substring(0, 8);
                else if (paramName.contains(ParameterType.HORA_FISCAL.getValue()) && value.length() >= 14)
                    value = value.substring(8, 14);
                break;
            default:
                if (value != null) {
                    value = value.trim();
                }
        }
        this.getCdtefMobile().setParameter(paramName, value);
    }

    /**
     * A reprint copies only the receipts and NSU. Every other type copies the full result set,
     * including the response code from slot 260 and slot 172 twice, once for the date and once for
     * the time.
     */
    private void defineParametrosRespostaDTEF(TransactionType transactionType) {
        if (transactionType == TransactionType.REIMPRESSAO) {
            this.defineResponseParameters(ParameterType.COMPROVANTE, 162);
            this.defineResponseParameters(ParameterType.NSU, 170);
            this.defineResponseParameters(ParameterType.COMPROVANTE_REDUZIDO, 302);
            this.defineResponseParameters(ParameterType.COMPROVANTE_CLIENTE, 306);
            this.defineResponseParameters(ParameterType.COMPROVANTE_ESTABELECIMENTO, 307);
        } else {
            this.defineResponseParameters(ParameterType.COMPROVANTE, 162);
            this.defineResponseParameters(ParameterType.NSU, 170);
            this.defineResponseParameters(ParameterType.NSU_REDE, 160);
            this.defineResponseParameters(ParameterType.CODIGO_REDE, 159);
            this.defineResponseParameters(ParameterType.NOME_REDE, 211);
            this.defineResponseParameters(ParameterType.CODIGO_BANDEIRA, 142);
            this.defineResponseParameters(ParameterType.NOME_BANDEIRA, 208);
            this.defineResponseParameters(ParameterType.CODIGO_AUTORIZACAO, 51);
            this.defineResponseParameters(ParameterType.INDICE_CODIGO_REDE, 300);
            this.defineResponseParameters(ParameterType.INDICE_CODIGO_BANDEIRA, 301);
            this.defineResponseParameters(ParameterType.NUMERO_CARTAO, 2);
            this.defineResponseParameters(ParameterType.TIPO_FINANCIAMENTO, 5);
            this.defineResponseParameters(ParameterType.NUMERO_PARCELAS, 6);
            this.defineResponseParameters(ParameterType.CODIGO_PRODUTO_CIELO, 20);
            this.defineResponseParameters(ParameterType.COMPROVANTE_REDUZIDO, 302);
            this.defineResponseParameters(ParameterType.COMPROVANTE_CLIENTE, 306);
            this.defineResponseParameters(ParameterType.COMPROVANTE_ESTABELECIMENTO, 307);
            this.defineResponseParameters(ParameterType.DATA_FISCAL, 172);
            this.defineResponseParameters(ParameterType.HORA_FISCAL, 172);
            this.defineResponseParameters(ParameterType.CNPJ_REDE, 305);
            this.defineResponseParameters(ParameterType.VALOR_DESCONTO, 905);
            this.defineResponseParameters(ParameterType.CODIGO_BANDEIRA_SEFAZ, 907);
            this.defineResponseParameters(ParameterType.NOME_PORTADOR_CARTAO, 908);
            this.defineResponseParameters(ParameterType.VALIDADE_CARTAO, 3);
            this.defineResponseParameters(ParameterType.CODIGO_RESPOSTA, 260);
            this.defineResponseParameters(ParameterType.CODIGO_OPERADORA, 122);
            this.defineResponseParameters(ParameterType.NOME_OPERADORA, 209);
            this.defineResponseParameters(ParameterType.CARTAO_PREPAGO, 318);
            this.defineResponseParameters(ParameterType.NSU_REDE_ADICIONAL, 906);
            this.defineResponseParameters(ParameterType.PLANOS_PAGAMENTO, 285);

            this.defineResponseParameters(ParameterType.CODIGO_PSP, 283);
            this.defineResponseParameters(ParameterType.NOME_PSP, 284);
            this.defineResponseParameters(ParameterType.JSON_INTEGRACAO_QR, 290);
            this.defineResponseParameters(ParameterType.END_TO_END_ID, 287);
            this.defineResponseParameters(ParameterType.METODO_PAGAMENTO_QR, 288);
            this.defineResponseParameters(ParameterType.JSON_DADOS_ADICIONAIS_QR, 289);
        }
    }

    /**
     * Tests are made in order, so the first match wins: a value with both "AV" and "PC" gives "0".
     * Examples: "PC" or "FA" give "1", "PS" or "FL" give "2", "PD" gives "3", and unknown text
     * gives "0".
     */
    private String getFinancialType(String value) {
        if (value.contains("AV")) {
            return "0";
        } else if ((value.contains("PC")) || (value.contains("FA"))) {
            return "1";
        } else if ((value.contains("PS")) || (value.contains("FL"))) {
            return "2";
        } else if (value.contains("PD")) {
            return "3";
        } else {
            return "0";
        }
    }

    /**
     * Called only after a successful non-store transaction. Credit and pre-authorization both map
     * to CREDIT; any type without its own case maps to OTHER.
     */
    private void defineOperationType(TransactionType transactionType){
        switch (transactionType) {
            case CARTAO_CREDITO:
            case PRE_AUTORIZACAO:
                this.getCdtefMobile().setParameter(ParameterType.TIPO_OPERACAO, OperationType.CREDIT.getValue());
                break;
            case CARTAO_DEBITO:
                this.getCdtefMobile().setParameter(ParameterType.TIPO_OPERACAO, OperationType.DEBIT.getValue());
                break;
            case VOUCHER:
                this.getCdtefMobile().setParameter(ParameterType.TIPO_OPERACAO, OperationType.VOUCHER.getValue());
                break;
            case PRIVATE_LABEL:
                this.getCdtefMobile().setParameter(ParameterType.TIPO_OPERACAO, OperationType.PRIVATE_LABEL.getValue());
                break;
            default:
                this.getCdtefMobile().setParameter(ParameterType.TIPO_OPERACAO, OperationType.OTHER.getValue());
                break;
        }
    }

    /**
     * Closes any existing Bluetooth connection, sets up the service again and connects to the
     * given address, returning the connect result.
     */
    private int connectPPBluetooth(String ppMAC) {
        if (PinpadBluetoothService.get() != null) {
            PinpadBluetoothService.get().disconnect();
        }
        PinpadBluetoothService.init(this.getCdtefMobile());
        return PinpadBluetoothService.get().connect(ppMAC);
    }

    /**
     * Safe to call when no service exists; it does nothing then.
     */
    private void disconnectPPBluetooth() {
        if (PinpadBluetoothService.get() != null) {
            PinpadBluetoothService.get().disconnect();
        }
    }

    /**
     * Every type except store query and store setup needs a Bluetooth pinpad when no other pinpad
     * mode applies.
     */
    private boolean requiredPPBluetooth(TransactionType transactionType) {
        return transactionType != TransactionType.CONSULTA_LOJA_DTEF && transactionType != TransactionType.CONFIGURA_CADASTRO;
    }

    /**
     * Closes any existing USB connection before setting up the service again, so a new transaction
     * never reuses an earlier session.
     */
    private int connectPPUsb() {
        if (PinpadAbecsUsbService.get() != null) {
            PinpadAbecsUsbService.get().disconnect();
        }
        PinpadAbecsUsbService.init(this.getCdtefMobile());
        return PinpadAbecsUsbService.get().connect();
    }

    private void disconnectPPUsb() {
        if (PinpadAbecsUsbService.get() != null) {
            PinpadAbecsUsbService.get().disconnect();
        }
    }

    /**
     * Returns 0 when split data is absent or valid. Otherwise it sets response code "11", stores
     * the error message and shows it, then returns the non-zero code.
     */
    private int setApplicationParameters() {
        int ret = this.setSplitDataParameter();
        if (ret != 0) {
            this.getCdtefMobile().setParameter(ParameterType.CODIGO_RESPOSTA, "11");
            this.getCdtefMobile().setParameter(ParameterType.MENSAGEM_ERRO, "Dados inválidos no Split de Pagamento");
            this.getCdtefMobile().displayErro("Dados inválidos no Split de Pagamento");
        }

        return ret;
    }

    /**
     * Absent or empty split data returns 0 and leaves slot 316 unset. Valid JSON is copied to slot
     * 316 (up to 4096 chars), and invalid JSON returns 0x0B.
     */
    private int setSplitDataParameter() {
        int ret = 0;
        String splitData = this.getCdtefMobile().getParameter(ParameterType.DADOS_SPLIT);
        if(splitData != null && !splitData.isEmpty()) {
            if(this.isValidJSON(splitData)) {
                this.defineParameterC(ParameterType.DADOS_SPLIT, 316, 4096);
            } else {
                ret = 0x0B;
            }
        }
        return ret;
    }

    /**
     * Both arrays must exist. The items array may be empty, but the receivers array needs at least
     * one entry. For example,
     * {"itensSplit":[],"recebedoresSplit":[{"valor":"1","cnpj":"x","tipo":"y"}]} passes, while an
     * empty receivers array fails. A parse error or a missing array also gives false.
     */
    private Boolean isValidJSON(String jsonData) {
        Boolean isValid = true;
        try {
            JSONObject splitJSON = new JSONObject(jsonData);
            JSONArray items = splitJSON.getJSONArray(ITEMS_KEY);
            for(int i=0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                if(!this.isValid(item, ITEM_VALUE_KEY) || !this.isValid(item, ITEM_DESCRIPTION_KEY) || !this.isValid(item, ITEM_QUANTITY_KEY) || !this.isValid(item, ITEM_CODE_KEY)) {
                    isValid = false;
                    break;
                }
            }

            JSONArray receivers = splitJSON.getJSONArray(RECEIVERS_KEY);
            if(receivers.length() > 0) {
                for(int i=0; i < receivers.length(); i++) {
                    JSONObject receiver = receivers.getJSONObject(i);
                    if(!this.isValid(receiver, RECEIVER_VALUE_KEY) || !this.isValid(receiver, RECEIVER_CNPJ_KEY) || !this.isValid(receiver, RECEIVER_TYPE_KEY)) {
                        isValid = false;
                        break;
                    }
                }
            } else {
                isValid = false;
            }
        } catch (JSONException e) {
            isValid = false;
        }

        return isValid;
    }

    /**
     * The key must be present and read as non-empty through getString; a missing key throws
     * JSONException and gives false.
     */
    private Boolean isValid(JSONObject item, String key) {
        Boolean isValid = true;

        try {
            String value = item.getString(key);
            if(value.isEmpty()) {
                isValid = false;
            }
        } catch (JSONException e) {
            isValid = false;
        }

        return isValid;
    }
}
