package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Tag que fornece as configurações
 * 
 */
public class ConfiguracaoAuxiliar extends Tags {

    /**
     * Tag que descreve a série de contingência
     */
    String strSerieContingencia = "";

    /**
     * Tag que fornece a validade do serviço
     */
    private String ValidadeServ = "";

    /**
     * Tag que fornece EmpPK
     */
    private String EmpPK = "";

    /**
     * Tag que fornece EmpCK
     */
    private String EmpCK = "";

    /**
     * Tag que fornece EmpCO
     */
    private String EmpCO = "";

    /**
     * Tag que fornece Emissor
     */
    private String Emissor = "";

    /**
     * Tag que fornece Modelo
     */
    private String Modelo = "";

    /**
     * Tag que fornece TipoNF
     */
    private String TipoNF = "";

    /**
     * Tag que fornece TipoAmbiente
     */
    private String TipoAmbiente = "";

    /**
     * Tag que fornece EstadoCFe
     */
    private String EstadoCFe = "";

    /**
     * Tag que fornece Impressora
     */
    private String Impressora = "";

    /**
     * Tag que fornece IdToken
     */
    private String idToken = "";

    /**
     * Tag que fornece Token
     */
    private String token = "";

    /**
     * Tag que fornece CancInutilizaAutomatico
     */
    private String cancInutiliza = "";

    /**
     * Tag que fornece SalvarDanfePDF
     */
    private String salvarPDF = "";

    /**
     * Tag que fornece SalvarXMLPDF
     */
    private String salvarXML = "";

    /**
     * Tag que fornece historicoXML
     */
    private String historicoXML = "";

    /**
     * Tag que fornece impCompleta
     */
    private String impCompleta = "";

    /**
     * Tag que fornece ajustarValorFPgto
     */
    private String ajustarValor = "";

    /**
     * Tag que fornece AvisoCont
     */
    private String avisoCont = "";

    /**
     * Tag que fornece NumeracaoAutomatica
     */
    private String numAuto = "";

    /**
     * Tag que fornece HabilitarSAT
     */
    private String habSat = "";

    /**
     * Tag que fornece EnderecoServidor
     */
    private String endServ = "";

    /**
     * Tag que fornece ArredondarTruncar
     */
    private String ArredondarTruncar = "";

    /**
     * Tag que fornece LocalArquivos
     */
    private String LocalArquivos = "";

    /**
     * Tag que fornece troco
     */
    private String troco = "";

    /**
     * Tag que fornece qrcodeBMP
     */
    private String QrcodeBMP = "";

    /**
     * Tag que fornece LayoutImpressao
     */
    private String LayoutImpressao = "";

    /**
     * Tag que fornece LocalLogo
     */
    private String LocalLogo = "";

    /**
     * Tag que fornece VersaoQRCode
     */
    private String VersaoQRCode = "";

    /**
     * Tag que fornece CodImpressaoSEFAZ
     */
    private String CodImpressaoSEFAZ = "";

    /**
     * @return o ajustarValor
     */
    public String getAjustarValor() {
	return this.ajustarValor;
    }

    /**
     * @return o ArredondarTruncar
     */
    public String getArredondarTruncar() {
	return this.ArredondarTruncar;
    }

    /**
     * @return o avisoCont
     */
    public String getAvisoCont() {
	return this.avisoCont;
    }

    /**
     * @return o cancInutiliza
     */
    public String getCancInutiliza() {
	return this.cancInutiliza;
    }

    /**
     * @return o CodImpressaoSEFAZ
     */
    public String getCodImpressaoSEFAZ() {
	return this.CodImpressaoSEFAZ;
    }

    /**
     * @return o Emissor
     */
    public String getEmissor() {
	return this.Emissor;
    }

    /**
     * @return o EmpCK
     */
    public String getEmpCK() {
	return this.EmpCK;
    }

    /**
     * @return o EmpCO
     */
    public String getEmpCO() {
	return this.EmpCO;
    }

    /**
     * @return o EmpPK
     */
    public String getEmpPK() {
	return this.EmpPK;
    }

    /**
     * @return o endServ
     */
    public String getEndServ() {
	return this.endServ;
    }

    /**
     * @return o EstadoCFe
     */
    public String getEstadoCFe() {
	return this.EstadoCFe;
    }

    /**
     * @return o habSat
     */
    public String getHabSat() {
	return this.habSat;
    }

    /**
     * @return o historicoXML
     */
    public String getHistoricoXML() {
	return this.historicoXML;
    }

    /**
     * @return o idToken
     */
    public String getIdToken() {
	return this.idToken;
    }

    /**
     * @return o impCompleta
     */
    public String getImpCompleta() {
	return this.impCompleta;
    }

    /**
     * @return o Impressora
     */
    public String getImpressora() {
	return this.Impressora;
    }

    /**
     * @return o LayoutImpressao
     */
    public String getLayoutImpressao() {
	return this.LayoutImpressao;
    }

    /**
     * @return o LocalArquivos
     */
    public String getLocalArquivos() {
	return this.LocalArquivos;
    }

    /**
     * @return o LocalLogo
     */
    public String getLocalLogo() {
	return this.LocalLogo;
    }

    /**
     * @return o Modelo
     */
    public String getModelo() {
	return this.Modelo;
    }

    /**
     * @return o numAuto
     */
    public String getNumAuto() {
	return this.numAuto;
    }

    /**
     * @return o qrcodeBMP
     */
    public String getQrcodeBMP() {
	return this.QrcodeBMP;
    }

    /**
     * @return o salvarPDF
     */
    public String getSalvarPDF() {
	return this.salvarPDF;
    }

    /**
     * @return o salvarXML
     */
    public String getSalvarXML() {
	return this.salvarXML;
    }

    /**
     * @return o serieContingencia
     */
    public String getSerieContingencia() {
	// The getter name drops the "str" prefix of its field strSerieContingencia.
	return this.strSerieContingencia;
    }

    /**
     * @return o TipoAmbiente
     */
    public String getTipoAmbiente() {
	return this.TipoAmbiente;
    }

    /**
     * @return o TipoNF
     */
    public String getTipoNF() {
	return this.TipoNF;
    }

    /**
     * @return o token
     */
    public String getToken() {
	return this.token;
    }

    /**
     * @return o troco
     */
    public String getTroco() {
	return this.troco;
    }

    /**
     * @return o ValidadeServ
     */
    public String getValidadeServ() {
	return this.ValidadeServ;
    }

    /**
     * @return o VersaoQRCode
     */
    public String getVersaoQRCode() {
	return this.VersaoQRCode;
    }

    /**
     * @param tag Tag que vai ser inserida o valor
     * @param args Valor que vai ser inserido na tag
     */
    @Override
    public void inserirTag(final String tag, final String args) {

	// Tag names here differ from the field and getter names: for example,
	// "CancInutilizaAutomatico" maps to cancInutiliza. Calling the setters directly skips every
	// check below. A null tag throws NullPointerException.
	if (tag.equals("ValidadeServ")) {
	    this.setValidadeServ(args);
	} else if (tag.equals("EmpPK")) {
	    this.setEmpPK(args);
	} else if (tag.equals("EmpCK")) {
	    this.setEmpCK(args);
	} else if (tag.equals("EmpCO")) {
	    this.setEmpCO(args);
	} else if (tag.equals("Emissor")) {
	    this.setEmissor(args);
	} else if (tag.equals("Modelo")) {
	    this.setModelo(args);
	} else if (tag.equals("TipoNF")) {
	    this.setTipoNF(args);
	} else if (tag.equals("TipoAmbiente")) {
	    this.setTipoAmbiente(args);
	} else if (tag.equals("EstadoCFe")) {
	    this.setEstadoCFe(args);
	} else if (tag.equals("Impressora")) {
	    this.setImpressora(args);
	} else if (tag.equals("IdToken")) {
	    this.setIdToken(args);
	} else if (tag.equals("Token")) {
	    this.setToken(args);
	} else if (tag.equals("CodImpressaoSEFAZ")) {
	    this.setCodImpressaoSEFAZ(args);
	} else if (tag.equals("CancInutilizaAutomatico")) {

	    // The flag tags accept only the exact strings "0" or "1". An empty string, " 1" or "true"
	    // throws and keeps the previous value. A null args throws NullPointerException.
	    if (args.equals("0") || args.equals("1")) {
		this.setCancInutiliza(args);
	    } else {
		throw new TelleviaException("Valor da tag CancInutilizaAutomatico esta invalido");
	    }

	} else if (tag.equals("SalvarDanfePDF")) {

	    if (args.equals("0") || args.equals("1")) {
		this.setSalvarPDF(args);
	    } else {
		throw new TelleviaException("Valor da tag SalvarDanfePDF esta invalido");
	    }

	} else if (tag.equals("SalvarXMLPDF")) {

	    if (args.equals("0") || args.equals("1")) {
		this.setSalvarXML(args);
	    } else {
		throw new TelleviaException("Valor da tag SalvarXMLPDF esta invalido");
	    }

	} else if (tag.equals("HistoricoXML")) {

	    if (args.equals("0") || args.equals("1")) {
		this.setHistoricoXML(args);
	    } else {
		throw new TelleviaException("Valor da tag HistoricoXML esta invalido");
	    }

	} else if (tag.equals("ImpressaoCompleta")) {

	    // This is the only flag that also accepts "2".
	    if (args.equals("0") || args.equals("1") || args.equals("2")) {
		this.setImpCompleta(args);
	    } else {
		throw new TelleviaException("Valor da tag ImpressaoCompleta esta invalido");
	    }

	} else if (tag.equals("AjustarValorFPgto")) {

	    if (args.equals("0") || args.equals("1")) {
		this.setAjustarValor(args);
	    } else {
		throw new TelleviaException("Valor da tag AjustarValorFPgto esta invalido");
	    }

	} else if (tag.equals("AvisoContingencia")) {

	    if (args.equals("0") || args.equals("1")) {
		this.setAvisoCont(args);
	    } else {
		throw new TelleviaException("Valor da tag AvisoContingencia esta invalido");
	    }

	} else if (tag.equals("NumeracaoAutomatica")) {

	    if (args.equals("0") || args.equals("1")) {
		this.setNumAuto(args);
	    } else {
		throw new TelleviaException("Valor da tag NumeracaoAutomatica esta invalido");
	    }

	} else if (tag.equals("QrcodeBMP")) {

	    if (args.equals("0") || args.equals("1")) {
		this.setQrcodeBMP(args);
	    } else {
		throw new TelleviaException("Valor da tag QrcodeBMP esta invalido");
	    }

	} else if (tag.equals("HabilitarSAT")) {

	    if (args.equals("0") || args.equals("1")) {
		this.setHabSat(args);
	    } else {
		throw new TelleviaException("Valor da tag HabilitarSAT esta invalido");
	    }

	} else if (tag.equals("EnderecoServidor")) {

	    // length() counts UTF-16 chars, so up to 500 characters pass. An empty address is
	    // accepted.
	    if (args.length() <= 500) {
		this.setEndServ(args);
	    } else {
		throw new TelleviaException("Tag 'CONFIGURACAO\\EnderecoServidor' deve conter no maximo 500 bytes");
	    }

	} else if (tag.equals("TrocoUltimaNFCe")) {

	    // Only the length is checked, so up to 10 characters of any kind are stored. "12,50"
	    // passes, and so does "abc".
	    if (args.length() <= 10) {
		this.setTroco(args);
	    } else {
		throw new TelleviaException("Valor da TrocoUltimaNFCe esta invalido");
	    }

	} else if (tag.equals("ArredondarTruncar")) {

	    // valor vazio continua aceito
	    if (args.isEmpty() || args.equalsIgnoreCase("A") || args.equalsIgnoreCase("a")
		    || args.equalsIgnoreCase("T") || args.equalsIgnoreCase("t")) {
		// The value keeps the caller's case, so "a" and "A" can both be stored. Readers must
		// compare it ignoring case. An empty value is also kept.
		this.setArredondarTruncar(args);
	    } else {
		throw new TelleviaException(
			"Tag 'CONFIGURACAO\\ArredondarTruncar' deve conter os valores 'A', 'a', 'T' ou 't'");
	    }

	} else if (tag.equals("LocalArquivos")) {
	    // LocalArquivos, LayoutImpressao, LocalLogo, VersaoQRCode and SerieContingencia are stored
	    // without any check.
	    this.setLocalArquivos(args);
	} else if (tag.equals("LayoutImpressao")) {
	    this.setLayoutImpressao(args);
	} else if (tag.equals("LocalLogo")) {
	    this.setLocalLogo(args);
	} else if (tag.equals("VersaoQRCode")) {
	    this.setVersaoQRCode(args);
	} else if (tag.equals("SerieContingencia")) {
	    this.setSerieContingencia(args);
	} else {
	    // This unknown-tag error carries code -99. The one in pesquisarTag is thrown without a
	    // code.
	    throw new TelleviaException(-99, "Tag nao encontrada em <CONFIGURACAO>");
	}
    }

    /**
     * @param tag Tag a ser pesquisada
     */
    @Override
    public char[] pesquisarTag(final String tag) {

	// Every branch below either assigns or throws, so this null never reaches toCharArray.
	String retorno = null;

	// This chain must list the same tag names as inserirTag. A name present in only one of them
	// can be written but not read, or the reverse. The order differs, which is harmless because
	// the names are distinct.
	if (tag.equals("ValidadeServ")) {
	    retorno = this.getValidadeServ();
	} else if (tag.equals("EmpPK")) {
	    retorno = this.getEmpPK();
	} else if (tag.equals("EmpCK")) {
	    retorno = this.getEmpCK();
	} else if (tag.equals("EmpCO")) {
	    retorno = this.getEmpCO();
	} else if (tag.equals("Emissor")) {
	    retorno = this.getEmissor();
	} else if (tag.equals("Modelo")) {
	    retorno = this.getModelo();
	} else if (tag.equals("TipoNF")) {
	    retorno = this.getTipoNF();
	} else if (tag.equals("TipoAmbiente")) {
	    retorno = this.getTipoAmbiente();
	} else if (tag.equals("EstadoCFe")) {
	    retorno = this.getEstadoCFe();
	} else if (tag.equals("Impressora")) {
	    retorno = this.getImpressora();
	} else if (tag.equals("IdToken")) {
	    retorno = this.getIdToken();
	} else if (tag.equals("Token")) {
	    retorno = this.getToken();
	} else if (tag.equals("CancInutilizaAutomatico")) {
	    retorno = this.getCancInutiliza();
	} else if (tag.equals("SalvarDanfePDF")) {
	    retorno = this.getSalvarPDF();
	} else if (tag.equals("SalvarXMLPDF")) {
	    retorno = this.getSalvarXML();
	} else if (tag.equals("HistoricoXML")) {
	    retorno = this.getHistoricoXML();
	} else if (tag.equals("ImpressaoCompleta")) {
	    retorno = this.getImpCompleta();
	} else if (tag.equals("AjustarValorFPgto")) {
	    retorno = this.getAjustarValor();
	} else if (tag.equals("NumeracaoAutomatica")) {
	    retorno = this.getNumAuto();
	} else if (tag.equals("QrcodeBMP")) {
	    retorno = this.getQrcodeBMP();
	} else if (tag.equals("AvisoContingencia")) {
	    retorno = this.getAvisoCont();
	} else if (tag.equals("HabilitarSAT")) {
	    retorno = this.getHabSat();
	} else if (tag.equals("EnderecoServidor")) {
	    retorno = this.getEndServ();
	} else if (tag.equals("ArredondarTruncar")) {
	    retorno = this.getArredondarTruncar();
	} else if (tag.equals("LocalArquivos")) {
	    retorno = this.getLocalArquivos();
	} else if (tag.equals("LayoutImpressao")) {
	    retorno = this.getLayoutImpressao();
	} else if (tag.equals("TrocoUltimaNFCe")) {
	    retorno = this.getTroco();
	} else if (tag.equals("LocalLogo")) {
	    retorno = this.getLocalLogo();
	} else if (tag.equals("VersaoQRCode")) {
	    retorno = this.getVersaoQRCode();
	} else if (tag.equals("SerieContingencia")) {
	    retorno = this.getSerieContingencia();
	} else if (tag.equals("CodImpressaoSEFAZ")) {
	    retorno = this.getCodImpressaoSEFAZ();
	} else {
	    // Unlike inserirTag, this uses the constructor without the -99 code.
	    throw new TelleviaException("Tag nao encontrada em <CONFIGURACAO>");
	}

	// A tag never set yields an empty array, because fields start as "". Only a null stored
	// through a setter throws here.
	return retorno.toCharArray();
    }

    /**
     * @param ajustarValor o ajustarValor a ser inserido
     */
    public void setAjustarValor(final String ajustarValor) {
	this.ajustarValor = ajustarValor;
    }

    /**
     * @param ArredondarTruncar o ArredondarTruncar a ser inserido
     */
    public void setArredondarTruncar(final String ArredondarTruncar) {
	this.ArredondarTruncar = ArredondarTruncar;
    }

    /**
     * @param avisoCont o avisoCont a ser inserido
     */
    public void setAvisoCont(final String avisoCont) {
	this.avisoCont = avisoCont;
    }

    /**
     * @param cancInutiliza o cancInutiliza a ser inserido
     */
    public void setCancInutiliza(final String cancInutiliza) {
	this.cancInutiliza = cancInutiliza;
    }

    /**
     * @param CodImpressaoSEFAZ o CodImpressaoSEFAZ a ser inserido
     */
    public void setCodImpressaoSEFAZ(final String CodImpressaoSEFAZ) {
	this.CodImpressaoSEFAZ = CodImpressaoSEFAZ;
    }

    /**
     * @param Emissor o Emissor a ser inserido
     */
    public void setEmissor(final String Emissor) {
	this.Emissor = Emissor;
    }

    /**
     * @param EmpCK o EmpCK a ser inserido
     */
    public void setEmpCK(final String EmpCK) {
	this.EmpCK = EmpCK;
    }

    /**
     * @param EmpCO o EmpCO a ser inserido
     */
    public void setEmpCO(final String EmpCO) {
	this.EmpCO = EmpCO;
    }

    /**
     * @param EmpPK o EmpPK a ser inserido
     */
    public void setEmpPK(final String EmpPK) {
	this.EmpPK = EmpPK;
    }

    /**
     * @param endServ o endServ a ser inserido
     */
    public void setEndServ(final String endServ) {
	this.endServ = endServ;
    }

    /**
     * @param EstadoCFe o EstadoCFe a ser inserido
     */
    public void setEstadoCFe(final String EstadoCFe) {
	this.EstadoCFe = EstadoCFe;
    }

    /**
     * @param habSat o habSat a ser inserido
     */
    public void setHabSat(final String habSat) {
	this.habSat = habSat;
    }

    /**
     * @param historicoXML o historicoXML a ser inserido
     */
    public void setHistoricoXML(final String historicoXML) {
	this.historicoXML = historicoXML;
    }

    /**
     * @param idToken o idToken a ser inserido
     */
    public void setIdToken(final String idToken) {
	this.idToken = idToken;
    }

    /**
     * @param impCompleta o impCompleta a ser inserido
     */
    public void setImpCompleta(final String impCompleta) {
	this.impCompleta = impCompleta;
    }

    /**
     * @param Impressora o Impressora a ser inserido
     */
    public void setImpressora(final String Impressora) {
	this.Impressora = Impressora;
    }

    /**
     * @param LayoutImpressao o LayoutImpressao a ser inserido
     */
    public void setLayoutImpressao(final String LayoutImpressao) {
	this.LayoutImpressao = LayoutImpressao;
    }

    /**
     * @param LocalArquivos o LocalArquivos a ser inserido
     */
    public void setLocalArquivos(final String LocalArquivos) {
	this.LocalArquivos = LocalArquivos;
    }

    /**
     * @param LocalLogo o LocalLogo a ser inserido
     */
    public void setLocalLogo(final String LocalLogo) {
	this.LocalLogo = LocalLogo;
    }

    /**
     * @param Modelo o Modelo a ser inserido
     */
    public void setModelo(final String Modelo) {
	this.Modelo = Modelo;
    }

    /**
     * @param numAuto o numAuto a ser inserido
     */
    public void setNumAuto(final String numAuto) {
	this.numAuto = numAuto;
    }

    /**
     * @param QrcodeBMP o QrcodeBMP a ser inserido
     */
    public void setQrcodeBMP(final String QrcodeBMP) {
	this.QrcodeBMP = QrcodeBMP;
    }

    /**
     * @param salvarPDF o salvarPDF a ser inserido
     */
    public void setSalvarPDF(final String salvarPDF) {
	this.salvarPDF = salvarPDF;
    }

    /**
     * @param salvarXML o salvarXML a ser inserido
     */
    public void setSalvarXML(final String salvarXML) {
	this.salvarXML = salvarXML;
    }

    /**
     * @param strSerieContingencia o serieContingencia a ser inserido
     */
    public void setSerieContingencia(final String strSerieContingencia) {
	// Direct setters accept any value, including null. This one, like all the others, bypasses the
	// checks in inserirTag.
	this.strSerieContingencia = strSerieContingencia;
    }

    /**
     * @param TipoAmbiente o TipoAmbiente a ser inserido
     */
    public void setTipoAmbiente(final String TipoAmbiente) {
	this.TipoAmbiente = TipoAmbiente;
    }

    /**
     * @param TipoNF o TipoNF a ser inserido
     */
    public void setTipoNF(final String TipoNF) {
	this.TipoNF = TipoNF;
    }

    /**
     * @param token o token a ser inserido
     */
    public void setToken(final String token) {
	this.token = token;
    }

    /**
     * @param troco o troco a ser inserido
     */
    public void setTroco(final String troco) {
	this.troco = troco;
    }

    /**
     * @param ValidadeServ o ValidadeServ a ser inserido
     */
    public void setValidadeServ(final String ValidadeServ) {
	this.ValidadeServ = ValidadeServ;
    }

    /**
     * @param VersaoQRCode o VersaoQRCode a ser inserido
     */
    public void setVersaoQRCode(final String VersaoQRCode) {
	this.VersaoQRCode = VersaoQRCode;
    }

}
