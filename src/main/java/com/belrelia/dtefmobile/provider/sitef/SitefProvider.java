/*
 * Drives SiTef transactions through a single CSitefMobile object that initialize creates from
 * stored settings and caller parameters. Each transaction call maps the requested TransactionType
 * to a numeric SiTef code and runs it. It then writes a cancellation result (-2) into the response
 * parameters and clears the stored pinpad MAC on -43. Confirmation, undo and finalization each
 * loop while the library returns 10000, running the interactive process between calls. initialize
 * must run before executeTransactionX or executeTransactionEspecial, which use the object without
 * a null check; the other three return 0 when it is absent.
 */
package com.belrelia.dtefmobile.provider.sitef;

import com.belrelia.dtefmobile.CDTEFMobile;
import com.belrelia.dtefmobile.CDTEFMobilePromptX;
import com.belrelia.dtefmobile.config.CConfig;
import com.belrelia.dtefmobile.config.Configuration;
import com.belrelia.dtefmobile.model.ParameterType;
import com.belrelia.dtefmobile.model.TransactionType;
import com.belrelia.dtefmobile.pinpad.PinpadBluetoothService;
import com.belrelia.dtefmobile.provider.BaseTransactionProvider;
import com.belrelia.dtefmobile.provider.TransactionProviderType;

import java.util.Locale;

public class SitefProvider extends BaseTransactionProvider<String> {
    /**
     * Assigned only by inicializaSiTef and then reused; stays null until initialize gets past the
     * cancelled-pinpad check.
     */
    private CSitefMobile objSitefMobile = null;

    public SitefProvider(CDTEFMobile cdtefMobile) {
        super(cdtefMobile);
    }

    @Override
    public int initialize(CDTEFMobilePromptX pdbP, Configuration config) {
        CConfig settings = new CConfig((getCdtefMobile().getContext()));

        // When the pinpad lookup returns the text "Cancelada", initialization stops with 11 and
        // writes "11" and the cancel message into the response parameters, and no SiTef object is
        // created.
        String macPrinter = PinpadBluetoothService.getPinpad(settings);
        if (macPrinter != null && macPrinter.equals("Cancelada")) {
            getCdtefMobile().setParameter(ParameterType.CODIGO_RESPOSTA, String.format(Locale.getDefault(), "%02d", 11));
            getCdtefMobile().setParameter(ParameterType.MENSAGEM_ERRO, "Operacao Cancelada");
            return 11;
        }

        // The port comes from the saved settings, falling back to "4096"; it must be numeric
        // because inicializaSiTef parses it with Integer.parseInt, which throws otherwise.
        String mportaServidorSt2 = settings.getString("PortaServidorSiTef", "4096");

        return inicializaSiTef(config.getServerHost(), mportaServidorSt2, config.getTerminalNumber(), config.isPinpadEnabled(), macPrinter);
    }

    @Override
    public TransactionProviderType getType() {
        return TransactionProviderType.SITEF;
    }

    @Override
    public void resumeTransaction(String data) {

    }

    @Override
    public int executeTransactionX(CConfig config, TransactionType type, String data) {
        int iCodTransacao = obtemCodigoTransacaoSitef(type);
        int iRetorno;

        // Runs the mapped code with the caller's data and the CUPOM_FISCAL parameter, which
        // defaults to "000000"; objSitefMobile must already exist.
        if (iCodTransacao >= 0)
            iRetorno = this.objSitefMobile.ExecutaTransacao(iCodTransacao, data, getCdtefMobile().getParameter(ParameterType.CUPOM_FISCAL, "000000"));
        else
            iRetorno = 10000;

        // Retorno -43: limpar o MAC do PinPad gravado
        if (iRetorno == -43)
            config.putString("PinPadMAC", "");

        // Cancellation is written as a response code with "%02d", which for -2 yields "-2" because
        // the sign already fills the two-character width.
        if (iRetorno == -2) {
            // grava erro no objeto

            getCdtefMobile().setParameter(ParameterType.CODIGO_RESPOSTA, String.format(Locale.getDefault(), "%02d", iRetorno));
            getCdtefMobile().setParameter(ParameterType.MENSAGEM_ERRO, "Operacao Cancelada");
        }

        return iRetorno;
    }

    @Override
    public int executeTransactionEspecial(CConfig config, TransactionType type) {
        int iRetorno;
        int iCodTransacao = obtemCodigoTransacaoSitef(type);
        // Input comes from the DADOS_ENTRADA parameter rather than an argument, so the caller must
        // set it before this call.
        String transacaoSolicitada = getCdtefMobile().getParameter(ParameterType.DADOS_ENTRADA);

        if (iCodTransacao >= 0) {
            iRetorno = this.objSitefMobile.ExecutaTransacao(iCodTransacao, transacaoSolicitada, getCdtefMobile().getParameter(ParameterType.CUPOM_FISCAL, "000000"));

            // Only for a successful pinpad-information request is the request text prefixed to
            // non-empty output, e.g. input "ABC" and output "123" leave DADOS_SAIDA as "ABC123";
            // empty output is left untouched.
            if (iRetorno == 0 && type == TransactionType.ESPECIAL_COLETA_INFORMACAO_PINPAD) {
                // Coletar informações retornadas pelo Pinpad
                String transacaoRetorno = getCdtefMobile().getParameter(ParameterType.DADOS_SAIDA);
                if (transacaoRetorno != null && transacaoRetorno.length() > 0)
                    getCdtefMobile().setParameter(ParameterType.DADOS_SAIDA, String.format("%s%s", transacaoSolicitada, transacaoRetorno));
            }
        } else
            iRetorno = 10000;

        // Retorno -43: limpar o MAC do PinPad gravado
        if (iRetorno == -43)
            config.putString("PinPadMAC", "");

        if (iRetorno == -2) {
            // grava erro no objeto
            getCdtefMobile().setParameter(ParameterType.CODIGO_RESPOSTA, String.format(Locale.getDefault(), "%02d", iRetorno));
            getCdtefMobile().setParameter(ParameterType.MENSAGEM_ERRO, "Operacao Cancelada");
        }

        return iRetorno;
    }

    @Override
    public int confirmTransaction(int sequencial) {
        if (this.objSitefMobile != null) {
            int iRetorno = 10000;

            // 10000 means the library wants more interaction. Confirmation is retried, and if it
            // still returns 10000 the interactive process runs; its result ends the loop unless it
            // is also 10000, in which case confirmation is called again. The loop has no limit, so
            // it ends only when a call returns another code.
            while (iRetorno == 10000) {
                iRetorno = this.objSitefMobile.ConfirmaTransacao(Integer.toString(sequencial));
                if (iRetorno == 10000)
                    iRetorno = this.objSitefMobile.ExecutaProcessoIterativo();
            }

            return iRetorno;
        }

        return 0;
    }

    @Override
    public int undoTransaction(int sequencial) {
        if (this.objSitefMobile != null) {
            int iRetorno = 10000;

            // Same retry pattern as confirmTransaction, with the sequence number sent as its
            // decimal string, e.g. 7 becomes "7".
            while (iRetorno == 10000) {
                iRetorno = this.objSitefMobile.DesfazTransacao(Integer.toString(sequencial));
                if (iRetorno == 10000)
                    iRetorno = this.objSitefMobile.ExecutaProcessoIterativo();
            }

            return iRetorno;
        }

        return 0;
    }

    @Override
    public int finalizeTransaction() {
        if (this.objSitefMobile != null) {
            int iRetorno = 10000;

            // Same loop with no argument; any code other than 10000 from either call is returned
            // as is.
            while (iRetorno == 10000) {
                iRetorno = this.objSitefMobile.FinalizaTransacao();
                if (iRetorno == 10000)
                    iRetorno = this.objSitefMobile.ExecutaProcessoIterativo();
            }

            return iRetorno;
        }

        return 0;
    }

    /**
     * Builds the SiTef object from parameters that override the passed values, and always returns
     * 0. When the object already exists nothing is rebuilt, so changed settings do not reach this
     * provider instance.
     */
    private int inicializaSiTef(String enderecoServido, String portaServidor, String numeroTerminalLocal, Boolean pinPadEnabled, String macPinPad) {
        String mEnderecoIP, mCodigoLoja, mNumeroTerminal;
        boolean mComunicacaoSSL;
        int mPortaServidor;
        String sFlag;
        String cnpjSoftwareHouse;

        // IP do servidor
        mEnderecoIP = getCdtefMobile().getParameter("IPServidorSiTef");
        // A missing or empty "IPServidorSiTef" falls back to the host from Configuration.
        if (mEnderecoIP == null || mEnderecoIP.length() == 0)
            mEnderecoIP = enderecoServido;

        // Porta do Servidor
        mPortaServidor = Integer.parseInt(portaServidor);

        // Codigo de loja
        mCodigoLoja = getCdtefMobile().getParameter("CodigoEmpresaSiTef");
        if (mCodigoLoja == null || mCodigoLoja.length() == 0)
            mCodigoLoja = "00000000";

        // Numero Terminal
        mNumeroTerminal = getCdtefMobile().getParameter("NumeroTerminalSiTef");
        // Without an explicit terminal parameter, the local number is zero-padded after "LX", e.g.
        // "42" becomes "LX000042"; a non-numeric value makes Integer.valueOf throw, and no number
        // at all gives "LX000000".
        if (mNumeroTerminal == null || mNumeroTerminal.length() == 0) {
            if (numeroTerminalLocal != null && numeroTerminalLocal.length() > 0)
                mNumeroTerminal = String.format(Locale.getDefault(), "LX%06d", Integer.valueOf(numeroTerminalLocal));
            else
                mNumeroTerminal = "LX000000";
        }

        // Comunicacao via SSL
        sFlag = getCdtefMobile().getParameter(ParameterType.COMUNICACAO_SSL);
        if (sFlag == null || sFlag.length() == 0)
            sFlag = "0";
        // SSL is enabled only by exactly "1"; any other value, including an absent one, turns it
        // off.
        mComunicacaoSSL = (sFlag.equals("1"));

        // Informacao do CNPJ da SoftwareHouse
        cnpjSoftwareHouse = getCdtefMobile().getParameter(ParameterType.CNPJ_SOFTWARE_HOUSE);

        if (objSitefMobile == null) {
            objSitefMobile = new CSitefMobile(getCdtefMobile(), mEnderecoIP, mPortaServidor, mCodigoLoja, mNumeroTerminal, pinPadEnabled, macPinPad, mComunicacaoSSL, "", cnpjSoftwareHouse);
        }
        return 0;
    }

    /**
     * Maps a TransactionType to the SiTef function code passed to ExecutaTransacao. Several types
     * share codes, such as GERENCIAL and CONSULTA_SALDO on 110, and unlisted types fall to 0.
     */
    private int obtemCodigoTransacaoSitef(TransactionType t) {
        int iRetorno;

        switch (t) {
            case CARTAO_CREDITO:
            case RESGATE_CREDITO:
                iRetorno = 3;
                break;

            case CARTAO_DEBITO:
                iRetorno = 2;
                break;

            case PRIVATE_LABEL:
            case CREDIARIO:
                iRetorno = 0;
                break;

            // Besides choosing 110, this case writes "[];" into "ParametrosAdicionaisAutomacao"
            // when that parameter is missing or empty, so the mapping changes shared parameters.
            case GERENCIAL:
                iRetorno = 110;

                // Se não foi informado nenhum parâmetro adicional, informa uma lista vazia
                if (getCdtefMobile().getParameter("ParametrosAdicionaisAutomacao") == null
                        || getCdtefMobile().getParameter("ParametrosAdicionaisAutomacao").equals(""))
                    getCdtefMobile().setParameter("ParametrosAdicionaisAutomacao", "[];");
                break;

            case CONFIRMA_PRE_AUT:
                iRetorno = 0;
                break;

            case PARAM_RECARGA_CELULAR:
            case RESGATE_PREMIO:
            case SOLICITACAO_CARTAO:
            case PRIMEIRA_COMPRA:
            case PROMOCAO_CADASTRO:
            case DEFAULT:
                iRetorno = 0;
                break;

            case PAGAMENTO_CONTAS:
                iRetorno = 310;
                break;

            case CANCELAMENTO:
                iRetorno = 200;
                break;

            case REIMPRESSAO:
                iRetorno = 112;
                break;

            case FECHAMENTO:
                iRetorno = 999;
                break;

            case RECARGA_CELULAR:
                iRetorno = 300;
                break;

            case ESPECIAL_COLETA_INFORMACAO_PINPAD:
                iRetorno = 789;
                break;

            case SAQUE:
                iRetorno = 315;
                break;

            case PRE_AUTORIZACAO:
                iRetorno = 115;
                break;

            case CONSULTA_PARCELAS:
            case CONSULTA_PRIVATE_LABEL:
                iRetorno = 740;
                break;

            case QR_CODE:
                iRetorno = 122;
                break;

            case VOUCHER:
                iRetorno = 5;
                break;

            case CARTAO_FROTA:
                iRetorno = 7;
                break;

            case CONSULTA_SALDO:
                iRetorno = 110;
                break;

            case CONSULTA_LOJA_DTEF:
                iRetorno = 0;
                break;

            default:
                iRetorno = 0;
                break;
        }
        return iRetorno;
    }
}
