/*
 * Runs card payment transactions through the CliSiTef library on Android and hands their results
 * back to a CDTEFMobile host through named parameters. The constructor configures the library
 * once. ExecutaTransacao then calls IniciaProcessoIterativo and loops in ExecutaProcessoIterativo,
 * where ProcessaComando answers each command the library returns, either by prompting through the
 * host or by storing a returned field in this object's state. After the loop, setCamposRetorno
 * copies those fields into host parameters. The sale's date, time and coupon are saved to a file
 * keyed by NSU, so that ConfirmaTransacao or DesfazTransacao can later confirm or undo the sale.
 */
package com.belrelia.dtefmobile.provider.sitef;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import br.com.softwareexpress.sitef.android.CliSiTefI;

import com.belrelia.dtefmobile.CDTEFMobile;
import com.belrelia.dtefmobile.CRetorno;
import com.belrelia.dtefmobile.model.FinancialType;
import com.belrelia.dtefmobile.model.ParameterType;
import com.belrelia.dtefmobile.model.TransactionType;
import com.belrelia.dtefmobile.smartpos.SmartUtil;
import com.belrelia.dtefmobile.util.FileUtils;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Holds the state of one transaction at a time in instance fields that ProcessaComando fills and
 * that the getters and setCamposRetorno read, so transactions on one instance run one after
 * another. The instalment limits and flags learned from the library stay set from one transaction
 * to the next, because IniciaProcessoIterativo does not reset them.
 */
public class CSitefMobile {

	/**
	 * Codigos que identificam os tipos de transacoes a serem
	 * processadas
	 */
	public final int TRANSACAO_GENERICO = 0;
	public final int TRANSACAO_CHEQUE = 1;
	public final int TRANSACAO_DEBITO = 2;
	public final int TRANSACAO_CREDITO = 3;
	public final int TRANSACAO_VOUCHER = 5;
	public final int TRANSACAO_FROTA = 7;
	/**
	 * Besides the payment codes above, IniciaProcessoIterativo gives 110 its own parameter list
	 * and sends 310 to correspondenteBancarioSiTefInterativo without the value. Every other code,
	 * including the ones below, goes to iniciaFuncaoSiTefInterativo with the value and the
	 * conditions from ObtemCondicoesPagamento, unless ParametrosAdicionaisAutomacao is set.
	 */
	public final int TRANSACAO_MENU_GERENCIAL = 110;
	public final int TRANSACAO_REIMPRESSAO = 112;
	public final int TRANSACAO_PREAUTORIZACAO = 115;
	public final int TRANSACAO_VENDA_CARTEIRA_DIGITAL = 122;
	public final int TRANSACAO_CANCELAMENTO = 200;
	public final int TRANSACAO_RECARGA_CELULAR = 300;
	public final int TRANSACAO_PAGAMENTO_CONTAS = 310;
	public final int TRANSACAO_SAQUE = 315;
	public final int TRANSACAO_CONSULTA_PARCELAS = 740;
	public final int TRANSACAO_COLETA_DADOS_PINPAD = 789;
	public final int TRANSACAO_FECHAMENTO = 999;

	/**
	 * Codigos de confirmacao e desfazimento da transacao
	 */
	public final int CONFIRMA = 1;
	/**
	 * ConfirmaTransacao and DesfazTransacao pass the literals 1 and 0, which equal CONFIRMA and
	 * DESFAZ, as the first argument of finalizaTransacaoSiTefInterativoEx; FinalizaTransacao also
	 * passes 0.
	 */
	public final int DESFAZ = 0;

	/**
	 * comandos recebidos na rotina "ProcessaComando"
	 */
	private final int CMD_RETORNO_VALOR = 0;
	/**
	 * ProcessaComando compares getProximoComando() with these codes. A command it has no case for
	 * writes nothing to the buffer and is answered with 10000, so the loop simply asks the library
	 * to continue.
	 */
	private final int CMD_MENSAGEM_OPERADOR = 1;
	private final int CMD_MENSAGEM_CLIENTE = 2;
	private final int CMD_MENSAGEM = 3;
	private final int CMD_TITULO_MENU = 4;
	private final int CMD_REMOVE_MENSAGEM_OPERADOR = 11;
	private final int CMD_REMOVE_MENSAGEM_CLIENTE = 12;
	private final int CMD_REMOVE_MENSAGEM = 13;
	private final int CMD_REMOVE_TITULO_MENU = 14;
	private final int CMD_EXIBE_CABECALHO = 15;
	private final int CMD_REMOVE_CABECALHO = 16;
	private final int CMD_CONFIRMA_CANCELA = 20;
	private final int CMD_SELECIONA_MENU = 21;
	private final int CMD_OBTEM_QUALQUER_TECLA = 22;
	private final int CMD_PERGUNTA_SE_INTERROMPE = 23;
	private final int CMD_OBTEM_CAMPO_SEM_COLETA = 29;
	private final int CMD_OBTEM_CAMPO = 30;
	private final int CMD_OBTEM_CHEQUE = 31;
	private final int CMD_OBTEM_VALOR = 34;
	private final int CMD_EXIBE_QRCODE = 50;
	private final int CMD_REMOVE_QRCODE = 51;
	private final int CMD_RODAPE_QRCODE = 52;

	/**
	 * codigos que identificam os tipos de campos retornados nos comandos
	 */
	private final int CAMPO_DADOS_CONFIRMACAO = 1;
	/**
	 * Field codes compared with getTipoCampo(). ProcessaComando stores a field under
	 * CMD_RETORNO_VALOR or picks a prompt for it under CMD_OBTEM_CAMPO, and getCampo maps the same
	 * codes back to the stored values. The literal 1 tested in ExecutaProcessoIterativo equals
	 * CAMPO_DADOS_CONFIRMACAO.
	 */
	private final int CAMPO_TIPO_FINANCIAMENTO = 100;
	private final int CAMPO_DATA_HORA_FISCAL = 105;
	private final int CAMPO_CODIGO_BANDEIRA = 106;
	private final int CAMPO_NOME_BANDEIRA = 107;
	private final int CAMPO_COMPROVANTE_CLIENTE = 121;
	private final int CAMPO_COMPROVANTE_ESTAB = 122;
	private final int CAMPO_INDICE_CODIGO_REDE = 131;
	private final int CAMPO_INDICE_TIPO_CARTAO = 132;
	private final int CAMPO_NUMERO_CONTROLE = 133;
	private final int CAMPO_NSU_REDE = 134;
	private final int CAMPO_CODIGO_AUTORIZACAO = 135;
	private final int CAMPO_NUMERO_CARTAO = 136;
	private final int CAMPO_DATA_PRIMEIRA_PARCELA = 140;
	private final int CAMPO_CODIGO_REDE_AUTORIZADORA = 158;
	private final int CAMPO_VENDA_PARC_LOJA_HABILITADA = 170;
	private final int CAMPO_VENDA_PARC_LOJA_NUM_MIN_PARC = 171;
	private final int CAMPO_VENDA_PARC_LOJA_NUM_MAX_PARC = 172;
	private final int CAMPO_VENDA_PARC_VALOR_MIN_PARCELA = 173;
	private final int CAMPO_VENDA_PARC_ADM_HABILITADA = 174;
	private final int CAMPO_VENDA_PARC_ADM_NUM_MIN_PARC = 175;
	private final int CAMPO_VENDA_PARC_ADM_NUM_MAX_PARC = 176;
	private final int CAMPO_NUMERO_PARCELAS = 505;
	private final int CAMPO_DATA_PRE_DATADO = 506;
	private final int CAMPO_CODIGO_SUPERVISOR = 500;
	private final int CAMPO_NUMERO_CARTAO_DIGITADO = 512;
	private final int CAMPO_DATA_VENCIMENTO = 513;
	private final int CAMPO_CODIGO_SEGURANCA = 514;
	private final int CAMPO_DATA_CANCELAMENTO = 515;
	private final int CAMPO_NSU_CANCELAMENTO = 516;
	private final int CAMPO_NUMERO_RG = 521;
	private final int CAMPO_NUMERO_TELEFONE = 522;
	private final int CAMPO_NUMERO_DDD = 523;
	private final int CAMPO_QRCODE = 584;
	private final int CAMPO_DATA_VENC_CONVENIO = 600;
	private final int CAMPO_VALOR_PAGO = 601;
	private final int CAMPO_DATA_INICIAL_EXTRATO = 641;
	private final int CAMPO_DATA_FINAL_EXTRATO = 642;
	private final int CAMPO_CNPJ_CREDENCIADORA_NFCe = 950;
	private final int CAMPO_BANDEIRA_CARTAO_NFCe = 951;
	private final int CAMPO_NUMERO_AUTORIZACAO_NFCe = 952;
	private final int CAMPO_CODIGO_CREDENCIADORA_NFCe = 953;
	private final int CAMPO_DATA_VALIDADE_CARTAO = 1002;
	private final int CAMPO_NOME_PORTADOR_CARTAO = 1003;
	private final int CAMPO_ULTIMOS_4_DIGITOS = 1190;
	private final int CAMPO_CODIGO_RESPOSTA = 2010;
	private final int CAMPO_CONEXAO_SITEF_IP = 2400;
	private final int CAMPO_CONEXAO_SITEF_PORTA = 2401;
	private final int CAMPO_CONEXAO_CONECTA = 2402;
	private final int CAMPO_CONEXAO_DESCONECTA = 2403;
	private final int CAMPO_CONEXAO_ENVIA_RECEBE = 2404;
	private final int CAMPO_VDDC_PAN = 2041;
	private final int CAMPO_DADOS_PINPAD = 2971;
	private final int CAMPO_CARTEIRA_DIGITAL_END_TO_END_ID = 4249;

	/**
	 * codigos de via para solicitar o comprovante
	 */
	private final int COMPROVANTE_VIA_CLIENTE = 0;
	/**
	 * Via codes for getComprovante, whose switch treats any value other than 0 and 1 the same as
	 * COMPROVANTE_VIA_TODOS.
	 */
	private final int COMPROVANTE_VIA_ESTABELECIMENTO = 1;
	private final int COMPROVANTE_VIA_TODOS = 2;

	//campos especiais para coleta pinpad
	public static final int CAMPO_TIPO_COLETA_PINPAD = 2967;
	/**
	 * Field codes that obtemCampoSemColeta answers from the DADOS_ENTRADA parameter when the
	 * current transaction code is the special pinpad collection one.
	 */
	public static final int CAMPO_VALOR_MINIMO_COLETA_PINPAD = 2968;
	public static final int CAMPO_VALOR_MAXIMO_COLETA_PINPAD = 2969;
	public static final int CAMPO_TEMPO_ESPERA_COLETA_PINPAD = 2970;

	/**
	 * constantes de retorno da CliSiTef: operacao cancelada
	 * e erro de pinpad.
	 */
	public final int OPERACAO_CANCELADA = -2;
	public final int ERRO_PINPAD = -43;

	/**
	 * Event codes matched against msg.arg1 in ProcessaMsg, which only logs their names.
	 */
	public final int EVT_INICIA_ATIVACAO_BT = 1;
	public final int EVT_FIM_ATIVACAO_BT = 2;
	public final int EVT_INICIA_AGUARDA_CONEXAO_PP = 3;
	public final int EVT_FIM_AGUARDA_CONEXAO_PP = 4;
	public final int EVT_PP_BT_CONFIGURANDO = 5;
	public final int EVT_PP_BT_CONFIGURADO = 6;
	public final int EVT_PP_BT_DESCONECTADO = 7;
	public final int EVT_INICIO_MODO_DISCOVER_BT = 9;
	public final int EVT_FIM_MODO_DISCOVER_BT = 16;
	public final int EVT_CONTINUA_CADASTRO_PIN_BT = 17;
	public final int EVT_SUCESSO_CADASTRO_PIN_BT = 32;
	public final int EVT_FALHA_CADASTRO_PIN_BT = 33;

	/**
	 * ObtemCondicoesPagamento returns one of these six by transaction type and financing type, and
	 * IniciaProcessoIterativo passes it as the last argument of iniciaFuncaoSiTefInterativo. A
	 * non-empty ParametrosAdicionaisAutomacao parameter replaces it.
	 */
	private final String PARAMADIC_SOMENTE_CREDITO_AVISTA = "[10;17;18;19;27;28;34;35;36;];";
	private final String PARAMADIC_SOMENTE_CREDITO_PARC_ADM = "[10;16;17;24;26;27;34;36;];";
	private final String PARAMADIC_SOMENTE_CREDITO_PARC_LJ = "[10;16;17;24;26;28;34;36;];";
	private final String PARAMADIC_SOMENTE_DEBITO_AVISTA = "[10;17;18;19;24;25;26;27;28;29;30;31;34;35;36;37;39;42];";
	private final String PARAMADIC_SOMENTE_DEBITO_PARC = "[10;16;17;24;25;26;27;28;29;30;31;34;35;36;42;44;45];";
	private final String PARAMADIC_SOMENTE_DEBITO_PREDATATO = "[10;16;18;19;24;25;26;27;28;29;30;31;34;35;36;42;44;45];";

	/**
	 * IniciaProcessoIterativo uses the CONSULTA_SALDO pair for TRANSACAO_MENU_GERENCIAL and the
	 * CARTAO_PRESENTE pair for TRANSACAO_PAGAMENTO_CONTAS. It takes the PERMITE_DIGITADO variant
	 * only when the PermiteDigitadoCartaoPresente parameter is exactly "1".
	 */
	private final String PARAMADIC_CARTAO_PRESENTE_SYSDATA = "[29;46;47;3009;3010;3297;3375;3391;3392;];";
	private final String PARAMADIC_CARTAO_PRESENTE_SYSDATA_PERMITE_DIGITADO = "[46;47;3009;3010;3297;3375;3391;3392;];";
	private final String PARAMADIC_CONSULTA_SALDO_PRESENTE_SYSDATA = "[19;29;31;32;33;36;40;41;56;3003;3014;3024;3205;3203;3624;3625;3626;];";
	private final String PARAMADIC_CONSULTA_SALDO_PRESENTE_SYSDATA_PERMITE_DIGITADO = "[19;31;32;33;36;40;41;56;3003;3014;3024;3205;3203;3624;3625;3626;];";

	public final String PARAMADIC_MENU_GERENCIAL_DEFAULT = "[];";

	/**
	 * Campos com informacoes adicionais sobre a transacao
	 */
	private String sViaCliente;
	/**
	 * These fields start null and ProcessaComando fills each one as CMD_RETORNO_VALOR delivers it.
	 * IniciaProcessoIterativo clears only the two receipt vias, the response code, the control
	 * number, the network NSU and the two authorization codes, so the others can keep a value from
	 * an earlier transaction that did not return them again. getCampo returns them as they are, so
	 * null means the field was never received.
	 */
	private String sViaEstabelecimento;
	private String sCodigoResposta;
	private String sNumeroControle;
	private String sNSURede;
	private String sNumeroCartao;
	private String sValorTransacao;
	private String sNumeroParcelas;
	private String sTipoFinanciamento;
	private String sDataTransacao;
	private String sHoraTransacao;
	private String sTitulo;
	private String sOpcoesMenu;
	private String sTituloMenu;
	private String sCodigoAutorizacao;
	private String sNumeroCupom;
	private String sDataHoraFiscal;  //Data e Hora fiscal (campo 105)
	private String sCampoCNPJCredenciadora;
	private String sCampoBandeiraCartao;
	private String sCampoNumeroAutorizacao;
	private String sCampoCodigoCredenciadora;
	private String sCampoValorPago;
	private String sUltimos4DigitosCartao;
	private String sCampoNomePortadorCartao;
	private String sCampoDataValidadeCartao;
	private String sCampoCodigoBandeira;
	private String sCampoNomeBandeira;
	private String sCampoIdentificadorEndToEnd;
	private String sCampoCodigoRedeAutorizadora;
	private String sCampoColetaPinpad;
	private String sDataValidade;

	/**
	 * Host object, set once by the constructor. It supplies the Android context and activity, the
	 * named parameters read and written throughout, and the prompts and screen messages shown
	 * during a transaction.
	 */
	private CDTEFMobile objDTEFMobile;

	/**
	 * Refreshed by each SetaDataFiscal call. The SetaHoraFiscal call that follows formats this
	 * same instant.
	 */
	Date dtAgora = new Date();
	/**
	 * fmtData and fmt24h give the 8-character date and the 6-character time that SetaDataFiscal
	 * and SetaHoraFiscal send as the sale's fiscal date and time; both use the device's default
	 * locale and time zone.
	 */
	SimpleDateFormat fmtData = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
	SimpleDateFormat fmt24h = new SimpleDateFormat("HHmmss", Locale.getDefault());
	SimpleDateFormat fmt12h = new SimpleDateFormat("hhmmss", Locale.getDefault());

	/**
	 * Instalment rules received as fields 170 to 176. Until those arrive, both instalment types
	 * count as disabled, and the limits allow 1 to 99 instalments with a minimum instalment value
	 * of "100", in the same units as the transaction value string it is compared with.
	 */
	private boolean bVendaParceladaLojaHabilitada = false;
	private boolean bVendaParceladaADMHabilitada = false;
	private int iNumMinParcelasLoja = 1;
	private int iNumMaxParcelasLoja = 99;
	private int iNumMinParcelasADM = 1;
	private int iNumMaxParcelasADM = 99;
	private String sValorMinParcelaLoja = "100";
	/**
	 * Indexes from fields 131 and 132, kept as ints so that getCampo can pad them to five digits.
	 */
	private int iIndiceCodigoRede = 0;
	private int iIndiceTipoCartao = 0;

	/**
	 * Set by SetaDataFiscal, SetaHoraFiscal and SetaCupomFiscal when the host supplied the value
	 * itself. ConfirmaTransacao and DesfazTransacao skip the saved sale file only when all three
	 * are true.
	 */
	private boolean bDataFiscalPDV = false;
	private boolean bHoraFiscalPDV = false;
	private boolean bCupomFiscalPDV = false;

	/**
	 * Created once in the constructor with the host's context and configured there; every other
	 * method drives the transaction through it.
	 */
	CliSiTefI cliSitef;

	/**
	 * The order matters. The broadcast and the CliSiTefI instance come first; then the
	 * additional-parameter string is built and configuraIntSiTefInterativoEx is called once with
	 * it, before any transaction can start. bPinPadConectado and bUsaSsl must be non-null, because
	 * they are unboxed in the tests below.
	 */
	public CSitefMobile(CDTEFMobile dtefmobile, String sIPServidor, int iPortaSitef, String sCodigoLoja, String sNumeroTerminal,
				 Boolean bPinPadConectado, String strMacPinPad, Boolean bUsaSsl, String sParametroAdicional1, String sParametroAdicional2) {
		String sParametrosAdicionais;

		objDTEFMobile = dtefmobile;

		// Broadcast through the host's context with these three extras; it is sent before
		// CliSiTefI is created, and its result is not checked.
		Intent intent = new Intent("com.landicorp.pinpad.pinentry.server.SET_SKIN");
		intent.putExtra("disorder", false);
		intent.putExtra("skin_name", "");
		intent.putExtra("show_input", true);
		Context ctx = objDTEFMobile.getContext();
		ctx.sendBroadcast(intent);
		objDTEFMobile.setContext(ctx);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("context", objDTEFMobile.getContext());
		params.put("bypass-allowed", true);

		// The library instance is bound to the host context; getVersion is only printed.
		cliSitef = new CliSiTefI(objDTEFMobile.getContext());
		System.out.println("[CSitefMobile] getVersion: " + cliSitef.getVersion());

		// LeCliSitefIni only reads the CLSIT file and logs whether it has content; it sets no
		// configuration.
		LeCliSitefIni();

		// Pinpad type: a connected pinpad on a smart POS gives "[TipoPinPad=ANDROID_AUTO;", and
		// the host activity is handed to the library when there is one. A connected pinpad
		// elsewhere gives ANDROID_BT, plus "PinPad.MAC=<mac>;" when a MAC is given. No pinpad
		// leaves TipoPinPad empty. strMacPinPad must be non-null in the ANDROID_BT case, because
		// its length is read.
		if ((bPinPadConectado) && (SmartUtil.isSmartPOS()))  {
			sParametrosAdicionais = "[TipoPinPad=ANDROID_AUTO;";
			if (objDTEFMobile.getActivity() != null) {
				cliSitef.setActivity(objDTEFMobile.getActivity());
			} else {
				System.out.println("[CSitefMobile] activity null");
			}
		} else if (bPinPadConectado) {
			sParametrosAdicionais = "[TipoPinPad=ANDROID_BT;";
			if (strMacPinPad.length() > 0) {
				sParametrosAdicionais += String.format("PinPad.MAC=%s;", strMacPinPad);
			}
		} else {
			sParametrosAdicionais = "[TipoPinPad=;";
		}

		// With SSL and no pinpad, the first block ends up as
		// "[TipoPinPad=;TipoComunicacaoExterna=SSL;CaminhoCertificadoCA=ca_cert.pem;]".
		if (bUsaSsl) {
			sParametrosAdicionais += "TipoComunicacaoExterna=SSL;CaminhoCertificadoCA=ca_cert.pem;";
		}

		sParametrosAdicionais += "]";

		// A second block is added only when one of the client parameters is non-empty. For
		// example, "A" and "B" give "...];[ParmsClient=1=A;2=B]", while "B" alone gives
		// "...];[ParmsClient=;2=B]", because the ";2=" prefix is fixed.
		if (((sParametroAdicional1 != null) && (sParametroAdicional1.length() > 0)) ||
				((sParametroAdicional2 != null) && (sParametroAdicional2.length() > 0))){
			sParametrosAdicionais += ";[ParmsClient=";
			if ((sParametroAdicional1 != null) && (sParametroAdicional1.length() > 0)){
				sParametrosAdicionais += String.format("1=%s", sParametroAdicional1);
			}
			if ((sParametroAdicional2 != null) && (sParametroAdicional2.length() > 0)){
				sParametrosAdicionais += String.format(";2=%s", sParametroAdicional2);
			}
			sParametrosAdicionais += "]";
		}

		System.out.println("[CSitefMobile] sParametrosAdicionais=" + sParametrosAdicionais);

		System.out.println("[CSitefMobile] sIPServidor=[" + sIPServidor + "] iPortaSitef=[" + iPortaSitef + "]");
		String ip = sIPServidor;
		// Port 0 leaves the host as given; any other port is appended, so "host" and 4096 become
		// "host:4096".
		if (iPortaSitef != 0) {
			ip += ":" + String.format("%d", iPortaSitef);
		}

		// The single configuration call for this instance; IniciaProcessoIterativo relies on it
		// having been made.
		cliSitef.configuraIntSiTefInterativoEx(ip, sCodigoLoja, sNumeroTerminal, sParametrosAdicionais);

		// Each constructed instance registers one more shutdown hook, which only prints a line.
		Runtime.getRuntime().addShutdownHook(new shutdownClass());
	}

	/**
	 * Hook thread registered by the constructor; run only prints a line when the JVM shuts down.
	 */
	static class shutdownClass extends Thread {
		@Override
		public void run() {
			System.out.println("shutdown class...");
		}
	}

	/**
	 * Called by the garbage collector; it only logs after running the superclass finalizer.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		System.out.println("[finalize]");
	}

	/**
	 * Obtem o tipo de financiamento atual
	 */
	private FinancialType ObtemTipoFinanciamento() {
		// Returns null when the host has no TIPO_FINANCIAMENTO parameter; any other text is mapped
		// by FinancialType.fromString. Callers treat a null result as "no type given".
		String sTipoFinanciamento = objDTEFMobile.getParameter(ParameterType.TIPO_FINANCIAMENTO);

		if (sTipoFinanciamento == null) {
			return null;
		}

		return FinancialType.fromString(sTipoFinanciamento);
	}

	/**
	 * Credit maps ONE_INSTALMENT, ISSUER and MERCHANT each to its own string. Debit maps
	 * ONE_INSTALMENT to one string, ISSUER and MERCHANT to a shared one, and PRE_DATED to a third.
	 * Any other pair, such as credit with PRE_DATED, an unset type or a transaction code other
	 * than 2 or 3, returns "", so an empty string is passed on.
	 */
	private String ObtemCondicoesPagamento(int transactionDADOS) {
		FinancialType sTipoFin = ObtemTipoFinanciamento();
		if (sTipoFin != null) {
			switch (transactionDADOS) {
				case TRANSACAO_CREDITO:
					if (sTipoFin == FinancialType.ONE_INSTALMENT) {
						return PARAMADIC_SOMENTE_CREDITO_AVISTA;
					} else
					if (sTipoFin == FinancialType.ISSUER) {
						return PARAMADIC_SOMENTE_CREDITO_PARC_ADM;
					} else
					if (sTipoFin == FinancialType.MERCHANT) {
						return PARAMADIC_SOMENTE_CREDITO_PARC_LJ;
					}
					break;

				case TRANSACAO_DEBITO:
					if (sTipoFin == FinancialType.ONE_INSTALMENT) {
						return PARAMADIC_SOMENTE_DEBITO_AVISTA;
					} else
					if ((sTipoFin == FinancialType.ISSUER) ||
							(sTipoFin == FinancialType.MERCHANT)) {
						return PARAMADIC_SOMENTE_DEBITO_PARC;
					} else
					if (sTipoFin == FinancialType.PRE_DATED) {
						return PARAMADIC_SOMENTE_DEBITO_PREDATATO;
					}
					break;
			}
		}

		return "";
	}

	/**
	 * Takes a new instant for dtAgora and formats it as yyyyMMdd, then lets a non-empty DataFiscal
	 * host parameter replace it. setCamposRetorno writes DataFiscal from field 105, so once a sale
	 * has returned that field, calls made after that use the library's fiscal date instead of the
	 * clock.
	 */
	private void SetaDataFiscal() {
        String sData;

        dtAgora = new Date();
        sData = fmtData.format(dtAgora);
        sDataTransacao = sData;
        bDataFiscalPDV = false;

        String dataFiscalPDV = objDTEFMobile.getParameter("DataFiscal");
        if ((dataFiscalPDV != null) && (!dataFiscalPDV.equals(""))) {
        	bDataFiscalPDV = true;
        	sDataTransacao = dataFiscalPDV;
        }
    }

	/**
	 * Formats dtAgora as HHmmss, then lets a non-empty HoraFiscal host parameter replace it;
	 * setCamposRetorno fills HoraFiscal from characters 8 to 14 of field 105.
	 */
	private void SetaHoraFiscal() {
        String sHora;

        sHora = fmt24h.format(dtAgora);
        sHoraTransacao = sHora;
        bHoraFiscalPDV = false;

        String horaFiscalPDV = objDTEFMobile.getParameter("HoraFiscal");
        if ((horaFiscalPDV != null) && (!horaFiscalPDV.equals(""))) {
        	bHoraFiscalPDV = true;
        	sHoraTransacao = horaFiscalPDV;
        }
    }

	/**
	 * Reads CupomFiscal with "000000" as the fallback. bCupomFiscalPDV is true only for a value
	 * other than "000000" and "", but sNumeroCupom is overwritten even when the flag stays false.
	 */
	private void SetaCupomFiscal() {
        bCupomFiscalPDV = false;

        sNumeroCupom = objDTEFMobile.getParameter("CupomFiscal", "000000");

        if ((!sNumeroCupom.equals("000000")) && (!sNumeroCupom.equals(""))) {
        	bCupomFiscalPDV = true;
        }
    }

	/**
	 * Esta rotina recebe o tipo de transacao que sera processada
	 * pela TEF, o valor da transacao e o numero do cupom fiscal
	 * pre-configurados pelo aplicativo.
	 * <p>
	 * tipoTransacao
	 * Tipo de transacao a ser rodado (credito,debito,etc....)
	 * - 0 Transacao Generica
	 * - 1 Cheque
	 * - 2 Debito
	 * - 3 Credito
	 * - 5 Voucher
	 * - 7 Frota
	 * - 110 Menu Gerencial
	 * - 112 Reimpressao
	 * - 200 Cancelamento
	 * - 300 Recarga de celular
	 * - 310 Pagamento de Contas
	 * - 999 Fechamento
	 * <p>
	 * valorTransacao
	 * Valor da transacao a ser passada para a TEF
	 * <p>
	 * NumeroCupom
	 * Numero do Cupom preenchido pela PDV
	 * <p>
	 * return
	 * Codigo retornado pela CliSiTef ao iniciar a funcao
	 * (10.000 - continuar o processo iterativo).
	 */
	public int IniciaProcessoIterativo(int tipoTransacao, String sValorTransacao, String sNumeroCupom) {
		int iRes;
		String sPermiteDigitado;
		String sParametrosAdicionaisAutomacao;
		String sParametrosAdicionais;

		System.out.println("[IniciaProcessoIterativo] Inicio");

		// Only these result fields are reset. The receipt vias must start null: if a receipt from
		// the previous sale were left here, the non-empty receipt check in
		// ExecutaProcessoIterativo would pass for a sale that returned none.
		this.sValorTransacao = sValorTransacao;
		this.sNumeroCupom = sNumeroCupom;
		sViaCliente = null;
		sViaEstabelecimento = null;
		sCodigoResposta = null;
		sNumeroControle = null;
		sNSURede = null;
		sCodigoAutorizacao = null;
		sCampoNumeroAutorizacao = null;
		// Cleared so that confirmation data from an earlier sale is not left behind;
		// ExecutaProcessoIterativo writes it again only when the final buffer is field 1.
		objDTEFMobile.setParameter("DADOS_CNF", "");

		// Both values are sent to the library below and saved with the sale later, so the
		// confirmation uses the same date and time as the start.
		SetaDataFiscal();
		SetaHoraFiscal();

		// An unset or empty parameter becomes "0", which selects the variants without
		// PERMITE_DIGITADO below.
		sPermiteDigitado = objDTEFMobile.getParameter("PermiteDigitadoCartaoPresente");
		if ((sPermiteDigitado == null) || (sPermiteDigitado.equals(""))) {
			System.out.println("[IniciaProcessoIterativo] parametro sPermiteDigitado nao configurado");
			sPermiteDigitado = "0";
		}
		System.out.println("[IniciaProcessoIterativo] sPermiteDigitado=[" + sPermiteDigitado + "]");

		// A non-empty ParametrosAdicionaisAutomacao replaces the built-in restriction string in
		// all three branches below.
		sParametrosAdicionaisAutomacao = objDTEFMobile.getParameter("ParametrosAdicionaisAutomacao");
		if (sParametrosAdicionaisAutomacao == null) {
			sParametrosAdicionaisAutomacao = "";
		}
		System.out.println("[IniciaProcessoIterativo] sParametrosAdicionaisAutomacao=[" + sParametrosAdicionaisAutomacao + "]");

		switch (tipoTransacao) {
			case TRANSACAO_MENU_GERENCIAL: {
				if (sParametrosAdicionaisAutomacao.length() > 0) {
					sParametrosAdicionais = sParametrosAdicionaisAutomacao;
				} else {
					if (sPermiteDigitado.equals("1")) {
						sParametrosAdicionais = PARAMADIC_CONSULTA_SALDO_PRESENTE_SYSDATA_PERMITE_DIGITADO;
					} else {
						sParametrosAdicionais = PARAMADIC_CONSULTA_SALDO_PRESENTE_SYSDATA;
					}
				}

				System.out.println("[IniciaProcessoIterativo] sCondicoesPagamento=(" + sParametrosAdicionais + ")");

				iRes = cliSitef.iniciaFuncaoSiTefInterativo(tipoTransacao, sValorTransacao, this.sNumeroCupom, sDataTransacao, sHoraTransacao, "", sParametrosAdicionais);
			}
			break;

			case TRANSACAO_PAGAMENTO_CONTAS: {
				if (sParametrosAdicionaisAutomacao.length() > 0) {
					sParametrosAdicionais = sParametrosAdicionaisAutomacao;
				} else {
					if (sPermiteDigitado.equals("1")) {
						sParametrosAdicionais = PARAMADIC_CARTAO_PRESENTE_SYSDATA_PERMITE_DIGITADO;
					} else {
						sParametrosAdicionais = PARAMADIC_CARTAO_PRESENTE_SYSDATA;
					}
				}

				System.out.println("[IniciaProcessoIterativo] sCondicoesPagamento=(" + sParametrosAdicionais + ")");

				// The pay-bills path calls correspondenteBancarioSiTefInterativo, which takes no
				// value argument; the value stays in this.sValorTransacao, where CMD_OBTEM_VALOR
				// offers it when field 601 is asked for.
				iRes = cliSitef.correspondenteBancarioSiTefInterativo(this.sNumeroCupom, sDataTransacao, sHoraTransacao, "", sParametrosAdicionais);
			}
			break;

			default:
				// For example, credit (3) with ISSUER financing and no automation override sends
				// PARAMADIC_SOMENTE_CREDITO_PARC_ADM, while a type with no mapping sends "".
				if (sParametrosAdicionaisAutomacao.length() > 0) {
					sParametrosAdicionais = sParametrosAdicionaisAutomacao;
				} else {
					sParametrosAdicionais = ObtemCondicoesPagamento(tipoTransacao);
				}
				iRes = cliSitef.iniciaFuncaoSiTefInterativo(tipoTransacao, sValorTransacao, this.sNumeroCupom, sDataTransacao, sHoraTransacao, "", sParametrosAdicionais);
				break;
		}

		System.out.println("[IniciaProcessoIterativo] iRes=" + iRes);
		return iRes;
	}

	/**
	 * Esta rotina executa o processo iterativo iniciado por
	 * uma chamada anterior IniciaProcessoIterativo.
	 * <p>
	 * return
	 * Codigo final retornado pela funcao continuaFuncaoSiTefInterativo
	 * da CliSiTef (0 - transacao concluida).
	 */
	public int ExecutaProcessoIterativo() {
		int iRes;
		int iOperacaoCancelada;

		// The buffer is emptied before the first continue call, so that call does not carry text
		// left in it by an earlier command.
		cliSitef.setBuffer("");

		//loop enquanto a CliSiTef pedir para continuar (10.000)
		iRes = 10000;
		while (iRes == 10000) {
			// Polled before every continue call. The value 2 is answered here with
			// setContinuaNavegacao(1), while the value 1 is handled inside ProcessaComando for
			// CMD_PERGUNTA_SE_INTERROMPE and CMD_RODAPE_QRCODE.
			iOperacaoCancelada = objDTEFMobile.operacaoCancelada();
			System.out.println("[ExecutaProcessoIterativo] iOperacaoCancelada=" + iOperacaoCancelada);
			switch (iOperacaoCancelada) {
				case 2:
					cliSitef.setContinuaNavegacao(1);
					break;
			}

			iRes = cliSitef.continuaFuncaoSiTefInterativo();

			if (iRes == 10000) {
				//Rotina que processa o comando retornado pela CliSiTef
				iRes = ProcessaComando();

				// Maps ProcessaComando's result to a navigation value before continuing: -1
				// (cancel) sends -1, -2 (back) sends 1, and any other code, such as 11 for a
				// validation error, also sends -1. The result of that extra continue call becomes
				// iRes. A 10000 keeps the loop going, while anything else ends it without passing
				// through the iRes == 0 branch below.
				if (iRes == -1) {
					cliSitef.setContinuaNavegacao(-1);
					iRes = cliSitef.continuaFuncaoSiTefInterativo();
				} else
					if (iRes == -2) {
						cliSitef.setContinuaNavegacao(1);
						iRes = cliSitef.continuaFuncaoSiTefInterativo();
					} else if (iRes != 10000) {
						cliSitef.setContinuaNavegacao(-1);
						iRes = cliSitef.continuaFuncaoSiTefInterativo();
					}
			} else
				if (iRes == 0) {
					// resposta da transacao
					String sBuff = cliSitef.getBuffer();
					// Field type 1 carries confirmation data; it is stored under DADOS_CNF, which
					// IniciaProcessoIterativo emptied at the start.
					int iCampo = cliSitef.getTipoCampo();
					System.out.println("[ProcessaProcessoIterativo] iCampo=" + iCampo + "; tamanho sBuffer=" + (sBuff != null ? sBuff.length() : 0));

					if (iCampo == 1) {
						objDTEFMobile.setParameter("DADOS_CNF", sBuff);
					}

					// guarda os dados da venda para confirmar ou desfazer depois
					String sComprovante = getComprovante(COMPROVANTE_VIA_TODOS);
					// The sale is saved only when at least one receipt via arrived. With date D,
					// time T and coupon C, the text is "data":"D", "hora":"T", "cupom":"C" with no
					// braces, which is the exact shape jsonObtemParametro splits on commas and
					// colons. With NSU "000123" the file is dadosVendaSitef_000123.txt; with no
					// field 133 it is dadosVendaSitef_000000.txt.
					if (sComprovante.length() > 0) {
						String sDadosVenda = "";

						sDadosVenda += String.format("\"data\":\"%s\", \"hora\":\"%s\", \"cupom\":\"%s\"", sDataTransacao, sHoraTransacao, sNumeroCupom);
						// getNSU returns "000000" when field 133 was not received. A non-numeric
						// NSU leaves the sale's data unsaved.
						try {
							int iNSU = Integer.parseInt(getNSU());
							String sNomeArquivo = String.format(Locale.getDefault(), "dadosVendaSitef_%06d.txt", iNSU);
							FileUtils.save(objDTEFMobile.getContext(), sNomeArquivo, sDadosVenda, false);
						} catch (NumberFormatException e) {
							System.out.println("[ProcessaProcessoIterativo] NSU nao numerico, dados da venda nao gravados");
						}
					}
				}
		}

		System.out.println("[ProcessaProcessoIterativo] iRes=" + iRes);

		return iRes;
	}

	/**
	 * Logs the three message integers, then the name of the event in msg.arg1; codes not in the
	 * EVT_ list are ignored. It has no effect on the transaction.
	 */
	private void ProcessaMsg(Message msg) {
		System.out.println("[ProcessaMsg] msg.arg1=" + msg.arg1);
		System.out.println("[ProcessaMsg] msg.arg2=" + msg.arg2);
		System.out.println("[ProcessaMsg] msg.what=" + msg.what);

		switch (msg.arg1) {
			case EVT_INICIA_ATIVACAO_BT:
				System.out.println("[ProcessaMsg] EVT_INICIA_ATIVACAO_BT");
				break;
			case EVT_FIM_ATIVACAO_BT:
				System.out.println("[ProcessaMsg] EVT_FIM_ATIVACAO_BT");
				break;
			case EVT_INICIA_AGUARDA_CONEXAO_PP:
				System.out.println("[ProcessaMsg] EVT_INICIA_AGUARDA_CONEXAO_PP");
				break;
			case EVT_FIM_AGUARDA_CONEXAO_PP:
				System.out.println("[ProcessaMsg] EVT_FIM_AGUARDA_CONEXAO_PP");
				break;
			case EVT_PP_BT_CONFIGURANDO:
				System.out.println("[ProcessaMsg] EVT_PP_BT_CONFIGURANDO");
				break;
			case EVT_PP_BT_CONFIGURADO:
				System.out.println("[ProcessaMsg] EVT_PP_BT_CONFIGURADO");
				break;
			case EVT_PP_BT_DESCONECTADO:
				System.out.println("[ProcessaMsg] EVT_PP_BT_DESCONECTADO");
				break;
			case EVT_INICIO_MODO_DISCOVER_BT:
				System.out.println("[ProcessaMsg] EVT_INICIO_MODO_DISCOVER_BT");
				break;
			case EVT_FIM_MODO_DISCOVER_BT:
				System.out.println("[ProcessaMsg] EVT_FIM_MODO_DISCOVER_BT");
				break;
			case EVT_CONTINUA_CADASTRO_PIN_BT:
				System.out.println("[ProcessaMsg] EVT_CONTINUA_CADASTRO_PIN_BT");
				break;
			case EVT_SUCESSO_CADASTRO_PIN_BT:
				System.out.println("[ProcessaMsg] EVT_SUCESSO_CADASTRO_PIN_BT");
				break;
			case EVT_FALHA_CADASTRO_PIN_BT:
				System.out.println("[ProcessaMsg] EVT_FALHA_CADASTRO_PIN_BT");
				break;
			default:
				break;
		}
	}

	/**
	 * Returns false only when the financing is ISSUER while bVendaParceladaADMHabilitada is false,
	 * or MERCHANT while bVendaParceladaLojaHabilitada is false. Both flags start false and turn
	 * true only when field 174 or 170 arrives as "1", so the library must send that field before
	 * asking for the instalment count. Any other type, or none, passes.
	 */
	private boolean TipoFinanciamentoHabilitado() {
		FinancialType sTipoFinanciamento = ObtemTipoFinanciamento();

		if (sTipoFinanciamento != null) {
			if (sTipoFinanciamento == FinancialType.ISSUER) {
				if (bVendaParceladaADMHabilitada == false) {
					return false;
				}
			} else
				if (sTipoFinanciamento == FinancialType.MERCHANT) {
					if (bVendaParceladaLojaHabilitada == false) {
						return false;
					}
				}
		}
		return true;
	}

	/**
	 * Returns true only for a NumeroParcelas parameter that parses, is above 0, lies within the
	 * limits for the financing type and, for MERCHANT, gives an instalment of at least
	 * sValorMinParcelaLoja; on success it also puts the count in the library buffer. A false
	 * result with an empty sMsgErro (parameter missing, or 0 or less) makes ProcessaComando ask
	 * the user instead; a message makes it return 11.
	 */
	private boolean ValidaNumeroParcelas(StringBuilder sMsgErro) {
		int sNumParcelas;
		int iNumMinParcelas, iNumMaxParcelas;
		boolean bNumeroParcelasValido;

		sMsgErro.setLength(0);
		bNumeroParcelasValido = true;
		// This also overwrites the sNumeroParcelas field with the host parameter, which can be
		// null.
		sNumeroParcelas = objDTEFMobile.getParameter("NumeroParcelas");
		if (sNumeroParcelas != null) {
			try {
				sNumParcelas = Integer.parseInt(sNumeroParcelas);
			} catch (Exception e) {
				sMsgErro.append("Numero de parcelas invalido");
				return false;
			}

			// ISSUER uses fields 175 and 176, MERCHANT uses 171 and 172, and any other or missing
			// type allows 1 to 99.
			FinancialType sTipoFinanciamento = ObtemTipoFinanciamento();
			// obtem quantidade de parcelas
			if (sTipoFinanciamento != null) {
				if (sTipoFinanciamento == FinancialType.ISSUER) {
					iNumMinParcelas = iNumMinParcelasADM;
					iNumMaxParcelas = iNumMaxParcelasADM;
				} else
					if (sTipoFinanciamento == FinancialType.MERCHANT) {
						iNumMinParcelas = iNumMinParcelasLoja;
						iNumMaxParcelas = iNumMaxParcelasLoja;
					} else {
						iNumMinParcelas = 1;
						iNumMaxParcelas = 99;
					}
			} else {
				iNumMinParcelas = 1;
				iNumMaxParcelas = 99;
			}

			// valida minimo e maximo de parcelas
			if (sNumParcelas > 0) {
				if ((sNumParcelas >= iNumMinParcelas) &&
						(sNumParcelas <= iNumMaxParcelas)) {
					cliSitef.setBuffer(sNumeroParcelas);
					sMsgErro.append("");
					bNumeroParcelasValido = true;
				} else {
					bNumeroParcelasValido = false;
					if (sNumParcelas < iNumMinParcelas) {
						sMsgErro.append("Numero de parcelas menor que o minimo");
					} else {
						sMsgErro.append("Numero de parcelas maior que o maximo");
					}
				}

				// valida valor da parcela
				if ((bNumeroParcelasValido == true) &&
						(sTipoFinanciamento == FinancialType.MERCHANT)) {
					double dValParcela;
					int iValorMinParcela = 0;
					int iValorTransacao;

					try {
						iValorMinParcela = Integer.parseInt(sValorMinParcelaLoja);

						iValorTransacao = Integer.parseInt(sValorTransacao);
					} catch (Exception e) {
						// The message depends on how far parsing got: iValorMinParcela is still 0
						// when sValorMinParcelaLoja failed to parse; otherwise it was the
						// transaction value that did not parse.
						if (iValorMinParcela == 0) {
							sMsgErro.append("Valor minimo da parcela invalido");
						} else {
							sMsgErro.append("Valor da transacao invalido");
						}
						return false;
					}

					// valor da parcela truncado em duas casas decimais
					dValParcela = (int) (((double) iValorTransacao / sNumParcelas) * 100.0) / 100.0;

					// Example: value "1000" in 3 instalments gives 1000/3 = 333.333..., times 100
					// = 33333.33, cut to 33333, divided by 100 = 333.33, which passes the default
					// minimum of 100; 20 instalments give 50.0, which fails.
					if (iValorMinParcela > dValParcela) {
						sMsgErro.append("Valor da parcela inferior ao minimo permitido");
						return false;
					}
				}

				return bNumeroParcelasValido;
			}
		}

		return false;
	}

	/**
	 * Este metodo processa os comandos recebidos pela funcao "continuaFuncaoSiTefInterativo"
	 * durante a execucao do processo interativo TEF.
	 * <p>
	 * return 10.000 - comando processado, pode continuar a transacao
	 * -1     - operacao cancelada pelo usuario
	 * -2     - usuario solicitou voltar
	 * 11     - erro de validacao (ver parametro "MensagemErro")
	 */
	private int ProcessaComando() {
		String sBuffer;
		CRetorno retorno;
		StringBuilder sMsgErro;
		boolean bCancela, bVolta;
		short iTamMin, iTamMax;
		int iCampo, iComando;

		// retorno starts non-null; only CMD_OBTEM_CAMPO relies on null, and it sets that itself.
		retorno = new CRetorno();

		// All attributes of the pending command are read once here; the switch below answers
		// through setBuffer or setContinuaNavegacao on the same cliSitef.
		iComando = cliSitef.getProximoComando();
		iCampo = cliSitef.getTipoCampo();
		iTamMin = cliSitef.getTamanhoMinimo();
		iTamMax = cliSitef.getTamanhoMaximo();
		sBuffer = cliSitef.getBuffer();

		System.out.println("[ProcessaComando] iComando=" + iComando + "; iTipoCampo=" + iCampo + "; iTamMin=" + iTamMin + "; iTamMax=" + iTamMax);
		// Value returns, which include the card number and receipt fields, are logged only by
		// length; prompts are logged in full.
		if (iComando == CMD_RETORNO_VALOR) {
			System.out.println("[ProcessaComando] tamanho sBuffer=" + (sBuffer != null ? sBuffer.length() : 0));
		} else {
			System.out.println("[ProcessaComando] sBuffer=[" + sBuffer + "]");
		}

		// For field 515, the prompt is rewritten so that each accepted wording asks for DDMMAA,
		// and at most 6 characters are allowed; the date-entry case below turns the DD/MM/AA
		// answer into eight digits for the library.
		if (iCampo == CAMPO_DATA_CANCELAMENTO) {
			sBuffer = sBuffer.replace("Data da transacao (ddmm) ou (ddmmaaaa)", "Data da transacao (DDMMAA)");
			sBuffer = sBuffer.replace("Data da transacao (ddmmaaaa)", "Data da transacao (DDMMAA)");
			sBuffer = sBuffer.replace("Data da transacao (DDMMAAAA)", "Data da transacao (DDMMAA)");
			iTamMax = 6;
		}

		bCancela = false;
		bVolta = false;

		switch (iComando) {
			case CMD_TITULO_MENU:
				sTituloMenu = sBuffer;
				break;
			case CMD_REMOVE_TITULO_MENU:
				sTituloMenu = "";
				break;
			case CMD_EXIBE_CABECALHO:
				objDTEFMobile.mensagem(sBuffer);
				break;
			case CMD_RETORNO_VALOR:
				// guarda os campos retornados pela CliSiTef
				switch (iCampo) {
					case CAMPO_CODIGO_RESPOSTA:
						sCodigoResposta = sBuffer;
						break;
					case CAMPO_COMPROVANTE_CLIENTE:
						sViaCliente = sBuffer;
						break;
					case CAMPO_COMPROVANTE_ESTAB:
						sViaEstabelecimento = sBuffer;
						break;
					case CAMPO_NUMERO_CONTROLE:
						sNumeroControle = sBuffer;
						break;
					case CAMPO_CODIGO_AUTORIZACAO:
						sCodigoAutorizacao = sBuffer;
						break;
					case CAMPO_NSU_REDE:
						sNSURede = sBuffer;
						break;
					case CAMPO_NUMERO_PARCELAS:
						sNumeroParcelas = sBuffer;
						break;
					case CAMPO_NUMERO_CARTAO:
						sNumeroCartao = sBuffer;
						break;
					case CAMPO_ULTIMOS_4_DIGITOS:
						sUltimos4DigitosCartao = sBuffer;
						break;
					case CAMPO_DATA_VENCIMENTO:
						sDataValidade = sBuffer;
						break;
					case CAMPO_TIPO_FINANCIAMENTO:
						sTipoFinanciamento = sBuffer;
						break;
					case CAMPO_DATA_HORA_FISCAL:
						sDataHoraFiscal = sBuffer;
						break;
					case CAMPO_VENDA_PARC_LOJA_HABILITADA:
						// Only the exact text "1" enables an instalment type; anything else
						// disables it.
						bVendaParceladaLojaHabilitada = sBuffer.equals("1");
						break;
					case CAMPO_VENDA_PARC_LOJA_NUM_MIN_PARC:
						// These six integer fields must be decimal text: Integer.parseInt throws
						// NumberFormatException otherwise, and nothing in this method catches it.
						iNumMinParcelasLoja = Integer.parseInt(sBuffer);
						break;
					case CAMPO_VENDA_PARC_LOJA_NUM_MAX_PARC:
						iNumMaxParcelasLoja = Integer.parseInt(sBuffer);
						break;
					case CAMPO_VENDA_PARC_VALOR_MIN_PARCELA:
						sValorMinParcelaLoja = sBuffer;
						break;
					case CAMPO_VENDA_PARC_ADM_HABILITADA:
						bVendaParceladaADMHabilitada = sBuffer.equals("1");
						break;
					case CAMPO_VENDA_PARC_ADM_NUM_MIN_PARC:
						iNumMinParcelasADM = Integer.parseInt(sBuffer);
						break;
					case CAMPO_VENDA_PARC_ADM_NUM_MAX_PARC:
						iNumMaxParcelasADM = Integer.parseInt(sBuffer);
						break;
					case CAMPO_INDICE_CODIGO_REDE:
						iIndiceCodigoRede = Integer.parseInt(sBuffer);
						break;
					case CAMPO_INDICE_TIPO_CARTAO:
						iIndiceTipoCartao = Integer.parseInt(sBuffer);
						break;
					case CAMPO_CNPJ_CREDENCIADORA_NFCe:
						sCampoCNPJCredenciadora = sBuffer;
						break;
					case CAMPO_BANDEIRA_CARTAO_NFCe:
						sCampoBandeiraCartao = sBuffer;
						break;
					case CAMPO_NUMERO_AUTORIZACAO_NFCe:
						sCampoNumeroAutorizacao = sBuffer;
						break;
					case CAMPO_CODIGO_CREDENCIADORA_NFCe:
						sCampoCodigoCredenciadora = sBuffer;
						break;
					case CAMPO_VALOR_PAGO:
						sCampoValorPago = sBuffer;
						break;
					case CAMPO_NOME_PORTADOR_CARTAO:
						sCampoNomePortadorCartao = sBuffer;
						break;
					case CAMPO_DATA_VALIDADE_CARTAO:
						sCampoDataValidadeCartao = sBuffer;
						break;
					case CAMPO_CODIGO_BANDEIRA:
						sCampoCodigoBandeira = sBuffer;
						break;
					case CAMPO_NOME_BANDEIRA:
						sCampoNomeBandeira = sBuffer;
						break;
					case CAMPO_CODIGO_REDE_AUTORIZADORA:
						sCampoCodigoRedeAutorizadora = sBuffer;
						break;
					case CAMPO_DADOS_PINPAD:
						sCampoColetaPinpad = sBuffer;
						break;
					case CAMPO_CARTEIRA_DIGITAL_END_TO_END_ID:
						sCampoIdentificadorEndToEnd = sBuffer;
						break;
				}
				break;
			case CMD_MENSAGEM_OPERADOR:
				objDTEFMobile.mensagem(sBuffer);
				break;
			case CMD_MENSAGEM_CLIENTE:
			case CMD_MENSAGEM:
				objDTEFMobile.mensagem(sBuffer);
				break;
			case CMD_REMOVE_MENSAGEM_OPERADOR:
			case CMD_REMOVE_MENSAGEM_CLIENTE:
			case CMD_REMOVE_MENSAGEM:
			case CMD_REMOVE_CABECALHO:
				objDTEFMobile.mensagem("");
				objDTEFMobile.limpaDisplayTerminal();
				break;
			case CMD_OBTEM_CAMPO:
				// null means there is no prompt result to apply. Each case either prompts and sets
				// retorno, or answers the library itself and leaves retorno null.
				retorno = null;
				switch (iCampo) {
					case CAMPO_NUMERO_PARCELAS:
						sMsgErro = new StringBuilder("");
						// Checks run in this order: a disabled financing type, or any message from
						// ValidaNumeroParcelas, ends the command with 11 and MensagemErro set.
						// Only a false result with no message falls through to asking the user.
						if (!TipoFinanciamentoHabilitado()) {
							objDTEFMobile.setParameter("MensagemErro", "Tipo de financiamento nao habilitado");
							return 11;
						}
						if (!ValidaNumeroParcelas(sMsgErro)) {
							if (sMsgErro.length() > 0) {
								objDTEFMobile.setParameter("MensagemErro", sMsgErro.toString());
								return 11;
							}
							// The count typed here is kept in sNumeroParcelas, and the shared
							// result step below also puts it in the buffer. When
							// ValidaNumeroParcelas succeeded, retorno stays null, because it
							// already filled the buffer.
							retorno = objDTEFMobile.entraNumero(sBuffer, "", "", "", iTamMin, iTamMax, 0);
							if (retorno.getResultado() == 0) {
								sNumeroParcelas = retorno.getStringRetorno();
							}
						}
						break;
					case CAMPO_NUMERO_CARTAO_DIGITADO:
						retorno = objDTEFMobile.entraCartao(sBuffer, "", iTamMin, iTamMax);
						break;
					case CAMPO_CODIGO_SEGURANCA:
					case CAMPO_ULTIMOS_4_DIGITOS:
						retorno = objDTEFMobile.entraCodigoSeguranca(sBuffer, "", iTamMax);
						break;
					case CAMPO_DATA_VENCIMENTO:
						retorno = objDTEFMobile.entraDataValidade(sBuffer, "");
						break;
					case CAMPO_DATA_CANCELAMENTO:
					case CAMPO_DATA_PRIMEIRA_PARCELA:
					case CAMPO_DATA_PRE_DATADO:
					case CAMPO_DATA_VENC_CONVENIO:
					case CAMPO_DATA_INICIAL_EXTRATO:
					case CAMPO_DATA_FINAL_EXTRATO: {
						retorno = objDTEFMobile.entraData(sBuffer, "");
						String sData = retorno.getStringRetorno();
						// Dates come back as DD/MM/AA; for example, "AB/CD/EF" becomes "ABCD20EF".
						// retorno is then set to null so that the shared step does not overwrite
						// the converted buffer. An answer without "/", or of 6 characters or
						// fewer, is passed on unchanged.
						if ((retorno.getResultado() == 0) && (sData.length() > 6) && (sData.contains("/"))) {
							// converte DD/MM/AA para DDMM20AA
							cliSitef.setBuffer(sData.substring(0, 2) + sData.substring(3, 5) + "20" + sData.substring(6, 8));
							retorno = null;
						}
						break;
					}
					case CAMPO_NSU_CANCELAMENTO:
						retorno = objDTEFMobile.entraNumero(sBuffer, "", "", "", iTamMin, iTamMax, 0);
						break;
					case CAMPO_CODIGO_SUPERVISOR:
						// The supervisor code is answered with an empty buffer and no prompt.
						cliSitef.setBuffer("");
						break;
					default:
						retorno = objDTEFMobile.entraString(sBuffer, 1, "", iTamMin, iTamMax, 0);
						break;
				}

				// Shared result step for CMD_OBTEM_CAMPO: result 0 sends the typed text, -1 marks
				// cancel and -2 marks back. Any other result sends nothing and continues.
				if (retorno != null) {
					if (retorno.getResultado() == 0) {
						cliSitef.setBuffer(retorno.getStringRetorno());
					} else
						if (retorno.getResultado() == -1) { // cancelou
							bCancela = true;
						} else
							if (retorno.getResultado() == -2) { // volta
								bVolta = true;
							}
				}
				break;
			case CMD_CONFIRMA_CANCELA:
				int iConfirma = objDTEFMobile.solicitaConfirmacao(sBuffer);
				// The host's answer is sent as decimal text; for example, 0 becomes "0".
				cliSitef.setBuffer(Integer.toString(iConfirma));
				break;
			case CMD_OBTEM_CAMPO_SEM_COLETA:
				obtemCampoSemColeta(iCampo);
				break;
			case CMD_OBTEM_VALOR:
				int iValorTransacao;
				iValorTransacao = 0;

				// For field 601, the automation's value is offered first: "1500" parses to 1500,
				// which is not 0, so no prompt is shown. A value that is "0" or does not parse
				// still goes into the buffer, but the prompt below replaces it, and any other
				// field always prompts.
				if (iCampo == CAMPO_VALOR_PAGO) {
					try {
						iValorTransacao = Integer.parseInt(sValorTransacao);
					} catch (Exception e) {
						System.out.println("[CMD_OBTEM_VALOR] valor invalido: " + e.getMessage());
					}

					cliSitef.setBuffer(sValorTransacao);
				}

				// valor ja informado pela automacao
				if (iValorTransacao != 0) {
					break;
				}

				retorno = objDTEFMobile.entraValor(sBuffer, "", Integer.toString(iTamMin), Integer.toString(iTamMax));
				if (retorno.getResultado() == 0) {
					cliSitef.setBuffer(retorno.getStringRetorno());
					break;
				} else
					if (retorno.getResultado() == -1) { // cancelou
						bCancela = true;
						break;
					} else
						if (retorno.getResultado() == -2) { // volta
							bVolta = true;
							break;
						}

				break;
			case CMD_PERGUNTA_SE_INTERROMPE:
				int iOperacaoCancelada;

				iOperacaoCancelada = objDTEFMobile.operacaoCancelada();
				System.out.println("[CMD_PERGUNTA_SE_INTERROMPE] iOperacaoCancelada=" + iOperacaoCancelada);
				// 1; operacao cancelada pelo operador
				if (iOperacaoCancelada == 1) {
					// A cancel is taken once: the flag is cleared after -1 is sent. Any other
					// value sends 0 to keep going.
					cliSitef.setContinuaNavegacao(-1);
					objDTEFMobile.setaOperacaoCancelada(false);
				} else {
					cliSitef.setContinuaNavegacao(0);
				}
				cliSitef.setBuffer("");
				break;
			case CMD_OBTEM_CHEQUE:
				break;
			case CMD_OBTEM_QUALQUER_TECLA:
				// The alert text is also stored as MensagemErro, so the host reads the last such
				// message after the transaction.
				objDTEFMobile.mensagemAlerta(sBuffer);
				objDTEFMobile.setParameter("MensagemErro", sBuffer);
				break;
			case CMD_SELECIONA_MENU:
				sOpcoesMenu = "";
				// Menu text is code:label pairs separated by ";". "1:A;2:B;" becomes
				// (1,"A")#(2,"B"), because split drops the empty piece after the last ";". A
				// single "1:A" without ";" becomes (1,"A"). A piece whose ":" is missing or comes
				// first is skipped.
				if (!sBuffer.contains(";")) {
					if (sBuffer.indexOf(":") > 0) {
						String[] sOpcoes = sBuffer.split(":");
						sOpcoesMenu = "(" + sOpcoes[0] + "," + "\"" + sOpcoes[1] + "\")";
					}
				} else {
					String[] sOpcoes = sBuffer.split(";");
					for (int j = 0; j < sOpcoes.length; j++) {
						if (sOpcoes[j].indexOf(":") > 0) {
							String[] sTransacao = sOpcoes[j].split(":");

							if (sOpcoesMenu.length() == 0) {
								sOpcoesMenu = "(" + sTransacao[0] + "," + "\"" + sTransacao[1] + "\")";
							} else {
								sOpcoesMenu += "#" + "(" + sTransacao[0] + "," + "\"" + sTransacao[1] + "\")";
							}
						}
					}
				}

				// sTituloMenu comes from the last CMD_TITULO_MENU and is "" after
				// CMD_REMOVE_TITULO_MENU; the chosen option's integer goes back to the library as
				// decimal text.
				retorno = objDTEFMobile.selecionaOpcao(sTituloMenu, sOpcoesMenu, 0);
				if (retorno.getResultado() == 0) {
					cliSitef.setBuffer(Integer.toString(retorno.getIntRetorno()));
					break;
				} else
					if (retorno.getResultado() == -1) {
						// Cancelou
						bCancela = true;
						break;
					} else
						if (retorno.getResultado() == -2) {
							// Voltou
							bVolta = true;
							break;
						}

				break;
			case CMD_EXIBE_QRCODE:
				if (iCampo == CAMPO_QRCODE) {
					// Only field 584 is shown; getBytes uses the platform default charset, and the
					// sConf passed here is empty.
					byte[] byteText = sBuffer.getBytes();
					String sConf = "";
					objDTEFMobile.displayQRCode("Realize a leitura do QRCODE e aguarde", byteText, byteText.length, sConf);
				}
				break;
			case CMD_REMOVE_QRCODE:
				objDTEFMobile.mensagem("");
				objDTEFMobile.limpaDisplayTerminal();
				break;
			case CMD_RODAPE_QRCODE:
				// While the code is displayed, a pending operator cancel (value 1) is taken here;
				// the flag is cleared so the cancel is not taken twice.
				if (objDTEFMobile.operacaoCancelada() == 1) {
					objDTEFMobile.setaOperacaoCancelada(false);
					bCancela = true;
				}
				break;
		}

		// Cancel is checked before back; 10000 tells ExecutaProcessoIterativo to continue without
		// sending a navigation override.
		if (bCancela == true) {
			return -1; // Cancelado
		}

		if (bVolta == true) {
			return -2; // Voltar
		}

		return 10000; // renavega da onde parou
	}

	/**
	 * Obtem uma das vias do comprovante
	 * <p>
	 * via
	 * Via desejada
	 * - 0 Via Cliente
	 * - 1 Via Estabelecimento
	 * - 2 Via Cliente e Via Estabelecimento
	 * <p>
	 * returns a via do comprovante requerida
	 */
	public String getComprovante(int via) {
		String sRetorno = "";

		// Vias 0 and 1 return that via, or "" when it never arrived. Any other value joins the
		// client and merchant vias with no separator: if only a merchant via "M" arrived the
		// result is "M", and with both it is the client text followed by "M". The result is never
		// null.
		switch (via) {
			case 0:
				if (sViaCliente != null) {
					sRetorno = sViaCliente;
				}
				break;
			case 1:
				if (sViaEstabelecimento != null) {
					sRetorno = sViaEstabelecimento;
				}
				break;
			default:
				if (sViaCliente != null) {
					sRetorno = sViaCliente;
				}
				if (sViaEstabelecimento != null) {
					sRetorno += sViaEstabelecimento;
				}
				break;
		}

		return sRetorno;
	}

	/**
	 * Obtem o NSU associado a transacao (numero de controle, campo 133).
	 * <p>
	 * return NSU da transacao ou "000000" quando nao informado
	 */
	public String getNSU() {
		// As a side effect, an empty or missing control number is stored as "000000", so
		// getCampo(133) and the NSU host parameter then also give "000000".
		if ((sNumeroControle == null) || (sNumeroControle.equals(""))) {
			sNumeroControle = "000000";
		}

		return sNumeroControle;
	}

	/**
	 * Dado um codigo de campo, obtem a informacao respectiva recebida da TEF.
	 * <p>
	 * codigoCampo - Codigo do campo desejado
	 * <p>
	 * return  Informacao associada ao campo
	 */
	public String getCampo(int codigoCampo) {
		// Known codes return the stored field, which is null when never received; an unknown code
		// returns "". GravaCampoRetorno depends on this: null writes nothing, while "" is written
		// for required fields.
		switch (codigoCampo) {
			case CAMPO_TIPO_FINANCIAMENTO:
				return sTipoFinanciamento;
			case CAMPO_CODIGO_REDE_AUTORIZADORA:
				return sCampoCodigoRedeAutorizadora;
			case CAMPO_NUMERO_PARCELAS:
				return sNumeroParcelas;
			case CAMPO_DATA_VENCIMENTO:
				return sDataValidade;
			case CAMPO_VALOR_PAGO:
				return sCampoValorPago;
			case CAMPO_ULTIMOS_4_DIGITOS:
				return sUltimos4DigitosCartao;
			case CAMPO_CODIGO_RESPOSTA:
				return sCodigoResposta;
			case CAMPO_DADOS_PINPAD:
				return sCampoColetaPinpad;
			case CAMPO_CARTEIRA_DIGITAL_END_TO_END_ID:
				return sCampoIdentificadorEndToEnd;
			case CAMPO_COMPROVANTE_CLIENTE:
				return sViaCliente;
			case CAMPO_COMPROVANTE_ESTAB:
				return sViaEstabelecimento;
			case CAMPO_DATA_VALIDADE_CARTAO:
				return sCampoDataValidadeCartao;
			case CAMPO_NOME_PORTADOR_CARTAO:
				return sCampoNomePortadorCartao;
			case CAMPO_DATA_HORA_FISCAL:
				return sDataHoraFiscal;
			case CAMPO_CODIGO_BANDEIRA:
				return sCampoCodigoBandeira;
			case CAMPO_NOME_BANDEIRA:
				return sCampoNomeBandeira;
			case CAMPO_INDICE_CODIGO_REDE: {
				String sIndice;

				// Indexes are padded to five digits; for example, 7 becomes "00007". They start at
				// 0, so "00000" is returned before field 131 or 132 arrives.
				sIndice = String.format("%05d", iIndiceCodigoRede);
				return sIndice;
			}
			case CAMPO_INDICE_TIPO_CARTAO: {
				String sIndice;

				sIndice = String.format("%05d", iIndiceTipoCartao);
				return sIndice;
			}
			case CAMPO_NUMERO_CONTROLE:
				// Same "000000" substitution as getNSU, which is also stored back into the field.
				if ((sNumeroControle == null) || (sNumeroControle.equals(""))) {
					sNumeroControle = "000000";
				}
				return sNumeroControle;
			case CAMPO_NSU_REDE:
				return sNSURede;
			case CAMPO_CODIGO_AUTORIZACAO:
				return sCodigoAutorizacao;
			case CAMPO_NUMERO_CARTAO:
				return sNumeroCartao;
			case CAMPO_CNPJ_CREDENCIADORA_NFCe:
				return sCampoCNPJCredenciadora;
			case CAMPO_BANDEIRA_CARTAO_NFCe:
				return sCampoBandeiraCartao;
			case CAMPO_NUMERO_AUTORIZACAO_NFCe:
				return sCampoNumeroAutorizacao;
			case CAMPO_CODIGO_CREDENCIADORA_NFCe:
				return sCampoCodigoCredenciadora;
		}
		return "";
	}

	/**
	 * returns  Codigo de resposta recebido no campo 2010
	 */
	public String getCodigoResposta() {
		return sCodigoResposta;
	}

	/**
	 * Writes the field into the named host parameter and returns it. A null field writes nothing,
	 * and an empty one is written only when bObrigatorio is true. Every call in setCamposRetorno
	 * ignores the return value.
	 */
	private String GravaCampoRetorno(int codigoCampo, String sNomeCampo, boolean bObrigatorio)
	{
		String sValor;
		String sRetorno;

		sRetorno = "";
		sValor = getCampo(codigoCampo);
		if (sValor == null)
		{
			return "";
		}

		if ((sValor.equals("")) && (bObrigatorio == false))
		{
			return "";
		}

		objDTEFMobile.setParameter(sNomeCampo, sValor);
		sRetorno = sValor;
		return sRetorno;
	}

	private void setCamposRetorno() {
		String sValor;

		// The order matters, because several parameters are written more than once and the last
		// write wins: CodigoAutorizacao comes from field 135, then from 952 if non-empty, then
		// from 135 again if non-empty. CodigoBandeira comes from 951, then from 106. CodigoRede
		// comes from 953, then from 158. NumeroCartao comes from 136, then from the masked form
		// below.
		GravaCampoRetorno(CAMPO_CODIGO_RESPOSTA, "CodigoResposta", true);
		GravaCampoRetorno(CAMPO_CODIGO_AUTORIZACAO, "CodigoAutorizacao", true);
		GravaCampoRetorno(CAMPO_NUMERO_CONTROLE, "NSU", true);
		GravaCampoRetorno(CAMPO_NSU_REDE, "NSURede", true);

		//Numero de parcelas
		GravaCampoRetorno(CAMPO_NUMERO_PARCELAS, "NumeroParcelas", true);
		GravaCampoRetorno(CAMPO_NUMERO_CARTAO, "NumeroCartao", true);
		// Indice da rede selecionada pelo usuario
		GravaCampoRetorno(CAMPO_INDICE_CODIGO_REDE, "IndiceCodigoRede", true);
		// Indice do tipo de cartao selecionado pelo usuario
		GravaCampoRetorno(CAMPO_INDICE_TIPO_CARTAO, "IndiceCodigoBandeira", true);
		// campos do NFCe
		GravaCampoRetorno(CAMPO_CNPJ_CREDENCIADORA_NFCe, "CNPJRede", true);
		GravaCampoRetorno(CAMPO_CNPJ_CREDENCIADORA_NFCe, "CNPJRedeSefaz", true);
		// Codigo da Bandeira
		GravaCampoRetorno(CAMPO_BANDEIRA_CARTAO_NFCe, "CodigoBandeira", true);
		GravaCampoRetorno(CAMPO_BANDEIRA_CARTAO_NFCe, "CodigoBandeiraSefaz", true);
		// Codigo da Rede
		GravaCampoRetorno(CAMPO_CODIGO_CREDENCIADORA_NFCe, "CodigoRede", true);
		GravaCampoRetorno(CAMPO_CODIGO_CREDENCIADORA_NFCe, "CodigoRedeSefaz", true);
		// Codigo autorizacao da transação
		GravaCampoRetorno(CAMPO_NUMERO_AUTORIZACAO_NFCe, "CodigoAutorizacao", false);
		GravaCampoRetorno(CAMPO_NUMERO_AUTORIZACAO_NFCe, "CodigoAutorizacaoSefaz", false);

		GravaCampoRetorno(CAMPO_VALOR_PAGO, "ValorPago", true);

		// Nome do Portador
		GravaCampoRetorno(CAMPO_NOME_PORTADOR_CARTAO, "NomePortadorCartao", true);
		// Nome da bandeira
		GravaCampoRetorno(CAMPO_NOME_BANDEIRA, "NomeBandeira", true);

		GravaCampoRetorno(CAMPO_DADOS_PINPAD, "TransacaoEspecialDadosSaida", true);

		GravaCampoRetorno(CAMPO_CARTEIRA_DIGITAL_END_TO_END_ID, "CodigoEndToEnd", true);

		// Numero do cartao
		sValor = getCampo(CAMPO_NUMERO_CARTAO);
		// When the last four digits arrived, NumeroCartao becomes field 136 followed by six
		// asterisks and those digits; for example, "123456" and "9999" give "123456******9999".
		if ((sUltimos4DigitosCartao != null) && (sUltimos4DigitosCartao.length() > 0)) {
			sValor = sValor + "******" + sUltimos4DigitosCartao;
			objDTEFMobile.setParameter("NumeroCartao", sValor);
		}


		// Validade do cartao
		String sValidadeCartao = getCampo(CAMPO_DATA_VALIDADE_CARTAO);
		// The first two characters and the next two are swapped, so "ABCD" becomes "CDAB"; text
		// shorter than 4 characters writes nothing.
		if ((sValidadeCartao != null) && (sValidadeCartao.length() >= 4)){
			sValidadeCartao = sValidadeCartao.substring(2,4) + sValidadeCartao.substring(0,2);
			objDTEFMobile.setParameter("ValidadeCartao", sValidadeCartao);
		}


		//Campos que retornam comprovantes
		String sComprovante = getComprovante(COMPROVANTE_VIA_TODOS);
		objDTEFMobile.setParameter("Comprovante", sComprovante);

		String sComprovanteEstab = getComprovante(COMPROVANTE_VIA_ESTABELECIMENTO);
		objDTEFMobile.setParameter("ComprovanteEstabelecimento", sComprovanteEstab);

		String sComprovanteCliente = getComprovante(COMPROVANTE_VIA_CLIENTE);
		objDTEFMobile.setParameter("ComprovanteCliente", sComprovanteCliente);

		// comprovante com menos de 8 linhas e tambem o reduzido
		if ((sComprovanteCliente != null) && (sComprovanteCliente.length() > 0)) {
			// Counts line breaks as the length lost by removing "\n". A client via with 5 line
			// breaks is also stored as ComprovanteReduzido; one with 8 or more is not, and the
			// parameter then keeps whatever it held before.
			int iTamCBCBruto = sComprovanteCliente.length();
			int iTamCBCLimpo = sComprovanteCliente.replace("\n","").length();
			if (iTamCBCBruto - iTamCBCLimpo < 8) {
				objDTEFMobile.setParameter("ComprovanteReduzido", sComprovanteCliente);
			}
		}

		String sTipoFinanciamento = getCampo(CAMPO_TIPO_FINANCIAMENTO);
		if (sTipoFinanciamento != null) {

			// dois primeiros caracteres: tipo de operacao; dois seguintes: tipo de financiamento
			String sOperationType = sTipoFinanciamento.substring(0, 2);
			objDTEFMobile.setParameter("OperationType", sOperationType);

			String sTipoF = sTipoFinanciamento.substring(2, 4);
			if (sTipoF != null) {
				if (sTipoF.contains("00")) {
					objDTEFMobile.setParameter("TipoFinanciamento", "0");
				} else
				if (sTipoF.contains("01")) {
					objDTEFMobile.setParameter("TipoFinanciamento", "3");
				} else
				if (sTipoF.contains("02")) {
					objDTEFMobile.setParameter("TipoFinanciamento", "2");
				} else
				if (sTipoF.contains("03")) {
					objDTEFMobile.setParameter("TipoFinanciamento", "1");
				}
			}
		}

		//Data Fiscal
		String sDataFiscal = getCampo(CAMPO_DATA_HORA_FISCAL);
		// Field 105 must hold at least 14 characters: the first 8 become DataFiscal and the next 6
		// become HoraFiscal. Every later call to SetaDataFiscal and SetaHoraFiscal reads them
		// back, including the one at the start of the next transaction.
		if (sDataFiscal != null) {
			objDTEFMobile.setParameter("DataFiscal", sDataFiscal.substring(0, 8));
			objDTEFMobile.setParameter("HoraFiscal", sDataFiscal.substring(8, 14));
		}

		// Codigo Rede ------------------------------------------------------------------------
		String codigoRede = getCampo(CAMPO_CODIGO_REDE_AUTORIZADORA);
		Log.d("SITEF", "codigoRede=" + codigoRede);
		// Unlike the GravaCampoRetorno calls above, these three overwrite only when non-empty, so
		// the value written earlier from the NFCe or code fields survives when they are missing.
		if (!(codigoRede == null || codigoRede.length() == 0 )) { //Escreve apenas se codigo da rede não estiver vazio
			objDTEFMobile.setParameter("CodigoRede", codigoRede);
		}

		// Codigo de Autorizacao
		String codigoAutorizacao = getCampo(CAMPO_CODIGO_AUTORIZACAO);
		Log.d("SITEF", "codigoAutorizacao=" + codigoAutorizacao);
		if (!(codigoAutorizacao == null || codigoAutorizacao.length() == 0 )) {
			objDTEFMobile.setParameter("CodigoAutorizacao", codigoAutorizacao);
		}

		// Codigo Bandeira ---------------------------------------------------------------------
		String codigoBandeira = getCampo(CAMPO_CODIGO_BANDEIRA);
		Log.d("SITEF", "codigoBandeira=" + codigoBandeira);
		if (!(codigoBandeira == null || codigoBandeira.length() == 0 )) {
			objDTEFMobile.setParameter("CodigoBandeira", codigoBandeira);
		}

	}

	/**
	 * Inicia e executa uma transacao completa e grava os campos de retorno.
	 * <p>
	 * transaction
	 * Tipo de transacao a ser rodado (credito,debito,etc....)
	 * - 0 Transacao Generica
	 * - 1 Cheque
	 * - 2 Debito
	 * - 3 Credito
	 * - 5 Voucher
	 * - 7 Frota
	 * - 110 Menu Gerencial
	 * - 112 Reimpressao
	 * - 200 Cancelamento
	 * - 300 Recarga de celular
	 * - 310 Pagamento de Contas
	 * - 999 Fechamento
	 * <p>
	 * DADOS
	 * Valor da transacao a ser passada para a TEF
	 * <p>
	 * cupomFiscal
	 * Numero do Cupom preenchido pela PDV
	 * <p>
	 * return
	 * Codigo retornado pela CliSiTef; 11 quando o tipo de financiamento
	 * nao foi informado junto com o numero de parcelas.
	 */
	public int ExecutaTransacao(int transaction, String DADOS, String cupomFiscal) {
		String sNParcelas;
		FinancialType sTipoFin;

		// The instalment count is copied into sNumeroParcelas before the sale starts. A non-empty
		// count without a TIPO_FINANCIAMENTO parameter stops here with 11 and MensagemErro, before
		// the library is called and before setCamposRetorno.
		sNParcelas = objDTEFMobile.getParameter("NumeroParcelas");
		sNumeroParcelas = sNParcelas;
		if ((sNParcelas != null) && (sNParcelas.length() > 0)) {
			sTipoFin = ObtemTipoFinanciamento();
			if (sTipoFin == null) {
				objDTEFMobile.setParameter("MensagemErro", "Tipo de financiamento deve ser informado");
				return 11;
			}
		}

		int iRes = IniciaProcessoIterativo(transaction, DADOS, cupomFiscal);
		// Only a start result of 10000 enters the loop; any other code is returned as the result.
		if (iRes == 10000) {
			iRes = ExecutaProcessoIterativo();
		}

		// Runs whatever the result, so host parameters are written for failed and cancelled sales
		// as well, using fields left from earlier sales wherever this one did not return them.
		setCamposRetorno();

		return iRes;
	}

	/**
	 * Rotina responsavel por realizar a confirmacao da transacao.
	 * <p>
	 * return codigo retornado pela CliSiTef; 11 quando os dados
	 * da venda nao estao disponiveis.
	 */
	public int ConfirmaTransacao(String nsu) {

		int iRes = 11;

		System.out.println("CSitefMobile [ConfirmaTransacao] NSU = " + nsu);
		String sDadosVenda;
		String NomeArquivo;
		// nsu must parse as an int; it is padded to six digits to find the file that
		// ExecutaProcessoIterativo saved, so "123" gives dadosVendaSitef_000123.txt.
		NomeArquivo = String.format("dadosVendaSitef_%06d.txt", Integer.parseInt(nsu));

		SetaDataFiscal();
		SetaHoraFiscal();
		SetaCupomFiscal();

		// The saved file is read only when the host did not supply all three of DataFiscal,
		// HoraFiscal and CupomFiscal. When it is read, its values replace all three, even those
		// the host did give. A missing or empty file returns 11 without calling the library.
		if (!((bDataFiscalPDV) && (bHoraFiscalPDV) && (bCupomFiscalPDV))) {
			// le dados da venda
			sDadosVenda = FileUtils.read(objDTEFMobile.getContext(), NomeArquivo);
			if ((sDadosVenda == null) || (sDadosVenda.length() == 0)) {
				System.out.println("[ConfirmaTransacao] NSU invalido ou dados da venda nao disponivel!");
				return iRes;
			}
			System.out.println("CSitefMobile [ConfirmaTransacao] sDadosVenda=[" + sDadosVenda + "]");

			sDataTransacao = jsonObtemParametro(sDadosVenda, "data");
			sHoraTransacao = jsonObtemParametro(sDadosVenda, "hora");
			sNumeroCupom   = jsonObtemParametro(sDadosVenda, "cupom");
		}

		// All three values must be non-empty; otherwise the library is not called and 11 is
		// returned, but the file is still deleted below.
		if (sDataTransacao.length() > 0 &&
			sHoraTransacao.length() > 0 &&
			sNumeroCupom.length() > 0) {

			System.out.println("CSitefMobile [ConfirmaTransacao] sDataTransacao=[" + sDataTransacao + "]");
			System.out.println("CSitefMobile [ConfirmaTransacao] sHoraTransacao=[" + sHoraTransacao + "]");
			System.out.println("CSitefMobile [ConfirmaTransacao] sNumeroCupom=[" + sNumeroCupom + "]");

			iRes = cliSitef.finalizaTransacaoSiTefInterativoEx(1, sNumeroCupom, sDataTransacao, sHoraTransacao, "");
		}

		// The saved file is deleted after any attempt, whatever the library returned, so a second
		// confirm or undo for the same NSU finds no file unless the host supplies the fiscal
		// values.
		FileUtils.delete(objDTEFMobile.getContext(), NomeArquivo);

		System.out.println("CSitefMobile [ConfirmaTransacao] res = " + iRes);
		return iRes;
	}

	/**
	 * Rotina responsavel por desfazer a transacao efetuada pelo SITEF
	 * <p>
	 * return codigo retornado pela CliSiTef; 11 quando os dados
	 * da venda nao estao disponiveis.
	 */
	public int DesfazTransacao(String nsu) {

		int iRes = 11;

		System.out.println("CSitefMobile [DesfazTransacao] NSU = " + nsu);
		String sDadosVenda;
		String NomeArquivo;
		// Same steps as ConfirmaTransacao on the same file, but passing 0 instead of 1 to
		// finalizaTransacaoSiTefInterativoEx; whichever of the two runs first deletes the file.
		NomeArquivo = String.format("dadosVendaSitef_%06d.txt", Integer.parseInt(nsu));

		SetaDataFiscal();
		SetaHoraFiscal();
		SetaCupomFiscal();

		if (!((bDataFiscalPDV) && (bHoraFiscalPDV) && (bCupomFiscalPDV))) {
			// le dados da venda
			sDadosVenda = FileUtils.read(objDTEFMobile.getContext(), NomeArquivo);
			if ((sDadosVenda == null) || (sDadosVenda.length() == 0)) {
				System.out.println("[DesfazTransacao] NSU invalido ou dados da venda nao disponivel!");
				return iRes;
			}
			System.out.println("CSitefMobile [DesfazTransacao] sDadosVenda=[" + sDadosVenda + "]");

			sDataTransacao = jsonObtemParametro(sDadosVenda, "data");
			sHoraTransacao = jsonObtemParametro(sDadosVenda, "hora");
			sNumeroCupom   = jsonObtemParametro(sDadosVenda, "cupom");
		}

		if (sDataTransacao.length() > 0 &&
				sHoraTransacao.length() > 0 &&
				sNumeroCupom.length() > 0) {

			System.out.println("CSitefMobile [DesfazTransacao] sDataTransacao=[" + sDataTransacao + "]");
			System.out.println("CSitefMobile [DesfazTransacao] sHoraTransacao=[" + sHoraTransacao + "]");
			System.out.println("CSitefMobile [DesfazTransacao] sNumeroCupom=[" + sNumeroCupom + "]");

			iRes = cliSitef.finalizaTransacaoSiTefInterativoEx(0, sNumeroCupom, sDataTransacao, sHoraTransacao, "");
		}

		FileUtils.delete(objDTEFMobile.getContext(), NomeArquivo);

		System.out.println("CSitefMobile [DesfazTransacao] res = " + iRes);
		return iRes;
	}

	public int FinalizaTransacao() {
		int iRes;
		String sQuedaEnergia;

		iRes = 0;
		System.out.println("CSitefMobile [FinalizaTransacao]");
		// The pending sale is finished only when TratarQuedaEnergia is "001"; "000" is passed as
		// the fallback.
		sQuedaEnergia = objDTEFMobile.getParameter("TratarQuedaEnergia", "000");
		SetaDataFiscal();
		SetaHoraFiscal();
		SetaCupomFiscal();

		if (sQuedaEnergia.equals("001")) {
			// The coupon must differ from the "000000" fallback, and the date from "00000000". A
			// clock date never equals that, so only a DataFiscal host value can block the call.
			// The time is passed empty, and 0 is the same code DesfazTransacao passes.
			if ((!sNumeroCupom.equals("000000")) && (!sDataTransacao.equals("00000000"))) {
				iRes = cliSitef.finalizaTransacaoSiTefInterativoEx(0, sNumeroCupom, sDataTransacao, "", "");
				System.out.println("CSitefMobile [FinalizaTransacao] iRes = " + iRes);
			}
		}

		// iRes is 0 when no finalize call was made, so the pinpad message is written then as well;
		// only a result of 10000 skips it.
		if (iRes != 10000) {
			cliSitef.escreveMensagemPermanentePinPad("*** EXEMPLO ***");
		}

		return iRes;
	}

	private void obtemCampoSemColeta(int codigoCampo){
		String sCodigoTransacao = objDTEFMobile.getParameter(ParameterType.CODIGO_TRANSACAO);
		String sColetaPinpad = String.valueOf(TransactionType.ESPECIAL_COLETA_INFORMACAO_PINPAD.getValue());

		// These four fields are answered from DADOS_ENTRADA without asking only for the special
		// pinpad-collection transaction. CODIGO_TRANSACAO must be set, because equals is called on
		// it.
		if (sCodigoTransacao.equals(sColetaPinpad)){
			String dadosEntrada = objDTEFMobile.getParameter(ParameterType.DADOS_ENTRADA);
			if(codigoCampo == CAMPO_TIPO_COLETA_PINPAD){
				// DADOS_ENTRADA is read by position: characters 0-1 are the minimum, 2-3 the
				// maximum and 4-5 the type. "041203" answers 2968 with "04", 2969 with "12" and
				// 2967 with "F". A type other than 01, 02 or 03, or text too short for the field
				// asked, falls through to entraDados.
				if(dadosEntrada.length() >= 6) {
					switch (dadosEntrada.substring(4, 6)) {
						case "01":
							cliSitef.setBuffer("7");
							return;
						case "02":
							cliSitef.setBuffer("5");
							return;
						case "03":
							cliSitef.setBuffer("F");
							return;
						default:
							break;
					}
				}
			} else if(codigoCampo == CAMPO_VALOR_MINIMO_COLETA_PINPAD){
				if(dadosEntrada.length() >= 2) {
					cliSitef.setBuffer(dadosEntrada.substring(0,2));
					return;
				}
			} else if(codigoCampo == CAMPO_VALOR_MAXIMO_COLETA_PINPAD) {
				if(dadosEntrada.length() >= 4) {
					cliSitef.setBuffer(dadosEntrada.substring(2,4));
					return;
				}
			} else if(codigoCampo == CAMPO_TEMPO_ESPERA_COLETA_PINPAD){
				// The waiting time for the special collection is always answered with "0".
				cliSitef.setBuffer("0");
				return;
			}
		}

		// Fallback: the host's answer is sent only when it is non-null and non-empty; otherwise
		// the buffer is left as it was.
		String dado = objDTEFMobile.entraDados(codigoCampo);
		if ((dado != null) && (!"".equalsIgnoreCase(dado))) {
			cliSitef.setBuffer(dado);
		}
	}

	private String jsonObtemParametro(String sJson, String sChave) {
		String sJsonAux[];
		String sValor = "";
		int x;

		// Splits on ",", then splits each piece on ":", and takes the first piece whose key part
		// contains sChave. For the piece "hora":"083015", the value part loses its first quote and
		// is cut at the next one, giving 083015. Values must contain no comma, colon or quote. A
		// key contained in an earlier key would match that earlier one, and an absent key gives
		// "".
		sJsonAux = sJson.split(",");
		for (x = 0; x < sJsonAux.length; x++) {
			String sAux[] = sJsonAux[x].split(":");
			if (sAux[0].contains(sChave)) {
				sValor = sAux[1].substring(1);
				sValor = sValor.substring(0, sValor.indexOf("\""));
				break;
			}
		}

		return sValor;
	}


	private void GravaParametroIni(String sSecao, String sLabel, String sConteudo, Boolean bGravarSecao, Boolean bAnexar) {
		String sParametrosIni;
		String sNomeIniCompleto;

		sParametrosIni = new String("");
		Log.d("[GravaParametroIni]", "bGravarSecao: [" + bGravarSecao + "]");
		// Builds "[SiTef]\nPortaSiTef=4097\n" when bGravarSecao is true, or only the key line
		// otherwise, and saves it under the fixed name CLSIT with bAnexar passed through.
		if (bGravarSecao == true) {
			sParametrosIni = sParametrosIni + String.format("[%s]\n", sSecao);
		}

		sParametrosIni = sParametrosIni + String.format("%s=%s\n", sLabel, sConteudo);

		sNomeIniCompleto = new String("CLSIT");
		FileUtils.save(objDTEFMobile.getContext(), sNomeIniCompleto, sParametrosIni, bAnexar);
	}


	private void CopiaCLSIT() {

		try
		{
			// Reads the CLSIT asset with one read() call into a 1200-byte buffer, decodes the
			// whole buffer as UTF-8 and saves it as CLSIT; any exception is only logged.
			byte bBuffer[] = new byte[1200];
			String sParametrosIni;

			InputStream sAssetStream = objDTEFMobile.getContext().getAssets().open("CLSIT");
			sAssetStream.read(bBuffer);

			sParametrosIni = new String(bBuffer, "UTF-8");
			FileUtils.save(objDTEFMobile.getContext(), "CLSIT", sParametrosIni, true);
		} catch (Exception e) {
			Log.e("CopiaCLSIT", "falha: " + e.getMessage());
		}
	}

	private void GravaCliSitefIni(int eTipo) {
		String sTipoPinPad;

		sTipoPinPad = Integer.toString(eTipo);
		Boolean bGravar = true;

		// grava os parametros padrao no arquivo CLSIT
		GravaParametroIni("SiTef", "PortaSiTef", "4097", bGravar, false);
		GravaParametroIni("PinPad", "MensagemPadrao", "EXEMPLO 001", bGravar, bGravar);
	}

	private void LeCliSitefIni() {
		String sParametrosIni;

		// Only reads CLSIT and logs its content or its absence; the constructor calls it, but the
		// content is not passed to the library.
		sParametrosIni = FileUtils.read(objDTEFMobile.getContext(), "CLSIT");
		if ((sParametrosIni == null) || (sParametrosIni.length() == 0)) {
			Log.e("[LeCliSitefIni]", "Dados não encontrados");
			return;
		}
		Log.d("[LeCliSitefIni]", "Dados: [" + sParametrosIni + "]");
	}
}
