/*
 * Connects a host application, a native payment library and interchangeable transaction providers.
 * Callers fill a string parameter map with setParameter and then call executeTransactionX,
 * executeTransactionSpecial, confirm, undo, finalize or resume. Each of these reloads the
 * Configuration from ConfigurationLoader, builds a fresh provider through inicializaTEF and hands
 * it this instance; executeTransactionX then reads the NSU and response code back from the same
 * map. Prompts, menus and display requests are logged and forwarded to the CDTEFMobilePromptX
 * stored by the last transaction call or setPromptX, so that object must be set first. Private
 * helpers relay pinpad bytes over Bluetooth or USB services, print through SmartPrintService and
 * test server reachability. sendHttp sends Base64-wrapped messages to an HTTPS server on a worker
 * AsyncTask while the calling thread polls shared volatile flags.
 */
package com.belrelia.dtefmobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.widget.Toast;

import br.com.gertec.gedi.GEDI;

import com.google.zxing.WriterException;
import com.belrelia.dtefmobile.config.CConfig;
import com.belrelia.dtefmobile.config.Configuration;

import com.belrelia.dtefmobile.model.FinancialType;
import com.belrelia.dtefmobile.model.ParameterType;
import com.belrelia.dtefmobile.model.TransactionType;
import com.belrelia.dtefmobile.pinpad.CPinpadUsb;
import com.belrelia.dtefmobile.pinpad.PinpadAbecsUsbService;
import com.belrelia.dtefmobile.pinpad.PinpadBluetoothService;
import com.belrelia.dtefmobile.pinpad.PinpadUsbService;
import com.belrelia.dtefmobile.printer.PrintType;
import com.belrelia.dtefmobile.printer.SmartPrintService;
import com.belrelia.dtefmobile.provider.TransactionProvider;
import com.belrelia.dtefmobile.provider.TransactionProviderType;
import com.belrelia.dtefmobile.provider.cielo.CieloProvider;
import com.belrelia.dtefmobile.provider.dtef.DTefProvider;
import com.belrelia.dtefmobile.provider.getnet.GetnetPosDigitalProvider;
import com.belrelia.dtefmobile.provider.renvafen.RenvaFenProvider;
import com.belrelia.dtefmobile.provider.poynt.PoyntRedeProvider;
import com.belrelia.dtefmobile.provider.sitef.SitefProvider;
import com.belrelia.dtefmobile.smartpos.SmartUtil;
import com.belrelia.dtefmobile.util.BitmapUtils;
import com.belrelia.dtefmobile.util.DeviceUtil;
import com.belrelia.mobile.logger.Log;
import com.belrelia.mobile.logger.Logger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

import rede.smartrede.sdk.Payment;

/**
 * Holds the state that one transaction call shares with the provider it creates: the parameter
 * map, the active Configuration and provider, the prompt object and the Activity used for UI. It
 * also holds the HTTPS connection and the flags that sendHttp, the HttpClient task and the abort
 * watcher thread read and write. The transaction counter is static, so it spans every object of
 * this class in the process.
 */
public final class CDTEFMobile extends Activity {

    /**
     * Native entry points backed by the library that the static initializer loads. That
     * initializer runs before any instance exists, so these can be called from the constructor
     * onward. InitFuncoesPinpad is reached through InicializaFuncoesPinpad, which passes the
     * stored context.
     */
    public native int ExecutaColetaSenha(int iPendVencto, String sDtMinima, int iTamanhoModulo);
    public native int ResetUsbFromDevice(int vendor_id, int product_id);
    public native int ResetUsbFromDeviceHandle(int fd);
    public native int LeInformacoes(int iCodInfo);
    public native int DesfazCartao(String sTokenizedCardData);
    public native void InitFuncoesPinpad(Context context, Object cdtefMobilePromptX);
    public native void ReleaseFuncoesPinpad();

    private static final Logger LOGGER = Log.getLogger(CDTEFMobile.class);

    private static final String TAG = "CDTEFMobile";
    /**
     * Counts transaction starts across all instances. The call that brings it to exactly 1 clears
     * the stored PinPadMAC, so only the first start in the process resets the pinpad address.
     */
    private static long iNumeroInstancias = 0L;

    private Context context;
    private String sHost;
    private int iPort;

    /**
     * Terminal description JSON, built once in the constructor. executeTransactionX copies it into
     * INFO_DISPOSITIVO only when it is non-empty, so an empty string leaves that parameter as it
     * was.
     */
    private String jsonTerminalInfo = "";

    /**
     * True only while selecionaOpcao or selecionaOpcaoEx is waiting on the prompt. During that
     * window operacaoCancelada answers OPERACAO_NAO_CANCELADA without asking promptX.
     */
    private boolean bExecutandoCallback = false;

    /**
     * Name-to-value store that callers fill through setParameter and the transaction methods read.
     * Keys match exactly, so names differing only in case are separate entries, even though the
     * logging filters compare names case-insensitively.
     */
    private HashMap<String, String> params = new HashMap<>();

    /**
     * Runs setup that needs no Activity lifecycle: the shutdown hook, the configuration loader,
     * the Bluetooth pinpad service and the cached terminal JSON. setContext must still be called
     * before any method that uses context.
     */
    public CDTEFMobile() {
        Runtime.getRuntime().addShutdownHook(new shutdownClass());

        Log.d("SmartUtil", "MODEL=[" + Build.MODEL + "], PRODUCT=[" + Build.PRODUCT + "]");

        // Registers this instance with ConfigurationLoader. Every transaction method later calls
        // ConfigurationLoader.get(), so this must run first.
        ConfigurationLoader.init(this);
        PinpadBluetoothService.init(this);

        // Read once here; later changes on the terminal are not picked up by this instance.
        jsonTerminalInfo = SmartUtil.getJSONTerminalInfo();
    }
    /**
     * Shutdown hook body. It prints one line to standard output and releases nothing.
     */
    static class shutdownClass extends Thread {
        public void run() {
            System.out.println("shutdown class...");
        }
    }

    /**
     * Readable covers both a normally mounted and a read-only mounted volume;
     * isExternalStorageWritable accepts only a normally mounted one.
     */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
    }
    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Only logs when the garbage collector finalizes the object; no native or network resource is
     * released here.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        LOGGER.debug("[finalize]");
    }

    /**
     * Fixed UUID used only for the older SDK range chosen in the static block.
     */
    static final UUID UUID_RFCOMM_GENERIC = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final UUID MY_UUID;
    /**
     * Captured once at class load; the static block reads it to choose MY_UUID.
     */
    static int sdk = android.os.Build.VERSION.SDK_INT;
    static {
        // Loads the native library before any native method of this class can run. If loading
        // fails, class initialization fails, and every later use of the class fails with it.
        System.loadLibrary("DPOSDRV");
        // Only SDK levels 9 and 10 (greater than 8 and less than 11) get UUID_RFCOMM_GENERIC;
        // every other level gets the second fixed UUID.
        MY_UUID = (sdk > 8 && sdk < 11) ? UUID_RFCOMM_GENERIC : UUID.fromString("04c6093b-0000-1000-8000-00805f9b34fb");
    }

    /**
     * Legacy integer codes copied from TransactionType at construction. They are instance fields,
     * not static, so callers need an object to read them. The int overloads turn them back into
     * enums through TransactionType.fromInt.
     */
    @Deprecated
    public final int TRANSACAO_CARTAO_CREDITO = TransactionType.CARTAO_CREDITO.getValue();
    @Deprecated
    public final int TRANSACAO_CARTAO_DEBITO = TransactionType.CARTAO_DEBITO.getValue();
    @Deprecated
    public final int TRANSACAO_CANCELAMENTO = TransactionType.CANCELAMENTO.getValue();
    @Deprecated
    public final int TRANSACAO_VOUCHER = TransactionType.VOUCHER.getValue();
    @Deprecated
    public final int TRANSACAO_REIMPRESSAO = TransactionType.REIMPRESSAO.getValue();
    @Deprecated
    public final int TRANSACAO_PRE_AUTORIZACAO = TransactionType.PRE_AUTORIZACAO.getValue();
    @Deprecated
    public final int TRANSACAO_CONSULTA_PARCELAS = TransactionType.CONSULTA_PARCELAS.getValue();
    @Deprecated
    public final int TRANSACAO_PRIVATE_LABEL = TransactionType.PRIVATE_LABEL.getValue();
    @Deprecated
    public final int TRANSACAO_CONSULTA_PRIVATE_LABEL = TransactionType.CONSULTA_PRIVATE_LABEL.getValue();
    @Deprecated
    public final int TRANSACAO_CONFIRMA_PRE_AUT = TransactionType.CONFIRMA_PRE_AUT.getValue();
    @Deprecated
    public final int TRANSACAO_SAQUE = TransactionType.SAQUE.getValue();
    @Deprecated
    public final int TRANSACAO_FECHAMENTO = TransactionType.FECHAMENTO.getValue();
    @Deprecated
    public final int TRANSACAO_RECARGA_CELULAR = TransactionType.RECARGA_CELULAR.getValue();
    @Deprecated
    public final int TRANSACAO_PARAM_RECARGA_CELULAR = TransactionType.PARAM_RECARGA_CELULAR.getValue();
    @Deprecated
    public final int TRANSACAO_PAGAMENTO_CONTAS = TransactionType.PAGAMENTO_CONTAS.getValue();
    @Deprecated
    public final int TRANSACAO_ATIVACAO_POS = TransactionType.ATIVACAO_POS.getValue();
    @Deprecated
    public final int TRANSACAO_CONSULTA_LOJA_DTEF = TransactionType.CONSULTA_LOJA_DTEF.getValue();
    @Deprecated
    public final int TRANSACAO_CARGA_OPERADORES = TransactionType.CARGA_OPERADORES.getValue();
    @Deprecated
    public final int TRANSACAO_PROMOCAO_ACUMULO_PONTOS = TransactionType.PROMOCAO_ACUMULO_PONTOS.getValue();
    @Deprecated
    public final int TRANSACAO_PROMOCAO_RESGATE_PONTOS = TransactionType.PROMOCAO_RESGATE_PONTOS.getValue();
    @Deprecated
    public final int TRANSACAO_PROMOCAO_SALDO_PONTOS = TransactionType.PROMOCAO_SALDO_PONTOS.getValue();
    @Deprecated
    public final int TRANSACAO_ABERTURA_TURNO = TransactionType.ABERTURA_TURNO.getValue();
    @Deprecated
    public final int TRANSACAO_PROMOCAO_ESTORNO_PONTOS = TransactionType.PROMOCAO_ESTORNO_PONTOS.getValue();
    @Deprecated
    public final int TRANSACAO_RESGATE_PREMIO = TransactionType.RESGATE_PREMIO.getValue();
    @Deprecated
    public final int TRANSACAO_CARTAO_FROTA = TransactionType.CARTAO_FROTA.getValue();
    @Deprecated
    public final int TRANSACAO_SOLICITACAO_CARTAO = TransactionType.SOLICITACAO_CARTAO.getValue();
    @Deprecated
    public final int TRANSACAO_PRIMEIRA_COMPRA = TransactionType.PRIMEIRA_COMPRA.getValue();
    @Deprecated
    public final int TRANSACAO_PROMOCAO_CADASTRO = TransactionType.PROMOCAO_CADASTRO.getValue();
    @Deprecated
    public final int TRANSACAO_CREDIARIO = TransactionType.CREDIARIO.getValue();
    @Deprecated
    public final int TRANSACAO_CONSULTA_PONTOS = TransactionType.CONSULTA_PONTOS.getValue();
    @Deprecated
    public final int TRANSACAO_ESTORNO_PONTOS = TransactionType.ESTORNO_PONTOS.getValue();
    @Deprecated
    public final int TRANSACAO_CADASTRO_CONSUMIDOR = TransactionType.CADASTRO_CONSUMIDOR.getValue();
    @Deprecated
    public final int TRANSACAO_CADASTRAMENTO_SENHA = TransactionType.CADASTRAMENTO_SENHA.getValue();
    @Deprecated
    public final int TRANSACAO_ESTORNO_PREAUT = TransactionType.ESTORNO_PREAUT.getValue();
    @Deprecated
    public final int TRANSACAO_PAGAMENTO_FATURA = TransactionType.PAGAMENTO_FATURA.getValue();
    @Deprecated
    public final int TRANSACAO_ESPECIAL_COLETA_INFORMACAO_PINPAD = TransactionType.ESPECIAL_COLETA_INFORMACAO_PINPAD.getValue();
    @Deprecated
    public final int TRANSACAO_ESPECIAL_COLETA_KSN_CHAVE_DUKPT = TransactionType.ESPECIAL_COLETA_KSN_CHAVE_DUKPT.getValue();
    @Deprecated
    public final int TRANSACAO_ESPECIAL_COLETA_PERFIL_MAPA_CHAVES = TransactionType.ESPECIAL_COLETA_PERFIL_MAPA_CHAVES.getValue();
    @Deprecated
    public final int TRANSACAO_CONSULTA_SALDO = TransactionType.CONSULTA_SALDO.getValue();
    @Deprecated
    public final int TRANSACAO_RESGATE_CREDITO = TransactionType.RESGATE_CREDITO.getValue();
    @Deprecated
    public final int TRANSACAO_GERENCIAL = TransactionType.GERENCIAL.getValue();
    /**
     * Fixed code 900, with no TransactionType counterpart in this class.
     */
    public final int CONSULTA_TRANSACAO = 900;

    /**
     * Legacy configuration keys, each taken from the matching
     * TransactionProviderType.getIdxConfig().
     */
    @Deprecated
    public final String CONFIG_INTEGRADO_DTEF = TransactionProviderType.DTEF.getIdxConfig();
    @Deprecated
    public final String CONFIG_INTEGRADO_SITEF = TransactionProviderType.SITEF.getIdxConfig();
    @Deprecated
    public final String CONFIG_INTEGRADO_CIELO_MOBILE = TransactionProviderType.CIELO_MOBILE.getIdxConfig();
    @Deprecated
    public final String CONFIG_INTEGRADO_REDE_MOBILE = TransactionProviderType.POYNT_REDE.getIdxConfig();
    @Deprecated
    public final String CONFIG_INTEGRADO_GETNER_MOBILE = TransactionProviderType.GETNET_POSDIGITAL.getIdxConfig();

    /**
     * Legacy financing codes that mirror FinancialType values as strings.
     */
    @Deprecated
    public final String TIPO_FINANCIAMENTO_AVISTA = FinancialType.ONE_INSTALMENT.getValue();
    @Deprecated
    public final String TIPO_FINANCIAMENTO_PARC_ADM = FinancialType.ISSUER.getValue();
    @Deprecated
    public final String TIPO_FINANCIAMENTO_PARC_LOJA = FinancialType.MERCHANT.getValue();
    @Deprecated
    public final String TIPO_FINANCIAMENTO_PRE_DATADO = FinancialType.PRE_DATED.getValue();
    @Deprecated
    public final String TIPO_FINANCIAMENTO_CDC = FinancialType.CDC.getValue();
    @Deprecated
    public final String TIPO_FINANCIAMENTO_COM_ENTRADA = FinancialType.WITH_INSTALMENT_CASH.getValue();
    @Deprecated
    public final String TIPO_FINANCIAMENTO_SEM_ENTRADA = FinancialType.WITHOUT_INSTALMENT_CASH.getValue();

    /**
     * Return codes of the print helpers. printPOS and printBarcode return PRINT_ERRO when
     * SmartPrintService fails to initialize; otherwise they return whatever the service returns.
     */
    final int PRINT_OK = 0;
    final int PRINT_ERRO = -1;
    final int PRINT_PARAM_INVALIDO = -2;
    final int PRINT_NAO_SUPORTADO = -3;

    /**
     * Print type numbers 1 to 22. Callers pass them as iType to printPOS or printBarcode, where
     * PrintType.fromInt converts them.
     */
    public final int PRINT_LINE_FEED = 1;
    public final int PRINT_TEXT = 2;
    public final int PRINT_IMG_BMP = 3;
    public final int PRINT_IMG = 4;
    public final int PRINT_QRCODE = 5;
    public final int PRINT_BARCODE_AZTEC = 6;
    public final int PRINT_BARCODE_CODABAR = 7;
    public final int PRINT_BARCODE_CODE_39 = 8;
    public final int PRINT_BARCODE_CODE_93 = 9;
    public final int PRINT_BARCODE_CODE_128 = 10;
    public final int PRINT_BARCODE_DATA_MATRIX = 11;
    public final int PRINT_BARCODE_EAN_8 = 12;
    public final int PRINT_BARCODE_EAN_13 = 13;
    public final int PRINT_BARCODE_ITF = 14;
    public final int PRINT_BARCODE_MAXICODE = 15;
    public final int PRINT_BARCODE_PDF_417 = 16;
    public final int PRINT_BARCODE_QR_CODE = 17;
    public final int PRINT_BARCODE_RSS_14 = 18;
    public final int PRINT_BARCODE_RSS_EXPANDED = 19;
    public final int PRINT_BARCODE_UPC_A = 20;
    public final int PRINT_BARCODE_UPC_E = 21;
    public final int PRINT_BARCODE_UPC_EAN_EXTENSION = 22;

    /**
     * Values compared against operacaoCancelada(). The abort watcher in sendHttp keeps polling
     * while the answer is OPERACAO_NAO_CANCELADA and sets cancelHttp only on OPERACAO_CANCELADA.
     * An answer of OPERACAO_PASSO_ANTERIOR therefore stops the polling without cancelling.
     */
    public final int OPERACAO_NAO_CANCELADA = 0;
    public final int OPERACAO_CANCELADA = 1;
    public final int OPERACAO_PASSO_ANTERIOR = 2;

    /**
     * Negative results of the HTTPS path. -99 to -97 come from the configuration checks in
     * connectHttp() and sendHttp. -96 means five connect attempts failed, and -95 means the abort
     * watcher cancelled the exchange.
     */
    public final int OPERACAO_CFG_SERVIDOR_NAO_CONFIGURADO = -99;
    public final int OPERACAO_CFG_CHAVE_NAO_CONFIGURADA = -98;
    public final int OPERACAO_CFG_CNPJ_NAO_CONFIGURADO = -97;
    public final int OPERACAO_CONEXAO_FALHOU = -96;
    public final int OPERACAO_CANCELADA_HTTPS = -95;

    /**
     * The one HTTPS connection used by sendHttp, sendData and disconnectHttp.
     * connectHttp(String,String,int) replaces it on each connect, so only one exchange can be in
     * flight per instance.
     */
    private HttpsURLConnection ctURLHttps;

    /**
     * Outcome set by HttpClient.doInBackground: 0 for a parsed or not-awaited reply, -1 for an
     * empty or unparsable one. sendHttp starts it at -1 and returns it, or -95 when cancelled.
     */
    private int iRetornoHttp = 0;
    /**
     * Set by the abort watcher thread and read by the sendHttp wait loop and by doInBackground. It
     * is atomic because those run on different threads.
     */
    private AtomicBoolean cancelHttp = new AtomicBoolean(false);

    /**
     * Handshake between threads. sendHttp sets it true before starting a task and polls it;
     * doInBackground sets it false as its last state change. Once the poller sees false, the
     * earlier writes to iRetornoHttp and jsonRetornoHttp are visible to it as well.
     */
    private volatile boolean bAguardandoRetornoHttp = false;
    /**
     * Parsed server reply from the last awaited exchange. receiveHttp reads it; disconnectHttp and
     * sendHttp reset it to null.
     */
    private volatile JSONObject jsonRetornoHttp = null;

    /**
     * HTTP status from the last sendData, or -1 when the write or the response read threw. The
     * retry decision in sendHttp compares it with 200.
     */
    private int iResSendData = -1;

    /**
     * UI callback target. Every prompt and display wrapper below dereferences it, so
     * executeTransactionX, executeTransactionSpecial or setPromptX must have set it before a
     * transaction reaches them.
     */
    private CDTEFMobilePromptX promptX = null;

    /**
     * Reloaded from ConfigurationLoader at the start of each public transaction call. The HTTPS
     * helpers read the server host, token, CNPJ and timeout from it.
     */
    private Configuration configuration;
    /**
     * Replaced by inicializaTEF on every public transaction call, even when that initialization
     * fails.
     */
    private TransactionProvider transactionProvider;

    /**
     * Set as a side effect of shouldUsePinpadUsbProtocolAbecs and returned by
     * getObjectPinpadUsbPlugged. It stays null until that check finds a plugged pinpad.
     */
    private CPinpadUsb cPinpadUsb;

    private String sPinpadCommandRunning;

    private Activity activity;

    private boolean bRespostaRecebida;

    /**
     * Returns a copy, so changes to the returned map do not reach this instance; use setParameter
     * to change values.
     */
    public Map<String, String> getParameters() {
        return new HashMap<>(params);
    }

    public static String getVersion() {
        return "2.7.18.5-2508251119";
    }

    public void clearParameters(){
        params.clear();
    }

    // Senhas nao sao exibidas no log
    private boolean isParametroSenha(String sParamName) {
        // Compares the name case-insensitively against three password parameter names. A null name
        // is never treated as a password.
        return sParamName != null
                && (sParamName.equalsIgnoreCase(ParameterType.SENHA_HTTP_SERVIDOR.getValue())
                || sParamName.equalsIgnoreCase(ParameterType.SENHA_HTTP_BASE64.getValue())
                || sParamName.equalsIgnoreCase(ParameterType.SENHA_HTTP_HEXA.getValue()));
    }

    /**
     * Stores null values too. getParameter then returns them as null, and the defaulting overloads
     * replace them with sPadrao. Only non-null values shorter than 512 characters are logged, and
     * a password parameter is logged as empty brackets; a 600-character JSON, for example, is
     * stored but not logged.
     */
    public void setParameter(String sParamName, String sParamValor){
        params.put(sParamName, sParamValor);
        if(sParamValor != null && sParamValor.length() < 512)
            LOGGER.debug("setParameter: " + sParamName + "=[" + (isParametroSenha(sParamName) ? "" : sParamValor) + "]");
    }
    /**
     * Same storage and logging rule as the String overload, keyed by the enum's string value, so
     * both overloads address the same entry.
     */
    public void setParameter(ParameterType paramName, String sParamValor){
        params.put(paramName.getValue(), sParamValor);
        if(sParamValor != null && sParamValor.length() < 512)
            LOGGER.debug("setParameter: " + paramName.getValue() + "=["
                    + (isParametroSenha(paramName.getValue()) ? "" : sParamValor) + "]");
    }
    public String getParameter(ParameterType parameterName){
        return params.get(parameterName.getValue());
    }
    public String getParameter(String sParamName){
        return params.get(sParamName);
    }
    /**
     * The default applies when the key is absent or mapped to null; an empty string is returned as
     * is.
     */
    public String getParameter(ParameterType parameterName, String sPadrao){
        String valor = params.get(parameterName.getValue());
        return (valor == null ? sPadrao : valor);
    }
    public String getParameter(String sParamName, String sPadrao){
        String valor = params.get(sParamName);
        return (valor == null ? sPadrao : valor);
    }
    /**
     * Right-aligns the text to the given width, then turns every space into '0', including any
     * space inside the input. For example, ('1050', 12) gives '000000001050'. Input longer than
     * the width is returned unchanged, not cut.
     */
    public String padLeftZeros(String inputString, int length) {
        return String.format("%1$" + length + "s", inputString).replace(' ', '0');
    }

    /**
     * Sets every listed result and card field to an empty string, except CODIGO_REDE, which
     * becomes '0'. Fields not listed here keep their current values.
     */
    private void initializeParameters(){

        setParameter(ParameterType.COMPROVANTE, "");
        setParameter(ParameterType.COMPROVANTE_REDUZIDO, "");
        setParameter(ParameterType.COMPROVANTE_CLIENTE, "");
        setParameter(ParameterType.COMPROVANTE_ESTABELECIMENTO, "");

        setParameter(ParameterType.NSU, "");
        setParameter(ParameterType.NSU_REDE, "");
        setParameter(ParameterType.NSU_REDE_ADICIONAL, "");
        setParameter(ParameterType.CODIGO_REDE, "0");
        setParameter(ParameterType.CODIGO_RESPOSTA, "");
        setParameter(ParameterType.CODIGO_AUTORIZACAO, "");
        setParameter(ParameterType.NUMERO_PARCELAS, "");

        setParameter(ParameterType.NOME_BANDEIRA, "");
        setParameter(ParameterType.NUMERO_CARTAO, "");
        setParameter(ParameterType.TIPO_FINANCIAMENTO, "");
        setParameter(ParameterType.DATA_FISCAL, "");
        setParameter(ParameterType.HORA_FISCAL, "");
        setParameter(ParameterType.TIPO_OPERACAO, "");
        setParameter(ParameterType.INDICE_CODIGO_REDE, "");
        setParameter(ParameterType.INDICE_CODIGO_BANDEIRA, "");
        setParameter(ParameterType.CPF_CLIENTE, "");
        setParameter(ParameterType.CODIGO_BANDEIRA, "");
        setParameter(ParameterType.CODIGO_BANDEIRA_SEFAZ, "");
        setParameter(ParameterType.CODIGO_PRODUTO_CIELO, "");
        setParameter(ParameterType.CNPJ_REDE, "");
        setParameter(ParameterType.TRATAR_DESFAZIMENTO, "");
        setParameter(ParameterType.VALOR_DESCONTO, "");
        setParameter(ParameterType.PERMITE_SALDO_VOUCHER, "");
        setParameter(ParameterType.NUMERO_PDV, "");
        setParameter(ParameterType.NUMERO_LOJA, "");
        setParameter(ParameterType.NUMERO_EMPRESA, "");
        setParameter(ParameterType.VALOR_PAGO, "");
        setParameter(ParameterType.VALOR_PARCELA, "");
        setParameter(ParameterType.CNPJ_LOJA, "");
        setParameter(ParameterType.PERMITE_DIGITACAO_CARTAO_PRESENTE, "");
        setParameter(ParameterType.PARAMETROS_ADICIONAIS_AUTOMACAO, "");
        setParameter(ParameterType.TRATAR_QUEDA_ENERGIA, "");
        setParameter(ParameterType.NOME_PORTADOR_CARTAO, "");
        setParameter(ParameterType.VALIDADE_CARTAO, "");
        setParameter(ParameterType.CARTAO_PREPAGO, "");
        setParameter(ParameterType.INFO_DISPOSITIVO, "");
        setParameter(ParameterType.SUPORTA_CALLBACK_IDENTIFICADA, "");

        setParameter(ParameterType.PLANOS_PAGAMENTO, "");
        setParameter(ParameterType.CODIGO_PSP, "");
        setParameter(ParameterType.NOME_PSP, "");
        setParameter(ParameterType.JSON_INTEGRACAO_QR, "");
        setParameter(ParameterType.END_TO_END_ID, "");
        setParameter(ParameterType.METODO_PAGAMENTO_QR, "");
        setParameter(ParameterType.JSON_DADOS_ADICIONAIS_QR, "");
    }

    /**
     * Forwards to the String version using the enum's key.
     */
    public void defineParametroConfiguracao(CConfig cConfig, ParameterType parameterName){
        DefineParametroConfiguracao(cConfig, parameterName.getValue());
    }

    /**
     * Copies one parameter into the configuration only when it is non-null and non-empty. Setting
     * a parameter to '' therefore leaves the stored configuration value unchanged instead of
     * erasing it. The value is also printed to standard output.
     */
    @Deprecated
    public void DefineParametroConfiguracao(CConfig cConfig, String sParamName){
        String sValor = getParameter(sParamName);
        System.out.println("DefineParametroConfiguracao: " + sParamName + " = " + sValor);
        if(sValor != null && !sValor.equals("")) {
            cConfig.putString(sParamName, sValor);
        }
    }
    /**
     * Pushes twelve fixed keys from the parameter map into CConfig under the same names; keys
     * outside this list are never copied here. The transaction methods call this before
     * ConfigurationLoader.get().
     */
    public void defineParametrosConfiguracao(CConfig cConfig) {
        DefineParametroConfiguracao(cConfig, "IPServidor");
        DefineParametroConfiguracao(cConfig, "PortaServidor");
        DefineParametroConfiguracao(cConfig, "CNPJESTAB");
        DefineParametroConfiguracao(cConfig, "NUMPDV");
        DefineParametroConfiguracao(cConfig, "NUMLOJA");
        DefineParametroConfiguracao(cConfig, "NUMESTAB");
        DefineParametroConfiguracao(cConfig, "PinPadAtivo");
        DefineParametroConfiguracao(cConfig, "IPServidorSiTef");
        DefineParametroConfiguracao(cConfig, "PortaServidorSiTef");
        DefineParametroConfiguracao(cConfig, "NumeroTerminalSiTef");
        DefineParametroConfiguracao(cConfig, "CodigoEmpresaSiTef");
        DefineParametroConfiguracao(cConfig, "ComunicacaoSSL");
    }



    /**
     * Stores the context used by CConfig, InitFuncoesPinpad, printing and device-id lookups. On
     * one device model detected by SmartUtil, it first initializes the device library with the
     * same context.
     */
    public void setContext(Context context){
        LOGGER.debug("setcontext=["+context+"]");

        if (SmartUtil.isPOSGertecModelGPOS780()) {
            GEDI.init(context);
        }

        this.context = context;
    }

    public Context getContext(){
        LOGGER.debug("getcontext=["+context+"]");

        return this.context;
    }

    /**
     * Builds a new provider on every call, replacing the previous one, so provider state does not
     * outlive one public call. RENVAFEN, SITEF, CIELO_MOBILE, POYNT_REDE and GETNET_POSDIGITAL get
     * their own class; every other type gets DTefProvider. A null configuration falls back to
     * ConfigurationLoader.get().
     */
    private int inicializaTEF(CDTEFMobilePromptX promptX, Configuration configuration) {
        if (configuration == null) {
            configuration = ConfigurationLoader.get();
        }

        if (configuration.getTransactionProviderType() == TransactionProviderType.RENVAFEN) {
            transactionProvider = new RenvaFenProvider(this);
        }
        else  if (configuration.getTransactionProviderType() == TransactionProviderType.SITEF) {
            transactionProvider = new SitefProvider(this);
        }
        else if (configuration.getTransactionProviderType() == TransactionProviderType.CIELO_MOBILE) {
            transactionProvider = new CieloProvider(this);
        }
        else if (configuration.getTransactionProviderType() == TransactionProviderType.POYNT_REDE) {
            transactionProvider = new PoyntRedeProvider(this);
        }
        else if (configuration.getTransactionProviderType() == TransactionProviderType.GETNET_POSDIGITAL) {
            transactionProvider = new GetnetPosDigitalProvider(this);
        }
        else {
            transactionProvider = new DTefProvider(this);
        }

        // Returns the provider's own initialize result, and callers treat any non-zero value as
        // failure. The new provider stays in transactionProvider either way.
        return transactionProvider.initialize(promptX, configuration);
    }

    /**
     * Passes the stored context, so setContext must come first; a null context goes to native code
     * as is.
     */
    public void InicializaFuncoesPinpad(CDTEFMobilePromptX promptX){
        Log.d("InicializaFuncoesPinpad", "context=["+context+"]");
        Log.d("InicializaFuncoesPinpad", "promptX=["+promptX+"]");
        InitFuncoesPinpad(context, promptX);
    }

    /**
     * Always returns false; nothing here turns debug mode on.
     */
    public Boolean POSDebug(){
        return false;
    }
    
    @Deprecated
    public boolean POSIngenico() {
        return SmartUtil.isPOSIngenico();
    }
    
    @Deprecated
    public boolean POSGertec() {
        return SmartUtil.isPOSGertec();
    }

    /**
     * Only stores and logs the flag.
     */
    public void setRespostaRecebida(boolean bRespostaRecebida){
        LOGGER.debug("setRespostaRecebida = " + bRespostaRecebida);
        this.bRespostaRecebida = bRespostaRecebida;
    }


    /**
     * Legacy entry point: converts the number with TransactionType.fromInt and delegates.
     */
    @Deprecated
    public int executeTransactionSpecial(int iTipoTransacao, CDTEFMobilePromptX promptX){
        return executeTransactionSpecial(TransactionType.fromInt(iTipoTransacao), promptX);
    }

    /**
     * Runs non-financial operations. Bluetooth pinpad setup is handled here without a provider;
     * every other type goes through a freshly built provider. Returns 11 when no pinpad is
     * selected or provider initialization fails, otherwise the provider's result.
     */
    public int executeTransactionSpecial(TransactionType transactionType, CDTEFMobilePromptX promptX){

        this.promptX = promptX;
        // Sets the code only when it is absent. A code left from an earlier call stays until
        // clearParameters or an explicit setParameter replaces it.
        if(getParameter(ParameterType.CODIGO_TRANSACAO) == null){
            setParameter(ParameterType.CODIGO_TRANSACAO, String.valueOf(transactionType.getValue()));
        }

        // Needs promptX, which the first line of this method sets.
        displayTerminal("Aguarde...");
        // obtem ou inicia o contexto de configuracao
        CConfig cConfig = new CConfig(context);

        LOGGER.debug("[executeTransactionSpecial] context="+context +", transactionCode = "+ transactionType.getValue());

        // atualiza configuracao representada por cConfig com parametros
        // previamente setados na classe CDTEFMobile (funcao setParameter)

        defineParametrosConfiguracao(cConfig);
        // Loaded after the twelve keys have been copied into CConfig.
        configuration = ConfigurationLoader.get();

        int iRes;

        // Returns before inicializaTEF, so no provider is built or initialized for this type.
        if(transactionType == TransactionType.CONFIGURA_PINPAD_BLUETOOTH) {

            String mac = PinpadBluetoothService.selectPinpad();
            // An empty MAC means the selection produced no pinpad. The call then fails with 11 and
            // MENSAGEM_ERRO set, and the counter does not advance.
            if("".equals(mac)) {
                setParameter(ParameterType.MENSAGEM_ERRO, "PINPAD NAO SELECIONADO");
                return 11;
            }
            // The counter also advances here. So if the very first call of the process saves a
            // MAC, the next transaction does not clear it, because the counter is already past 1.
            iNumeroInstancias++;
            
            cConfig.putString("PinPadAtivo", "1");
            cConfig.putString("PinPadMAC", mac);

            return 0;
        }

        // On failure this returns 11 without setting CODIGO_RESPOSTA or MENSAGEM_ERRO, unlike the
        // validation failures in executeTransactionX.
        if ((iRes = inicializaTEF(promptX, configuration)) != 0) {
            LOGGER.debug("[executeTransactionSpecial] falhou na initialize (iRes = " + iRes + ")");
            return 11;
        }

        // Counted only after a successful initialization here, whereas executeTransactionX counts
        // before initializing.
        iNumeroInstancias++;
        LOGGER.debug("[executeTransactionSpecial] iNumeroInstancias="+iNumeroInstancias);
        if(iNumeroInstancias == 1) {
            cConfig.putString("PinPadMAC", "");
        }

        // The provider receives the prepared CConfig and the type; its return value is passed
        // through unchanged.
        return transactionProvider.executeTransactionEspecial(cConfig, transactionType);
    }



    /**
     * Main financial entry point. Order: log the parameters with secrets hidden, record the
     * transaction code, validate the type and build, copy settings into CConfig, normalize the
     * amount, build the provider, run it, then log the NSU and response code. Every early exit
     * returns 11.
     */
    public int executeTransactionX(TransactionType transactionType, CDTEFMobilePromptX promptX){
        this.promptX = promptX;
        LOGGER.info("solicitacao executeTransactionX: " + transactionType);

        // Password and expiry parameters are logged with an empty value. Card-number parameters
        // are logged only when longer than 4 characters, as the first four, '****' and the last
        // four; '1234567890123456' becomes '1234****3456'. All other parameters are logged only
        // when non-empty.
        for (Map.Entry<String, String> parametro : params.entrySet()) {
            if (parametro.getKey().equalsIgnoreCase(ParameterType.SENHA_HTTP_SERVIDOR.getValue())
                    || parametro.getKey().equalsIgnoreCase(ParameterType.SENHA_HTTP_BASE64.getValue())
                    || parametro.getKey().equalsIgnoreCase(ParameterType.SENHA_HTTP_HEXA.getValue())
                    || parametro.getKey().equalsIgnoreCase(ParameterType.VALIDADE_CARTAO_AUTOMACAO.getValue())
                    || parametro.getKey().equalsIgnoreCase("ValidadeCartaoDigitado")) {

                LOGGER.warn(String.format("parametro %s='%s'", parametro.getKey(), ""));

            } else if (parametro.getKey().equalsIgnoreCase(ParameterType.NUMERO_CARTAO_AUTOMACAO.getValue())
                    || parametro.getKey().equalsIgnoreCase("NumeroCartaoDigitado")
                    || parametro.getKey().equalsIgnoreCase("NumeroCartaDigtado") ) {

                int tamanhoString = parametro.getValue().length();
                String ultimos4Digitos = "";

                if (tamanhoString > 4) {
                    ultimos4Digitos = parametro.getValue().substring(tamanhoString - 4, tamanhoString);
                    LOGGER.warn(String.format("parametro %s='%s'",
                            parametro.getKey(),
                            parametro.getValue().substring(0,4) + "****" + ultimos4Digitos));
                }

            } else if (parametro.getValue() != null && !parametro.getValue().equals("")){
                LOGGER.info(String.format("parametro %s='%s'", parametro.getKey(), parametro.getValue()));
            }
        }

        int iRes;

        // Set before the null check below, and only when absent, so an earlier code takes priority
        // over transactionType.
        if (transactionType != null && getParameter(ParameterType.CODIGO_TRANSACAO) == null) {
            setParameter(ParameterType.CODIGO_TRANSACAO, String.valueOf(transactionType.getValue()));
        }

        // A null type fails with CODIGO_RESPOSTA '11' and 'TRANSACAO INVALIDA' before anything
        // appears on the terminal.
        if (transactionType == null) {
            setParameter(ParameterType.CODIGO_RESPOSTA,String.format(Locale.getDefault(), "%02d", 11));
            setParameter(ParameterType.MENSAGEM_ERRO, "TRANSACAO INVALIDA");
            LOGGER.error("nao foi possivel identificar o codigo da transacao");
            return 11;
        }

        // Rejects builds that SmartUtil reports as incompatible with the terminal. It shows an
        // error through promptX and sets the response code to '11'.
        if(!SmartUtil.CheckCompatibleBuildInUse()) {
            displayErro("Build invalido para este terminal!");
            setParameter(ParameterType.CODIGO_RESPOSTA,String.format(Locale.getDefault(), "%02d", 11));
            setParameter(ParameterType.MENSAGEM_ERRO, "BUILD INCOMPATIVEL PARA ESTE TERMINAL");
            LOGGER.error("Terminal incompativel para o build do SDK utilizado");
            return 11;
        }

        // The sandbox toast below is posted to the UI thread with runOnUiThread and needs the
        // activity from setActivity. Without that activity, only an error is logged and the
        // transaction continues.
        displayTerminal("Iniciando transacao. Aguarde...");
        // obtem ou inicia o contexto de configuracao
        CConfig cConfig = new CConfig(context);

        // Check if the transaction is in sandbox mode.
        // If the environment is set to SANDBOX, display a toast message to indicate homologation.
        String sEnvironment = cConfig.getString(ParameterType.ENVIRONMENT.getValue(), "");

        // Compares the stored ENVIRONMENT value with the SANDBOX enum name exactly; any other or
        // missing value shows no toast.
        if(com.belrelia.dtefmobile.sdk.Environment.SANDBOX.name().equals(sEnvironment)){
            LOGGER.info("transacao em ambiente homologacao");

            if (activity != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(
                                activity,
                                "Transação em ambiente de homologação",
                                Toast.LENGTH_LONG
                        ).show();
                    }
                });
            }
            else {
                LOGGER.error("[executeTransactionX] activity null");
            }
        }

        LOGGER.debug("[executeTransactionX] context="+context);

        // atualiza configuracao representada por cConfig com parametros
        // previamente setados na classe CDTEFMobile (funcao setParameter)
        defineParametrosConfiguracao(cConfig);

        // The amount defaults to twelve zeros when absent, and a value like '1050' becomes
        // '000000001050'. Because padLeftZeros never shortens its input, a value of 13 or more
        // characters stays longer than 12 and is rejected just below.
        String sValor = padLeftZeros(getParameter(ParameterType.VALOR_TRANSACAO, "000000000000"), 12);
        // Set before the amount check, so it holds the type code even when the call then fails
        // with VALOR INVALIDO.
        setParameter(ParameterType.TRANSACAO_EM_ANDAMENTO,String.format(Locale.getDefault(), "%d", transactionType.getValue()));
        if(sValor.length() > 12) {
            setParameter(ParameterType.CODIGO_RESPOSTA,String.format(Locale.getDefault(), "%02d", 11));
            setParameter(ParameterType.MENSAGEM_ERRO, "VALOR INVALIDO");
            return 11;
        }

        // Reloaded after defineParametrosConfiguracao has copied the parameter map into CConfig.
        configuration = ConfigurationLoader.get();

        // Incremented before inicializaTEF, so the counter advances even when the provider then
        // fails to initialize.
        iNumeroInstancias++;
        Log.d("CDTEFMobile", "[executeTransactionX] iNumeroInstancias="+iNumeroInstancias);
        if(iNumeroInstancias == 1) {
            cConfig.putString("PinPadMAC", "");
        }

        // On failure this returns 11 and leaves CODIGO_RESPOSTA as it was.
        if ((iRes = inicializaTEF(promptX, configuration)) != 0) {
            LOGGER.error("[executeTransactionX] falhou na initialize (iRes = " + iRes + ")");
            return 11;
        }
        
        if(configuration.isPinpadEnabled()){
            LOGGER.debug("[executeTransactionX] sPinpadAtivo=[true]");
        }else{
            LOGGER.debug("[executeTransactionX] sPinpadAtivo=[false]");
        }

        LOGGER.info(String.format("processa transacao: tipo=%s, valor=%s, tipoServidor=%s",
                transactionType, sValor, transactionProvider.getType().name()));

        // Atribui o parametro de informacao do dispositivo apenas se tiver informacao
        if (!jsonTerminalInfo.isEmpty()) {
            setParameter(ParameterType.INFO_DISPOSITIVO, jsonTerminalInfo);
        }

        // Passes the padded 12-character amount; the provider's result becomes this method's
        // result unchanged.
        iRes = transactionProvider.executeTransactionX(cConfig, transactionType, sValor);

        // Read back only for the final log line. A zero iRes is logged at info level and any other
        // value at error level.
        String sNSU = getParameter(ParameterType.NSU);
        String sRespCode = getParameter(ParameterType.CODIGO_RESPOSTA);

        if (iRes == 0) {
            LOGGER.info(String.format("resposta executeTransactionX: iRes=%s, nsu=%s, cod_resp='%s'",
                    iRes, sNSU, sRespCode));
        }
        else {
            LOGGER.error(String.format("resposta executeTransactionX: iRes=%s, nsu=%s, cod_resp='%s'",
                    iRes, sNSU, sRespCode));
        }

        return iRes;
    }

    /**
     * Legacy entry point: converts the number with TransactionType.fromInt and delegates.
     */
    @Deprecated
    public int executeTransactionX(int iTipoTransacao, CDTEFMobilePromptX promptX){
        return executeTransactionX(TransactionType.fromInt(iTipoTransacao), promptX);
    }

    public void setPromptX(CDTEFMobilePromptX promptX) {
        this.promptX = promptX;
    }

    public void setActivity(Activity activity){
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Rebuilds the provider before confirming, so the confirmation uses the configuration current
     * at this call. The NSU is formatted to six digits only for the debug log (42 becomes
     * '000042'); the provider receives the int. Returns the initialization error if that step
     * fails, otherwise the provider's result.
     */
    public int confirmTransaction(int iNSU) {
        LOGGER.info("solicitacao confirmTransaction: nsu=" + iNSU);

        configuration = ConfigurationLoader.get();

        String sNSU = String.format(Locale.getDefault(), "%06d", iNSU);
        LOGGER.debug("[confirmTransaction] sNSU=["+sNSU+"]");

        LOGGER.debug("[confirmTransaction] context="+context);

        // Uses the promptX stored by the last call that set it.
        int iRes = inicializaTEF(promptX, configuration);

        if (iRes == 0) {
            iRes = transactionProvider.confirmTransaction(iNSU);

            LOGGER.info("resposta confirmTransaction: iRes=" + iRes);
            return iRes;
        }

        LOGGER.error("resposta confirmTransaction: iRes=" + iRes);
        return iRes;
    }

    /**
     * Same sequence as confirmTransaction, ending in the provider's undoTransaction.
     */
    public int undoTransaction(int iNSU){
        LOGGER.info("solicitacao undoTransaction: nsu=" + iNSU);

        String sNSU = String.format(Locale.getDefault(), "%06d", iNSU);
        LOGGER.debug("[undoTransaction] sNSU=[" + sNSU + "]");

        int iRes;

        configuration = ConfigurationLoader.get();

        iRes = inicializaTEF(promptX, configuration);

        if (iRes == 0) {
            iRes = transactionProvider.undoTransaction(iNSU);

            LOGGER.info("resposta undoTransaction: iRes=" + iRes);
            return iRes;
        }

        LOGGER.error("resposta undoTransaction: iRes=" + iRes);
        return iRes;
    }

    /**
     * Same sequence with no NSU: rebuild the provider, then call its finalizeTransaction.
     */
    public int finalizeTransaction(){
        LOGGER.info("solicitacao finalizeTransaction");

        configuration = ConfigurationLoader.get();

        int iRes = inicializaTEF(promptX, configuration);

        if (iRes == 0) {
            iRes = transactionProvider.finalizeTransaction();

            LOGGER.info("resposta finalizeTransaction: iRes=" + iRes);
            return iRes;
        }

        LOGGER.error("resposta finalizeTransaction: iRes=" + iRes);
        return iRes;
    }

    /**
     * Rebuilds the provider and resumes according to the configured type; sMobileID is not
     * forwarded. For the first type checked, the result is that provider's finalizeTransaction.
     * For DTefProvider, the outcome of the resume call is not used. In every other case, including
     * initialization failure, the method returns the initialization result.
     */
    public int resumeTransaction(String sMobileID){
        LOGGER.info("resumeTransaction");

        configuration = ConfigurationLoader.get();

        int iRes = inicializaTEF(promptX, configuration);
        if(iRes == 0) {

            if(configuration.getTransactionProviderType() == TransactionProviderType.CIELO_MOBILE){
                return transactionProvider.finalizeTransaction();
            }

            // Caso a transacao esteja utilizando o DTEF, chama a funcao resume
            if(configuration.getTransactionProviderType() == TransactionProviderType.DTEF){
                ((DTefProvider) transactionProvider).resumeTransaction(null);

            }
        }

        return iRes;
    }

    /**
     * For the provider type that accepts a Payment, a null payment is ignored; DTefProvider
     * resumes with null. Nothing is returned, so the caller does not see an initialization
     * failure.
     */
    public void resumeTransaction(Payment payment){
        LOGGER.info("resumeTransaction");

        configuration = ConfigurationLoader.get();

        int iRes = inicializaTEF(promptX, configuration);


        if(iRes == 0) {
            if(configuration.getTransactionProviderType() == TransactionProviderType.POYNT_REDE){
                if ( payment != null) {
                    ((PoyntRedeProvider) transactionProvider).resumeTransaction(payment);
                }
            }
            // Caso a transacao esteja utilizando o DTEF, chama a funcao resume
            else if(configuration.getTransactionProviderType() == TransactionProviderType.DTEF){
                ((DTefProvider) transactionProvider).resumeTransaction(null);

            }
        }
    }

    /**
     * Dispatches the Intent to the two provider types that accept one. DTefProvider resumes with
     * null, and other types only get the provider rebuilt. Returns the initialization result.
     */
    public int resumeTransaction(Intent data) {
        LOGGER.info("resumeTransaction");

        configuration = ConfigurationLoader.get();

        int iRes = inicializaTEF(promptX, configuration);

        if (iRes == 0) {
            if(configuration.getTransactionProviderType() == TransactionProviderType.GETNET_POSDIGITAL) {
                ((GetnetPosDigitalProvider) transactionProvider).resumeTransaction(data);
            }
            else if(configuration.getTransactionProviderType() == TransactionProviderType.RENVAFEN) {
                ((RenvaFenProvider) transactionProvider).resumeTransaction(data);
            }
            else if(configuration.getTransactionProviderType() == TransactionProviderType.DTEF){
                ((DTefProvider) transactionProvider).resumeTransaction(null);
            }
        }

        return iRes;
    }


    public native int ConfirmaCartao(String sTokenizedCardData);

    /**
     * Asks native code to load the information item. On success it copies native field iCodInfo
     * into the parameter map: code 903 is stored as 'GetInfoPINPad' and any other code under the
     * empty-string key, so reads of different codes overwrite one another there.
     */
    public int readInformation(int iCodInfo) {
        int iRetorno = LeInformacoes(iCodInfo);
        if (iRetorno == 0) {
            setParameter((iCodInfo == 903 ? "GetInfoPINPad" : ""), getParameterC(iCodInfo));
        }
        return iRetorno;
    }

    public native int TransacaoCartaoTeste();
    /**
     * Forwards to promptX, which must already be set.
     */
    public void beep() {
        LOGGER.info("beep()");
        promptX.beep();
    }

    /**
     * Non-positive values return at once. An interrupt is logged and ends the sleep early without
     * being rethrown, and Thread.sleep clears the interrupt flag when it throws.
     */
    public void Sleep(int iMilessegundos){
        if(iMilessegundos > 0) {
            try {
                Thread.sleep(iMilessegundos);
            } catch (InterruptedException e) {
                LOGGER.error(e.getMessage(), e);
            }
        }
    }

    /**
     * This and the display wrappers below log the text and forward it to promptX unchanged; a null
     * promptX makes them throw.
     */
    public void limpaDisplayTerminal() {
        LOGGER.info("limpaDisplayTerminal()");
        promptX.limpaDisplayTerminal();
    }

    public void displayTerminal(String sText) {
        LOGGER.info(String.format("displayTerminal('%s')", sText));
        promptX.displayTerminal(sText);
    }

    public void displayErro(String sText) {
        LOGGER.info(String.format("displayErro('%s')", sText));
        promptX.displayErro(sText);
    }

    public void displayConsumidor(String sText) {
        LOGGER.info(String.format("displayConsumidor('%s')", sText));
        promptX.displayConsumidor(sText);
    }

    public void mensagem(String sMensagem) {
        LOGGER.info(String.format("mensagem('%s')", sMensagem));
        promptX.mensagem(sMensagem);
    }

    /**
     * Only logs; nothing is shown or forwarded.
     */
    private void logMessage(String sCrLf, String sMsg) {
        LOGGER.info(String.format(Locale.getDefault(), "logMessage('%s', '%s')", sCrLf, sMsg));
    }

    /**
     * Returns promptX's answer unchanged.
     */
    public int solicitaConfirmacao(String sTitulo) {
        LOGGER.info(String.format("solicitaConfirmacao('%s')", sTitulo));
        return promptX.solicitaConfirmacao(sTitulo);
    }

    /**
     * Forwards the alert text to promptX after logging it.
     */
    public void mensagemAlerta(String sMensagem) {
        LOGGER.info(String.format("mensagemAlerta('%s')", sMensagem));
        promptX.mensagemAlerta(sMensagem);
    }

    /**
     * Logs only the title and result code; the prompt and the entered card value are kept out of
     * the log.
     */
    public CRetorno entraCartao(String sTitulo, String sPrompt) {
        LOGGER.info(String.format("entraCartao('%s')", sTitulo));
        CRetorno retorno = promptX.entraCartao(sTitulo, sPrompt);
        LOGGER.info(String.format(Locale.getDefault(), "entraCartao [%d, '']", retorno.getResultado()));
        return retorno;
    }

    /**
     * Same as the two-argument form, with the digit bounds passed through and logged.
     */
    public CRetorno entraCartao(String sTitulo, String sPrompt, int iMinDig, int iMaxDig) {
        LOGGER.info(String.format(Locale.getDefault(),"entraCartao('%s', '', %d, %d)", sTitulo, iMinDig, iMaxDig));
        CRetorno retorno = promptX.entraCartao(sTitulo, sPrompt, iMinDig, iMaxDig);
        LOGGER.info(String.format(Locale.getDefault(), "entraCartao [%d, '']", retorno.getResultado()));
        return retorno;
    }

    /**
     * Logs only the title and result code, never the entered date or the format.
     */
    public CRetorno entraDataValidade(String sTitulo, String sFormato) {
        LOGGER.info(String.format("entraDataValidade('%s', '')", sTitulo));
        CRetorno retorno = promptX.entraDataValidade(sTitulo, sFormato);
        LOGGER.info(String.format(Locale.getDefault(), "entraDataValidade [%d, '']", retorno.getResultado()));
        return retorno;
    }

    /**
     * Starts from a new CRetorno, so if promptX throws, the caller gets that default object
     * instead of an exception.
     */
    public CRetorno entraData(String sTitulo, String sDataInicial) {
        CRetorno retorno = new CRetorno();
        try {
            LOGGER.info(String.format("entraData('%s', '%s')", sTitulo, sDataInicial));
            retorno = promptX.entraData(sTitulo, sDataInicial);
            LOGGER.info(String.format(Locale.getDefault(), "entraData [%d, '%s']",
                    retorno.getResultado(), retorno.getStringRetorno()));

        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }

        return retorno;
    }

    /**
     * Tries the field-identified prompt first. If that call throws, or returns null so that the
     * logging line throws, retorno is still null in finally and the plain entraData prompt runs
     * instead.
     */
    public CRetorno entraDataIdentificado(int idCampo, String sTitulo, String sDataInicial) {
        CRetorno retorno = null;

        try {
            LOGGER.info(String.format(Locale.getDefault(), "entraDataIdentificado(%d, '%s', '%s')", idCampo,
                    sTitulo, sDataInicial));
            retorno = promptX.entraDataIdentificado(idCampo, sTitulo, sDataInicial);
            LOGGER.info(String.format(Locale.getDefault(), "entraDataIdentificado [%d, '%s']",
                    retorno.getResultado(), retorno.getStringRetorno()));
        } catch (Exception e) {
            LOGGER.error("[entraDataIdentificado] null");
        } finally {
            if(retorno == null) {
                retorno = entraData(sTitulo, sDataInicial);
            }
        }

        return retorno;
    }

    /**
     * Logs the title and maximum digits, never the code entered.
     */
    public CRetorno entraCodigoSeguranca(String sTitulo, String sPrompt, int iMaxDig) {
        LOGGER.info(String.format(Locale.getDefault(), "entraCodigoSeguranca('%s', '', %d)", sTitulo, iMaxDig));
        CRetorno retorno = promptX.entraCodigoSeguranca(sTitulo, sPrompt, iMaxDig);
        LOGGER.info(String.format(Locale.getDefault(), "entraCodigoSeguranca [%d, '']", retorno.getResultado()));
        return retorno;
    }

    /**
     * Sets bExecutandoCallback around the prompt, so a cancellation query made while the menu is
     * open reports not cancelled.
     */
    public CRetorno selecionaOpcao(String sTitulo, String sOpcoesMenu, int iTempoEspera){
        LOGGER.info(String.format(Locale.getDefault(), "selecionaOpcao('%s', '%s', %d)", sTitulo,
                sOpcoesMenu, iTempoEspera));
        bExecutandoCallback = true;
        CRetorno retorno = promptX.selecionaOpcao(sTitulo, sOpcoesMenu, iTempoEspera);
        bExecutandoCallback = false;
        LOGGER.info(String.format(Locale.getDefault(), "selecionaOpcao [%d, '%s']",
                retorno.getResultado(), retorno.getStringRetorno()));
        return retorno;
    }

    /**
     * Same flag handling as selecionaOpcao, with the extra parameter passed through.
     */
    public CRetorno selecionaOpcaoEx(String title, String items, int maxTime, String param0) {
        LOGGER.info(String.format(Locale.getDefault(), "selecionaOpcaoEx('%s', '%s', %d, '%s')", title,
                items, maxTime, param0));
        bExecutandoCallback = true;
        CRetorno retorno = promptX.selecionaOpcaoEx(title, items, maxTime, param0);
        bExecutandoCallback = false;
        LOGGER.info(String.format(Locale.getDefault(), "selecionaOpcaoEx [%d, '%s']",
                retorno.getResultado(), retorno.getStringRetorno()));
        return retorno;
    }

    /**
     * Like entraData: exceptions from promptX are logged and the default CRetorno is returned.
     */
    public CRetorno entraValor(String sTitulo, String sMensagem, String sFormato, String sValorInicial) {
        CRetorno retorno = new CRetorno();

        try {
            LOGGER.info(String.format("entraValor('%s', '%s', '%s', '%s')", sTitulo, sMensagem, sFormato,
                    sValorInicial));
            retorno = promptX.entraValor(sTitulo, sMensagem, sFormato, sValorInicial);
            LOGGER.info(String.format(Locale.getDefault(), "entraValor [%d, '%s']",
                    retorno.getResultado(), retorno.getStringRetorno()));
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }

        return retorno;
    }

    /**
     * Identified-field variant that falls back to entraValor when the call throws or yields null.
     */
    public CRetorno entraValorIdentificado(int idCampo, String sTitulo, String sMensagem,
                                           String sFormato, String sValorInicial) {
        CRetorno retorno = null;

        try {
            LOGGER.info(String.format(Locale.getDefault(), "entraValorIdentificado(%d, '%s', '%s', '%s', '%s')",
                    idCampo, sTitulo, sMensagem, sFormato, sValorInicial));
            retorno = promptX.entraValorIdentificado(idCampo, sTitulo, sMensagem, sFormato, sValorInicial);
            LOGGER.info(String.format(Locale.getDefault(), "entraValorIdentificado [%d, '%s']",
                    retorno.getResultado(), retorno.getStringRetorno()));
        } catch (Exception e) {
            LOGGER.error("[entraValorIdentificado] null");
        } finally {
            if (retorno == null) {
                retorno = entraValor(sTitulo, sMensagem, sFormato, sValorInicial);
            }
        }

        return retorno;
    }

    /**
     * Same exception handling as entraValor, with the additional parameter passed through and
     * logged.
     */
    public CRetorno entraValorEx(String sTitulo, String sMensagem, String sFormato,
                                 String sValorInicial, String sParamAdicional) {
        CRetorno retorno = new CRetorno();

        try {
            LOGGER.info(String.format("entraValorEx('%s', '%s', '%s', '%s', '%s')",
                    sTitulo, sMensagem, sFormato, sValorInicial, sParamAdicional));
            retorno = promptX.entraValorEx(sTitulo, sMensagem, sFormato, sValorInicial, sParamAdicional);
            LOGGER.info(String.format(Locale.getDefault(), "entraValorEx [%d, '%s']",
                    retorno.getResultado(), retorno.getStringRetorno()));

        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }

        return retorno;
    }

    /**
     * Identified-field variant that falls back to entraValorEx when the call throws or yields
     * null.
     */
    public CRetorno entraValorExIdentificado(int idCampo, String sTitulo, String sMensagem,
                                             String sFormato, String sValorInicial, String sParamAdicional) {
        CRetorno retorno = null;

        try {
            LOGGER.info(String.format(Locale.getDefault(), "entraValorExIdentificado(%d, '%s', '%s', '%s', '%s', '%s')",
                    idCampo, sTitulo, sMensagem, sFormato, sValorInicial, sParamAdicional));
            retorno = promptX.entraValorExIdentificado(idCampo, sTitulo, sMensagem, sFormato, sValorInicial, sParamAdicional);
            LOGGER.info(String.format(Locale.getDefault(), "entraValorExIdentificado [%d, '%s']",
                    retorno.getResultado(), retorno.getStringRetorno()));

        } catch (Exception e) {
            LOGGER.error("[entraValorExIdentificado] null");
        } finally {
            if (retorno == null) {
                retorno = entraValorEx(sTitulo, sMensagem, sFormato, sValorInicial, sParamAdicional);
            }
        }

        return retorno;
    }

    /**
     * Exceptions from promptX are logged, and the default CRetorno created here is returned
     * instead.
     */
    public CRetorno entraNumero(String sTitulo, String sMensagem, String sFormato, String sValorInicial,
                                int iTamMin, int iTamMax, int iTempoEspera) {
        CRetorno retorno = new CRetorno();
        
        try {
            LOGGER.info(String.format(Locale.getDefault(), "entraNumero('%s', '%s', '%s', '%s', %d, %d, %d)",
                    sTitulo, sMensagem, sFormato, sValorInicial, iTamMin, iTamMax, iTempoEspera));
            retorno = promptX.entraNumero(sTitulo, sMensagem, sFormato, sValorInicial, iTamMin, iTamMax,
                    iTempoEspera);
            LOGGER.info(String.format(Locale.getDefault(), "entraNumero [%d, '%s']",
                    retorno.getResultado(), retorno.getStringRetorno()));

        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }

        return retorno;
    }

    /**
     * Identified-field variant that falls back to entraNumero when the call throws or yields null.
     */
    public CRetorno entraNumeroIdentificado(int idCampo, String sTitulo, String sMensagem,
                                                String sFormato, String sValorInicial, int iTamMin,
                                                int iTamMax, int iTempoEspera) {
        CRetorno retorno = null;

        try {
            LOGGER.info(String.format(Locale.getDefault(), "entraNumeroIdentificado(%d, '%s', '%s', '%s', " +
                            "'%s', %d, %d, %d)", idCampo, sTitulo, sMensagem, sFormato, sValorInicial,
                    iTamMin, iTamMax, iTempoEspera));
            retorno = promptX.entraNumeroIdentificado(idCampo, sTitulo, sMensagem, sFormato, sValorInicial,
                    iTamMin, iTamMax, iTempoEspera);
            LOGGER.info(String.format(Locale.getDefault(), "entraNumeroIdentificado [%d, '%s']",
                    retorno.getResultado(), retorno.getStringRetorno()));
        } catch (Exception e) {
            LOGGER.error("[entraNumeroIdentificado] null");
        } finally {
            if (retorno == null) {
                retorno = entraNumero(sTitulo, sMensagem, sFormato, sValorInicial, iTamMin, iTamMax, iTempoEspera);
            }
        }

        return retorno;
    }

    /**
     * When iExibeEntrada is 1, only an empty marker is logged; otherwise the result code and text
     * are logged. The initial value is never logged.
     */
    public CRetorno entraString(String sMensagem, int iMaiusculas, String sValorInicial,
                                int iTamMin, int iTamMax, int iExibeEntrada ) {
        CRetorno retorno = new CRetorno();
        
        try {
            LOGGER.info(String.format(Locale.getDefault(), "entraString('%s', %d, '', %d, %d, %d)",
                    sMensagem, iMaiusculas, iTamMin, iTamMax, iExibeEntrada));
            retorno = promptX.entraString(sMensagem, iMaiusculas, sValorInicial, iTamMin, iTamMax, iExibeEntrada);
            if (iExibeEntrada == 1) {
                LOGGER.info("entraString []");
            } else {
                LOGGER.info(String.format(Locale.getDefault(), "entraString [%d, '%s']",
                        retorno.getResultado(), retorno.getStringRetorno()));
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }

        return retorno;
    }

    /**
     * Same logging rule as entraString, falling back to entraString when the identified call
     * throws or yields null.
     */
    public CRetorno entraStringIdentificado(int idCampo, String sMensagem, int iMaiusculas,
                                                String sValorInicial, int iTamMin, int iTamMax, int iExibeEntrada) {
        CRetorno retorno = null;

        try {
            LOGGER.info(String.format(Locale.getDefault(), "entraStringIdentificado(%d, '%s', %d, '', %d, %d, %d)",
                    idCampo, sMensagem, iMaiusculas, iTamMin, iTamMax, iExibeEntrada));
            retorno = promptX.entraStringIdentificado(idCampo, sMensagem, iMaiusculas, sValorInicial, iTamMin,
                    iTamMax, iExibeEntrada);
            if (iExibeEntrada == 1) {
                LOGGER.info(String.format(Locale.getDefault(), "entraStringIdentificado []"));
            } else {
                LOGGER.info(String.format(Locale.getDefault(), "entraStringIdentificado [%d, '%s']",
                        retorno.getResultado(), retorno.getStringRetorno()));
            }
        } catch (Exception e) {
            LOGGER.error("[entraStringIdentificado] null");
        } finally {
            if (retorno == null) {
                retorno = entraString(sMensagem, iMaiusculas, sValorInicial, iTamMin, iTamMax, iExibeEntrada);
            }
        }

        return retorno;
    }

    /**
     * Before the prompt, only the initial value is written to the log; after it, the result code
     * and text.
     */
    public CRetorno entraMascara(boolean bMaiusculas, int iMinLen, int iMaxLen, int iBufferLen,
                                 boolean bFormatado, String sValorInicial, String sMascara,
                                 String sMsgOperador, boolean bExibeEntrada) {
        CRetorno retorno = new CRetorno();
        
        try {
            LOGGER.info(String.format(Locale.getDefault(), "entraMascara('%s')", sValorInicial));
            retorno = promptX.entraMascara(bMaiusculas, iMinLen, iMaxLen, iBufferLen, bFormatado,
                    sValorInicial, sMascara, sMsgOperador, bExibeEntrada);
            LOGGER.info(String.format(Locale.getDefault(), "entraMascara [%d, '%s']",
                    retorno.getResultado(), retorno.getStringRetorno()));
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }

        return retorno;
    }

    /**
     * Identified-field variant that falls back to entraMascara when the call throws or yields
     * null.
     */
    public CRetorno entraMascaraIdentificado(int idCampo, boolean bMaiusculas, int iMinLen, int iMaxLen,
                                                 int iBufferLen, boolean bFormatado, String sValorInicial,
                                                 String sMascara, String sMsgOperador, boolean bExibeEntrada) {
        CRetorno retorno = null;

        try {
            LOGGER.info(String.format(Locale.getDefault(), "entraMascaraIdentificado(%d, '%s')", idCampo,
                    sValorInicial));
            retorno = promptX.entraMascaraIdentificado(idCampo, bMaiusculas, iMinLen, iMaxLen, iBufferLen,
                    bFormatado, sValorInicial, sMascara, sMsgOperador, bExibeEntrada);
            LOGGER.info(String.format(Locale.getDefault(), "entraMascaraIdentificado [%d, '%s']",
                    retorno.getResultado(), retorno.getStringRetorno()));
        } catch (Exception e) {
            LOGGER.error("[entraMascaraIdentificado] null");
        } finally {
            if (retorno == null) {
                retorno = entraMascara(bMaiusculas, iMinLen, iMaxLen, iBufferLen, bFormatado, sValorInicial,
                        sMascara, sMsgOperador, bExibeEntrada);
            }
        }

        return retorno;
    }

    /**
     * While a menu callback runs, this answers not cancelled without consulting promptX. Otherwise
     * it returns promptX's value, which the abort watcher in sendHttp compares with
     * OPERACAO_NAO_CANCELADA and OPERACAO_CANCELADA.
     */
    public int operacaoCancelada() {
        if(bExecutandoCallback) {
            Log.d("operacaoCancelada", "bExecutandoCallback!!!");
            return OPERACAO_NAO_CANCELADA;
        }

        return promptX.operacaoCancelada();
    }

    /**
     * sendHttp calls this with false at its start, which clears any earlier cancellation before a
     * new exchange.
     */
    public int setaOperacaoCancelada(boolean bOperacaoCancelada) {
        return promptX.setaOperacaoCancelada(bOperacaoCancelada);
    }

    /**
     * Decodes the bytes as UTF-8 and keeps at most iTam characters, counted after decoding. For
     * example, 300 characters with iTam 256 keep the first 256, and any iTam at or above the
     * length keeps them all.
     */
    public void displayQRCode(
            final String mensagem,
            final byte[] bDados,
            final int iTam,
            final String mensagemProximaJanela) {

        String sDados = new String(bDados, StandardCharsets.UTF_8);

        if(sDados.length() > iTam){
            sDados = sDados.substring(0, iTam);
        }

        LOGGER.info(String.format(Locale.getDefault(), "displayQRCode('%s', '', %d, '%s')",
                mensagem, iTam, mensagemProximaJanela));
        promptX.displayQRCode(mensagem, sDados, mensagemProximaJanela);
    }

    /**
     * Exceptions from promptX are logged and swallowed, so the caller continues.
     */
    public void setaInfoTransacaoCorrente( int idInfo, String infoTran) {
        LOGGER.info(String.format(Locale.getDefault(), "setaInfoTransacaoCorrente('%d', '%s')",
                idInfo, infoTran));

        try {
            promptX.setaInfoTransacaoCorrente( idInfo, infoTran);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Turns the UTF-8 text into a 200 by 200 image through BitmapUtils and hands it to CConfig
     * under path. An encoding failure is rethrown unchecked; otherwise the method returns true.
     */
    private boolean saveBitmap(String path, byte[] bDados, int size)
    {
        String dados = new String(bDados, StandardCharsets.UTF_8);
        Bitmap bitmap = null;
        try {
            bitmap = BitmapUtils.textToBitmapEncode(dados, 200, 200);
        } catch (WriterException e) {
            throw new RuntimeException(e);
        }
        CConfig cConfig = new CConfig(context);
        cConfig.saveBitmap(path, bitmap);
        return true;
    }

    /**
     * Ignores the width and always returns 0.
     */
    @Deprecated
    public int defineLarguraImagem(final int iLargura) {
        return 0;
    }

    @Deprecated
    public int defineAlturaImagem(final int iAltura) {
        return 0;
    }

    /**
     * Returns promptX's string for the requested code unchanged.
     */
    public String entraDados(int cod) {
        return promptX.entraDados(cod);
    }

    /**
     * Only two device families are handled; on any other device it returns without effect. The
     * text travels as the extra 's_pin' on a broadcast whose action names the keyboard activity of
     * the detected family, and sending it needs the activity.
     */
    public void setPINText(String strPIN) {

        if (!SmartUtil.isPOSGertec() && !SmartUtil.isPOSPositivo()) {
            return;
        }

        if (activity != null){
            String valBR = "";

            if (SmartUtil.isPOSPositivo()) {
                valBR = "ActivityKeyboardPositivo_AcUpdt";
            }
            else {
                valBR = "ActivityKeyboardGertec_AcUpdt";
            }

            Intent intent = new Intent(valBR);
            intent.putExtra("s_pin", strPIN);
            activity.sendBroadcast(intent);
        }
        else{
            LOGGER.error("[setPINText] activity null");
        }
    }

    /**
     * Opens the on-screen PIN keyboard and blocks the calling thread until the keyboard reports
     * back. The shared CkeyMapButtonSwap singleton is reset first, so a result from an earlier run
     * cannot end the wait. The loop then polls every 50 ms with no timeout until the status turns
     * true, waits another 50 ms and returns the stored button map. Returns null when no activity
     * is set.
     */
    public CKeyMapButtons solicitaPinCartao() {
        Intent intent;

        if (activity != null) {

            if (SmartUtil.isPOSPositivo()) {
                intent = new Intent(activity, ActivityKeyboardPositivo.class);
            }
            else {
                intent = new Intent(activity, ActivityKeyboardGertec.class);
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            CkeyMapButtonSwap ckeyMapButtonHolder = CkeyMapButtonSwap.getInstance();
            ckeyMapButtonHolder.setStatus(false);
            ckeyMapButtonHolder.setCkeyMapButton(null);
            ckeyMapButtonHolder.setActivity(activity);

            activity.startActivity(intent);

            CkeyMapButtonSwap ckeyMapButtonSwap;
            do {
                ckeyMapButtonSwap = CkeyMapButtonSwap.getInstance();
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    LOGGER.error(e.getMessage(), e);
                }
            } while (!ckeyMapButtonSwap.getStatus());

            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                LOGGER.error(e.getMessage(), e);
            }

            return ckeyMapButtonSwap.getCkeyMapButton();
        }

        LOGGER.error("[solicitaPinCartao] activity null");

        return null;
    }

    /**
     * Broadcasts the finish action for the detected device family, then calls finish() on this
     * object; without an activity, neither happens.
     */
    public void closePinCartao() {
        Intent br;

        if (activity != null) {

            if (SmartUtil.isPOSPositivo()) {
                br = new Intent("ActivityKeyboardPositivo_Acfinish");
            }
            else {
                br = new Intent("ActivityKeyboardGertec_Acfinish");
            }

            activity.sendBroadcast(br);

            finish();
        }

        else{
            LOGGER.error("[closePinCartao] activity null");
        }

    }

    /**
     * Native transaction entry points from the library loaded at class initialization.
     */
    public native void ReleaseDTEFMobile();
    public native void InitDTEFMobile(Context context, Object display);
    public native int ExecutaTransacao(int iTipoTransacao,
                                       String sValorTransacao, String sCupomFiscal, String sDataHoraTransacao);
    public native int FinalizaTransacao(int iConfirmacaoTransacao);
    public native int TesteConectividade();

    public native int ExecutaTransacaoEspecial(int iTipoTransacao, String sDadosEspecificos);
    /**
     * Native field store keyed by numeric id. readInformation copies from it, and the HTTPS checks
     * read id 902 when the configuration has no CNPJ.
     */
    public native String getParameterC(int idCampo);
    public native void setParameterC(int idCampo, String sValor, int tamMax);

    /**
     * Each connect disconnects any existing Bluetooth service, re-initializes it with this
     * instance and connects to the given MAC, returning the service's code.
     */
    private int connectPPBluetooth(String sMacAddress) {
        if (PinpadBluetoothService.get() != null) {
            PinpadBluetoothService.get().disconnect();
        }

        PinpadBluetoothService.init(this);
        return PinpadBluetoothService.get().connect(sMacAddress);
    }

    private void disconnectPPBluetooth() {
        if (PinpadBluetoothService.get() != null) {
            PinpadBluetoothService.get().disconnect();
        }
    }

    /**
     * Returns -1 when no service exists, otherwise the service's own count or code;
     * readPPBluetooth follows the same rule.
     */
    private int writePPBluetooth(byte[] bBuffer, int iLength) {
        if (PinpadBluetoothService.get() != null) {
            return PinpadBluetoothService.get().write(bBuffer, iLength);
        }

        return -1;
    }

    private int readPPBluetooth(byte[] bBuffer, int iMaxBytes) {
        if (PinpadBluetoothService.get() != null) {
            return PinpadBluetoothService.get().read(bBuffer, iMaxBytes);
        }

        return -1;
    }

    /**
     * USB counterpart of the Bluetooth helpers: disconnect any existing USB pinpad service,
     * re-initialize it with this instance, then connect. Its read and write helpers also return -1
     * when no service exists.
     */
    private int connectPPUsb() {
        if (PinpadAbecsUsbService.get() != null) {
            PinpadAbecsUsbService.get().disconnect();
        }

        PinpadAbecsUsbService.init(this);
        return PinpadAbecsUsbService.get().connect();
    }

    private void disconnectPPUsb() {
        if (PinpadAbecsUsbService.get() != null) {
            PinpadAbecsUsbService.get().disconnect();
        }
    }

    private int writePPUsb(byte[] bBuffer, int iLength) {
        if (PinpadAbecsUsbService.get() != null) {
            return PinpadAbecsUsbService.get().write(bBuffer, iLength);
        }

        return -1;
    }

    private int readPPUsb(byte[] bBuffer, int iMaxBytes) {
        if (PinpadAbecsUsbService.get() != null) {
            return PinpadAbecsUsbService.get().read(bBuffer, iMaxBytes);
        }

        return -1;
    }

    /**
     * Fills bDados with a device value: field 1 is the device id, field 2 is 'SMARTPOS' on a smart
     * POS, and anything else is empty. At most iDados bytes are copied, and that count is
     * returned. For example, 'SMARTPOS' with iDados 4 copies 'SMAR' and returns 4, while an empty
     * value copies nothing and returns 0.
     */
    public int readInfoGerais(int idCampo, byte[] bDados, int iDados) {
        byte[] bValor = new byte[512];
        String sValor;

        if (idCampo == 1) {
            sValor = DeviceUtil.getDeviceId(getContext());
        }
        else if (idCampo == 2 && SmartUtil.isSmartPOS()) {
            sValor = "SMARTPOS";
        }
        else {
            sValor = "";
        }

        if (sValor != null && sValor.length() > 0) {
            bValor = sValor.getBytes();
        }

        int iRes = (sValor.length() > iDados ? iDados : sValor.length());
        if (iRes > 0) {
            System.arraycopy(bValor, 0, bDados, 0, iRes);
        }

        return iRes;
    }

    /**
     * The activity argument is only logged. SmartPrintService is initialized with the stored
     * context on every call, and PRINT_ERRO is returned if that fails.
     */
    @Deprecated
    public int printPOS(Activity activity, int iType, byte[] bDados) {
        LOGGER.debug("print activity=["+activity+"] iType=["+iType+"]");

        SmartPrintService smartPrintService = SmartPrintService.getInstance();

        if (smartPrintService.init(getContext())) {
            return smartPrintService.print(PrintType.fromInt(iType), bDados);
        }

        return PRINT_ERRO;
    }

    /**
     * Same as printPOS but routes to printBarcode; the payload is also decoded as UTF-8 for the
     * debug log.
     */
    @Deprecated
    public int printBarcode(Activity activity, int iType, byte[] bDados) {
        String sBarcode = new String(bDados, StandardCharsets.UTF_8);

        LOGGER.debug("activity=["+activity+"] iType=["+iType+"] bDados=[" + sBarcode + "]");

        SmartPrintService smartPrintService = SmartPrintService.getInstance();

        if (smartPrintService.init(getContext())) {
            return smartPrintService.printBarcode(PrintType.fromInt(iType), bDados);
        }

        return PRINT_ERRO;
    }


    /**
     * True only if some network whose type name matches, ignoring case, is both available and
     * connected. A missing connectivity service gives false.
     */
    private boolean isNetworkConnection(Context context, String sType) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            LOGGER.warn("nao foi possivel recuperar status do CONNECTIVITY_SERVICE");
            return false;
        }

        NetworkInfo[] arrayNetworkInfo = connectivityManager.getAllNetworkInfo();

        for (NetworkInfo networkInfo : arrayNetworkInfo) {
            if (networkInfo.getTypeName().equalsIgnoreCase(sType))
                if (networkInfo.isAvailable())
                    if (networkInfo.isConnected())
                        return true;
        }

        return false;
    }
    private boolean isConexaoWiFi(Context context) {
        return isNetworkConnection(context, "WIFI");
    }
    private boolean isConexaoMobile(Context context) {
        return isNetworkConnection(context, "MOBILE");
    }

    /**
     * Tests the server over Wi-Fi first. If that fails and Wi-Fi is on, it switches Wi-Fi off,
     * waits 5 s, tests again over mobile data, and switches Wi-Fi back on only if it turned it off
     * here. Returns whether either test reached the server; a missing Wi-Fi service gives false.
     */
    public boolean verificaConexaoServidor(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            LOGGER.warn("nao foi possivel recuperar status do WIFI_SERVICE");
            return false;
        }

        boolean bConectado = false;
        boolean bDesliga = false;

        if (isConexaoWiFi(getContext())) {
            if (testaConexaoServidor(getContext())) {
                bConectado = true;
            }
        }

        if (!bConectado) {
            if (wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(false);
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    LOGGER.error(e.getMessage(), e);
                }
                bDesliga = true;
            }
            if (isConexaoMobile(context)) {
                if (testaConexaoServidor(context)) {
                    bConectado = true;
                }
            }
            if (bDesliga)
                wifiManager.setWifiEnabled(true);
        }

        Log.d("verificaConexaoInternet", "conectado=[" + bConectado + "]");

        return bConectado;
    }

    /**
     * A host whose text contains "HTTPS" in any case is tested by holding a connection 2 s and
     * then closing it; any other non-empty host goes through the native connectivity test. An
     * empty host shows an error and returns false.
     */
    private boolean testaConexaoServidor(Context context) {
        // Shown through promptX, which must already be set.
        displayTerminal("Iniciando teste de comunicação...");

        CConfig cConfig = new CConfig(context);

        defineParametrosConfiguracao(cConfig);
        Configuration configuration = ConfigurationLoader.get();

        int iRes = 0;

        if (configuration.getServerHost().toUpperCase().contains("HTTPS")) {

            iRes = connectHttp(configuration.getServerHost(),
                                    configuration.getTimeoutHost(),
                                    0);
            // A negative connect result fails the test. Otherwise the connection is held for 2 s,
            // closed, and the method reaches the final true.
            if (iRes < 0)
                return false;

            try {
                Thread.sleep(2000);
            }
            catch (InterruptedException e) {
                LOGGER.error(e.getMessage(), e);
            }

            disconnectHttp();
        }
        else if (configuration.getServerHost().length() > 0) {
            // Native connectivity test; only 0 counts as success.
            iRes = TesteConectividade();
            Log.d("testeComunicacao", "iRes=["+iRes+"]");
			
            if (iRes == 0) {
                return true;
            }

            return false;
        }
        else {
            displayErro("Servidor não configurado!");
            return false;
        }

        return true;
    }

    /**
     * Validation only, with no network access. Returns -99 without a server host, -98 without an
     * HTTP token, -97 when both the configuration CNPJ and native field 902 are empty, and 0
     * otherwise. Each failure also shows its error on the terminal.
     */
    private int connectHttp() {
        int iRes = 0;

        LOGGER.debug("connectHttp");

        if (configuration == null || configuration.getServerHost() == null
                || configuration.getServerHost().length() == 0) {
            displayErro("Servidor não configurado!");
            iRes = OPERACAO_CFG_SERVIDOR_NAO_CONFIGURADO;
        }
        else if (configuration.getTokenHttp() == null || configuration.getTokenHttp().length() == 0) {
            displayErro("Chave HTTPS não configurada!");
            iRes = OPERACAO_CFG_CHAVE_NAO_CONFIGURADA;
        }
        else if (configuration.getCnpj() == null || configuration.getCnpj().length() == 0) {
            String sCnpj = getParameterC(902);

            if (sCnpj == null || sCnpj.length() == 0) {
                displayErro("CNPJ da loja não configurada!");
                iRes = OPERACAO_CFG_CNPJ_NAO_CONFIGURADO;
            }
        }

        LOGGER.debug("connectHttp: " + iRes);

        return iRes;
    }

    /**
     * Opens ctURLHttps as a POST to sURL. sTimeout is the read timeout in seconds and falls back
     * to 15 when it is not a number; the connect timeout is fixed at 15 s. A positive iTamPost
     * selects fixed-length streaming of that many bytes, and zero selects chunked mode. Any
     * exception, including a failed cast for a URL that is not HTTPS, gives -1; success gives 0.
     */
    private int connectHttp(String sURL, String sTimeout, int iTamPost) {
        LOGGER.debug("connectHttp");

        int iRes = 0;
        int iTimeout;

        try {
            iTimeout = Integer.parseInt(sTimeout);

        } catch (Exception e) {
            Log.e("doInBackground", "Timeout invalido", e);
            iTimeout = 15;
        }

        try {
            URL url = new URL(sURL);

            ctURLHttps = (HttpsURLConnection) url.openConnection();

            // Converts seconds to milliseconds: '30' becomes 30000.
            ctURLHttps.setReadTimeout(iTimeout * 1000);
            ctURLHttps.setConnectTimeout(15000);

            ctURLHttps.setRequestMethod("POST");
            ctURLHttps.setDoOutput(true);

            ctURLHttps.setUseCaches(false);
            ctURLHttps.setRequestProperty("Connection", "keep-alive");

            if(iTamPost > 0)
                ctURLHttps.setFixedLengthStreamingMode(iTamPost);
            else
                ctURLHttps.setChunkedStreamingMode(0);

            // A TLS 1.2 context initialized with null managers uses the platform's default key and
            // trust managers.
            SSLContext sc = SSLContext.getInstance("TLSv1.2");
            sc.init(null, null, new SecureRandom());
            ctURLHttps.setSSLSocketFactory(sc.getSocketFactory());

            Log.d("connectHttp", "conneting...");
            ctURLHttps.connect();
            Log.d("connectHttp", "Connected!!!");

        } catch (Exception e) {
            Log.e("connectHttp", "Error in openURLConnecting", e);
            LOGGER.error(e.getMessage(), e);
            iRes = -1;
        }

        LOGGER.debug("connectHttp: " + iRes);

        return iRes;
    }

    /**
     * Delay in ms before the next connect attempt, by attempt number: 0 and 1 give 500, 2 gives
     * 1500, 3 gives 3000, 4 gives 5000 and anything else 1000.
     */
    private int connectRetryDelay(int connectRetry)
    {
        switch(connectRetry)
        {
            case 0:
            case 1:
                return 500;
            case 2:
                return 1500;
            case 3:
                return 3000;
            case 4:
                return 5000;
        }

        return 1000;
    }

    /**
     * Delay in ms before resending after a non-200 reply: 250, 500, 1500 and 3000 for attempts 0
     * to 3, then 1000.
     */
    private int transactionRetryDelay(int connectRetry)
    {
        switch(connectRetry)
        {
            case 0:
                return 250;
            case 1:
                return 500;
            case 2:
                return 1500;
            case 3:
                return 3000;
        }

        return 1000;
    }

    /**
     * Sends sDados, Base64-wrapped in a JSON envelope, to the configured host and waits on the
     * calling thread for the HttpClient task. Steps: reset the cancel state and result fields,
     * validate the configuration, build the JSON, pick the timeout, connect with up to five tries,
     * optionally start an abort watcher, then send with up to iRetries resends. Returns a negative
     * configuration or connection code, -95 when cancelled, or the task's iRetornoHttp.
     */
    private int sendHttp(final byte [] sDados,
                         final int iTamBuffer,
                         final boolean bAguardaRetornoServidor,
                         final boolean bAbortarDownload,
                         final int iRetries) {

        int iRetorno = 0;

        LOGGER.debug("sendHttp");

        // Clears any cancellation left by an earlier operation, so the abort watcher does not fire
        // at once.
        setaOperacaoCancelada(false);

        cancelHttp.set(false);
        // Starts at -1, so the caller sees -1 if no task sets a result.
        iRetornoHttp = -1;
        jsonRetornoHttp = null;

        bAguardandoRetornoHttp = true;

        // Same checks as connectHttp(), done here so a bad configuration returns before anything
        // is sent.
        if (configuration == null || configuration.getServerHost() == null
                || configuration.getServerHost().length() == 0) {

            displayErro("Servidor não configurado!");
            iRetorno = OPERACAO_CFG_SERVIDOR_NAO_CONFIGURADO;

        }
        else if (configuration.getTokenHttp() == null || configuration.getTokenHttp().length() == 0) {

            displayErro("Chave HTTPS não configurada!");
            iRetorno = OPERACAO_CFG_CHAVE_NAO_CONFIGURADA;

        }
        else if (configuration.getCnpj() == null || configuration.getCnpj().length() == 0) {

            String sCnpj = getParameterC(902);

            if (sCnpj == null || sCnpj.length() == 0) {
                displayErro("CNPJ da loja não configurada!");
                iRetorno = OPERACAO_CFG_CNPJ_NAO_CONFIGURADO;
            }
        }

        if (iRetorno < 0) {
            return iRetorno;
        }

        Log.d("sendHttp", "iTamBuffer=" + iTamBuffer);

        // Envelope fields: the token, AguardaResposta '1' or '0', the configuration CNPJ, the
        // device serial from DeviceUtil, and the first iTamBuffer bytes of sDados as Base64. A
        // JSONException is printed, and the partly built object is still sent.
        JSONObject jsonHttp = new JSONObject();
        try {
            jsonHttp.put("Senha", configuration.getTokenHttp());

            if( bAguardaRetornoServidor ) {
                jsonHttp.put("AguardaResposta", "1");
            }
            else {
                jsonHttp.put("AguardaResposta", "0");
            }
            jsonHttp.put("CNPJ", configuration.getCnpj());
            jsonHttp.put("numeroSerie", DeviceUtil.getDeviceId(getContext()));

            final byte[] requestEncoded = Base64.encode(sDados, 0, iTamBuffer, Base64.DEFAULT);
            final String dadosEnviar = new String(requestEncoded, StandardCharsets.UTF_8);

            jsonHttp.put("Mensagem",dadosEnviar);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Configured read timeout in seconds, raised below for slower transaction types.
        String timeout = configuration.getTimeoutHost();

        try {
            // QR code transactions get at least 180 s: an unset value or '30' becomes '180', while
            // '300' is kept. Cancellations get at least 60 s the same way. A non-numeric timeout
            // makes parseInt throw; the exception is logged, the text is kept, and connectHttp
            // then falls back to 15.
            final String sCodigoTransacao = getParameter(ParameterType.CODIGO_TRANSACAO);

            // QR Code precisa de timeout maior
            if( sCodigoTransacao != null && sCodigoTransacao.equals(String.valueOf(TransactionType.QR_CODE.getValue()))){

                final int defaultTimeout = Integer.parseInt("180");

                // Só altera o valor se não estiver configurado ou for menor que o padrão
                if(timeout == null || timeout.isEmpty() || Integer.parseInt(timeout) < defaultTimeout){
                    timeout = String.valueOf(defaultTimeout);
                }
            }
            // Cancelamento também precisa de timeout maior
            else if(sCodigoTransacao != null && sCodigoTransacao.equals(String.valueOf(TransactionType.CANCELAMENTO.getValue()))) {

                final int defaultTimeout = 60;

                if(timeout == null || timeout.isEmpty() || Integer.parseInt(timeout) < defaultTimeout){
                    timeout = String.valueOf(defaultTimeout);
                }
            }
        }
        catch (Exception ex){
            LOGGER.error(ex.getMessage(), ex);
        }

        // success holds the last connect result; starting at 0 means the first pass skips the
        // retry delay.
        int retry = 0;
        int success = 0;

        do{
            if(success < 0)
            {
                int delay = connectRetryDelay(retry);
                LOGGER.info("Tentativa de conexao falhou.. retentativa = " + retry);
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    LOGGER.error(e.getMessage(), e);
                }
            }

            // Fixed-length streaming is asked for with the UTF-8 byte count of the JSON, the bytes
            // that sendData writes from the same string. Up to 5 connects are
            // tried, waiting connectRetryDelay(1..4) = 500, 1500, 3000 and 5000 ms between them,
            // which is 10 s of waiting plus each connect timeout.
            success = connectHttp(configuration.getServerHost(), timeout, jsonHttp.toString().getBytes(StandardCharsets.UTF_8).length);
            retry++;
        }while(success < 0 && retry < 5);

        // After five failed connects, the caller gets -96 and the terminal shows a network error.
        if( success < 0 && retry >= 5) {

            displayErro("ERRO CONEXAO. VERIFIQUE SUA REDE");
            Log.e("doInBackground", "PROBLEMA DE COMUNICACAO");
            iRetorno = OPERACAO_CONEXAO_FALHOU;

            return iRetorno;
        }

        // The watcher thread polls every 200 ms while the operation is not cancelled and a reply
        // is pending. If the prompt reports OPERACAO_CANCELADA, it sets cancelHttp, which ends the
        // wait loop below and turns the result into -95.
        if(bAbortarDownload) {

            new Thread() {

                @Override
                public void run() {

                    while (operacaoCancelada() == OPERACAO_NAO_CANCELADA && bAguardandoRetornoHttp == true) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            LOGGER.error("erro na thread de abort http");
                        }
                    }

                    if (operacaoCancelada() == OPERACAO_CANCELADA) {
                        cancelHttp.set(true);
                    }
                }

            }.start();
        }

        boolean shouldRetry = false;
        int attempt = 0;
        final String sTimeout = timeout;

        // Attempt 0 uses the connection opened above; each later attempt disconnects and
        // reconnects with the same body length before resending.
        do {

            LOGGER.info("sendData (Attempt: " + attempt + " - MaxRetries: " + iRetries + ")");

            if (attempt > 0) {
                ctURLHttps.disconnect();
                connectHttp(configuration.getServerHost(), sTimeout, jsonHttp.toString().getBytes(StandardCharsets.UTF_8).length);
            }
            // Re-armed on every attempt because the previous task cleared it.
            bAguardandoRetornoHttp = true;

            // The mode string decides whether the task reads and parses the body. The task runs on
            // the shared thread-pool executor, so it does not queue behind other AsyncTasks on the
            // serial default executor.
            if( bAguardaRetornoServidor ) {
                HttpClient httpclient = new HttpClient();
                httpclient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, configuration.getServerHost(), sTimeout, "COM_RESPOSTA", jsonHttp.toString(), Integer.toString(iRetries));
            }
            else {
                HttpClient httpclient = new HttpClient();
                httpclient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, configuration.getServerHost(), sTimeout, "SEM_RESPOSTA", jsonHttp.toString(), Integer.toString(iRetries));
            }

            // Polls every 250 ms until the task clears the flag or the watcher cancels; after a
            // cancel, the task may still be running when the loop exits.
            while (bAguardandoRetornoHttp == true && cancelHttp.get() == false) {
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    LOGGER.error(e.getMessage(), e);
                }
            }

            // Resends only when the HTTP status was not 200, attempts remain and nothing was
            // cancelled. With iRetries 2 and every reply failing: attempt 0, wait 250 ms, attempt
            // 1, wait 500 ms, attempt 2, then stop, for three sends in all. iRetries 0 sends once.
            shouldRetry = iResSendData != 200 & attempt < iRetries && cancelHttp.get() == false;

            if (shouldRetry) {

                try {
                    int delay = transactionRetryDelay(attempt);
                    LOGGER.info("sendData (Delay " + delay + ")");
                    Thread.sleep(delay);
                }
                catch (InterruptedException e) {
                    LOGGER.info("sendData (InterruptedException " + e + ")");
                }
            }

            attempt++;

        } while (shouldRetry == true);

        LOGGER.info("sendData (iResSendData " + iResSendData + ")");

        ctURLHttps.disconnect();

        // A cancellation overrides whatever result the task set.
        if (cancelHttp.get() == true) {
            iRetornoHttp = OPERACAO_CANCELADA_HTTPS;
        }

        Log.d("sendHttp", "iRetornoHttp=" + iRetornoHttp);

        iRetorno = iRetornoHttp;

        LOGGER.debug("sendHttp: " + iRetorno);

        return iRetorno;
    }
    /**
     * Copies part of the last reply into sDados. Returns -1 when there is no parsed reply or
     * statusProtocolo is not 0, and 0 when the status is 0 with an empty message. Otherwise it
     * decodes the Base64 message and copies iTamanho bytes, starting at 1-based iPosicao, to the
     * start of sDados; iPosicao 1 with iTamanho 10 copies decoded bytes 0 to 9. The return value
     * is then the length of sDados.
     */
    private int receiveHttp(final byte [] sDados,
                            final int iPosicao,
                            final int iTamanho)
    {
        int iRetorno = -1;

        LOGGER.debug("receiveHttp");

        Log.d("receiveHttp", "inicio");

        String mensagem = "";
        String mensagemProtocolo = "";
        int statusProtocolo = -1;

        // A missing key throws JSONException. If statusProtocolo was the key that failed, it stays
        // at -1 and the reply counts as failed.
        if( jsonRetornoHttp != null ) {
            try {
                statusProtocolo = jsonRetornoHttp.getInt("statusProtocolo");
                mensagemProtocolo = jsonRetornoHttp.getString("mensagemProtocolo");
                mensagem = jsonRetornoHttp.getString("mensagem");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if( statusProtocolo == 0 ) {

            iRetorno = 0;

            if ( mensagem != null && mensagem.length() > 0) {
                final byte[] dadosDecoded = Base64.decode(mensagem, Base64.DEFAULT);
                System.arraycopy(dadosDecoded, iPosicao - 1, sDados, 0, iTamanho);
                iRetorno = sDados.length;
            }
        }
        else {
            Log.d("receiveHttp", "statusProtocolo=["+statusProtocolo+"] mensagemProtocolo=["+mensagemProtocolo+"]");
        }

        Log.d("receiveHttp", "iRes=" + iRetorno);
        LOGGER.debug("receiveHttp: " + iRetorno);

        return iRetorno;
    }
    /**
     * Clears the parsed reply every time, and closes and forgets the connection only when one is
     * open.
     */
    private void disconnectHttp() {

        LOGGER.debug("disconnectHttp");
        Log.d("disconnectHttp", "inicio");

        if(ctURLHttps != null) {
            ctURLHttps.disconnect();
            ctURLHttps = null;

            Log.d("disconnectHttp", "fim");
        }

        jsonRetornoHttp = null;

        LOGGER.debug("disconnectHttp ok");

    }

    /**
     * Writes the first tamanho bytes to ctURLHttps, closes the output and records the HTTP status
     * in iResSendData. The body is read only for status 200 when a reply is wanted. In every other
     * case, and on any exception, it returns an empty string, which doInBackground treats as a
     * communication problem when a reply was expected; a 500 status, for example, leaves
     * iResSendData at 500 and returns ''.
     */
    private String sendData(String peer, int timeout, byte[] dados, int tamanho, boolean respostaServidor, int iRetries) {

        String retorno = "";
        iResSendData = -1;

        try {

            DataOutputStream wr = new DataOutputStream(ctURLHttps.getOutputStream());
            wr.write(dados, 0, tamanho);
            wr.flush();
            wr.close();
            iResSendData = ctURLHttps.getResponseCode();
            Log.d("ByPostMethod", "getResponseCode = [" + iResSendData + "]");

            LOGGER.debug("sendData (getResponseCode = [" + iResSendData + "])");

            if (iResSendData == HttpURLConnection.HTTP_OK && respostaServidor) {

                InputStream ins = ctURLHttps.getInputStream();

                retorno = ConvertStreamToString(ins);

                ins.close();
            }

        } catch (Exception e) {
            Log.e("ByPostMethod", "Error in PostData = [" + e.toString() + "]");
        }

        return retorno;
    }
    /**
     * Joins all lines with their line breaks removed and closes the stream in finally. On a read
     * error it returns whatever was read before the error.
     */
    private String ConvertStreamToString(InputStream is) {
        InputStreamReader iSReader = new InputStreamReader(is);
        BufferedReader bufferedReader = new BufferedReader(iSReader);

        StringBuilder stringBuilder = new StringBuilder();

        try {
            String content;
            while ((content = bufferedReader.readLine()) != null) {
                stringBuilder.append(content);
            }
        } catch (Exception e) {
            Log.e("ConvertStreamToString", "Error in ConvertStreamToString", e);
        } finally {
            try {
                is.close();
            } catch (Exception e) {
                Log.e("ConvertStreamToString", "Error in ConvertStreamToString", e);
            }
        }

        return stringBuilder.toString();
    }


    /**
     * Worker for one exchange. Its arguments, in order, are the host, the timeout in seconds, the
     * mode string, the JSON body and the retry count as text. doInBackground writes the shared
     * result fields and then clears bAguardandoRetornoHttp; onPostExecute shows any message.
     */
    private class HttpClient extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Log.d("HttpClientAsyncTask", "Iniciando comunicacao http...");
        }


        @Override
        protected String doInBackground(String... strings) {

            String result = "";

            // Only the exact text 'COM_RESPOSTA' means a reply is expected; sendHttp passes
            // 'SEM_RESPOSTA' otherwise.
            boolean respostaServidor = strings[2].equals("COM_RESPOSTA");

            String peer = strings[0];

            int timeout;
            try {
                timeout = Integer.parseInt(strings[1]);
            }
            catch (Exception e) {
                Log.e("HttpClientAsyncTask", "Timeout invalido", e);
                timeout = 15;
            }

            Log.d("HttpClientAsyncTask", "URL: " + peer);

            LOGGER.info("solicitacao dtef");
            byte[] dados = strings[3].getBytes(StandardCharsets.UTF_8);
            int iRetries = Integer.parseInt(strings[4]);

            String httpreply = sendData(peer, timeout, dados, dados.length, respostaServidor, iRetries);

            // When a reply is expected, a JSON body gives iRetornoHttp 0 even when statusProtocolo
            // is non-zero; receiveHttp then rejects that reply, and the protocol message becomes
            // the display text. Invalid JSON or an empty body gives -1, labelled as cancelled when
            // cancelHttp is set.
            if( respostaServidor) {
                if( !"".equals(httpreply) ) {
                    try {

                        jsonRetornoHttp = new JSONObject(httpreply);

                        int statusProtocolo = jsonRetornoHttp.getInt("statusProtocolo");
                        if( statusProtocolo != 0 ) {
                            String mensagemProtocolo = jsonRetornoHttp.getString("mensagemProtocolo");
                            Log.e("HttpClientAsyncTask", mensagemProtocolo);
                            result = mensagemProtocolo;
                        }

                        iRetornoHttp = 0;
                    }
                    catch (Exception e) {
                        Log.e("HttpClientAsyncTask", "JSON INVALIDO", e);
                        result = "JSON INVALIDO";
                        iRetornoHttp = -1;
                    }
                }
                else {
                    if( cancelHttp.get()==true) {
                        result = "OPERACAO CANCELADA";
                    }
                    else {
                        result = "PROBLEMA DE COMUNICACAO";
                    }
                    Log.e("HttpClientAsyncTask", result);
                    iRetornoHttp = -1;
                }
            }
            else {
                // Without an expected reply, the outcome is 0 whatever the HTTP status; only the
                // retry check in sendHttp looks at the status.
                iRetornoHttp = 0;
            }

            // Cleared last, so the waiting thread, on seeing false, also sees the result fields
            // written above.
            bAguardandoRetornoHttp = false;
            LOGGER.info(String.format(Locale.getDefault(), "resposta dtef: retorno=%d, mensagem='%s'",
                    iRetornoHttp, result));

            return result;
        }

        /**
         * Runs on the main thread after doInBackground and shows any non-empty message on the
         * terminal through promptX.
         */
        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            Log.d("HttpClientAsyncTask", "Result=[" + result + "]");

            if(result.length() > 0) {
                displayTerminal(result);
            }
        }
    }

    /**
     * Debug dump of the connection: the response code and cipher suite, the local certificates to
     * the logger, and the server certificates to standard output, with subject and issuer for
     * X.509 ones. A null connection does nothing, and an IOException is only printed.
     */
    private void print_https_cert(HttpsURLConnection con){

        if(con!=null){

            try {

                LOGGER.debug("Response Code : " + con.getResponseCode());
                LOGGER.debug("Cipher Suite : " + con.getCipherSuite());
                LOGGER.debug("\n");

                Certificate[] certs = con.getLocalCertificates();

                if( certs != null && certs.length > 0)
                {

                    for(Certificate cert : certs){
                        LOGGER.debug("Local Cert Type : " + cert.getType());
                        LOGGER.debug("Local Cert Hash Code : " + cert.hashCode());
                        LOGGER.debug("Local Cert Public Key Algorithm : "
                                + cert.getPublicKey().getAlgorithm());
                        LOGGER.debug("Local Cert Public Key Format : "
                                + cert.getPublicKey().getFormat());
                        LOGGER.debug("\n");
                    }
                }

                certs = con.getServerCertificates();

                if( certs != null && certs.length > 0)
                {

                    for(Certificate cert : certs){
                        System.out.println("Server Cert Type: " + cert.getType());
                        System.out.println("Server Cert Hash Code: " + cert.hashCode());
                        System.out.println("Server Cert Public Key Algorithm: "
                                + cert.getPublicKey().getAlgorithm());
                        System.out.println("Server Cert Public Key Format: "
                                + cert.getPublicKey().getFormat());

                        if(cert instanceof X509Certificate) {

                            X509Certificate x509cate = (X509Certificate) cert;

                            Principal p = x509cate.getSubjectDN();
                            System.out.println("Certificate Subject DN: " + p.getName());

                            p = x509cate.getIssuerDN();
                            System.out.println("Certificate IssuerDn: " + p.getName());
                        }

                        System.out.println("\n");
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Obtem a instancia singleton de {@link PinpadUsbService}.
     */
    private PinpadUsbService getPinpadUsbService() {
        return PinpadUsbService.getInstance(this);
    }

    /**
     * Verifica se existe algum pinpad USB conectado ao dispositivo.
     *
     * @return {@code true} se existe um pinpad conectado, {@code false} caso contrario.
     */
    private boolean haveUsbPinpadPlugged() {

        return getPinpadUsbService().haveUsbPinpadPlugged();
    }

    /**
     * Obtem o pinpad USB conectado ao dispositivo.
     * <p>
     * Importante: Deve-se verificar se existe um pinpad conectado antes de tentar obter o dispositivo
     * por meio da funcao {@link #haveUsbPinpadPlugged()}.
     *
     * @return Pinpad USB conectado.
     */
    private CPinpadUsb getPinpadUsbPlugged() {
        return getPinpadUsbService().getPinpadUsbPlugged();
    }

    /**
     * Obtem o pinpad USB identificado pela ultima chamada de {@link #shouldUsePinpadUsbProtocolAbecs()}.
     *
     * @return Pinpad USB conectado.
     */
    public CPinpadUsb getObjectPinpadUsbPlugged() {
        return cPinpadUsb;
    }

    /**
     * Verifica se deve usar o pinpad USB.
     * <p>
     * Retorna true quando o modelo do dispositivo suporta o pinpad USB e existe um pinpad USB conectado ao dispositivo.
     *
     */
    public boolean shouldUsePinpadUsb() {

        // Both must hold: SmartUtil lists the model, and the USB service sees a plugged pinpad.
        return SmartUtil.isModelWithUsbPinpad() && haveUsbPinpadPlugged();
    }

    /**
     * Verifica se deve usar o protocolo ABECS para se comunicar com o pinpad USB.
     *
     */
    public boolean shouldUsePinpadUsbProtocolAbecs() {
        // Returns false without touching cPinpadUsb when nothing is plugged, so a value from an
        // earlier check remains.
        if (!haveUsbPinpadPlugged()) {
            return false;
        }
        cPinpadUsb = getPinpadUsbPlugged();

        // For the vendor constant checked first, only that vendor's listed product id qualifies.
        // For any other vendor, the model must support USB pinpads and both ids must be non-zero.
        if (cPinpadUsb.getVendorId() == CPinpadUsb.PAX_VENDOR_ID) {

            if (cPinpadUsb.getProductId() == CPinpadUsb.PAX_PRODUCT_ID) {
                return true;
            }
        }
        else if (SmartUtil.isModelWithUsbPinpad()){

            if (cPinpadUsb.getVendorId() != 0 && cPinpadUsb.getProductId() != 0) {

                return true;
            }
        }

        return false;
    }

    /**
     * Stores and prints the name of the pinpad command in progress; getPinpadCommand returns it,
     * or null before the first set.
     */
    protected void setPinpadCommand(String sPinpadCommand) {
        System.out.println("setPinpadCommand = " + sPinpadCommand);
        this.sPinpadCommandRunning = sPinpadCommand;
    }

    public String getPinpadCommand() {
        System.out.println("getPinpadCommand = " +  sPinpadCommandRunning);
        return sPinpadCommandRunning;
    }
}
