/*
 * Stores NFSe auxiliary settings as 24 string fields, reached either by tag name through the
 * inserirTag and pesquisarTag pair or directly through the typed getters and setters, which read
 * and write the same fields. Each of the 24 tag names maps to exactly one field in both methods,
 * so a value written by name is read back by the same name. No method converts or checks values,
 * so every setting stays a raw string until a caller parses it.
 */
package br.com.tellevia.framework.mobile.gne.nfse.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Holds the NFSe auxiliary settings by tag name. Every field starts as null, and pesquisarTag
 * reads a tag not yet inserted as an empty array.
 */
class NfseAuxiliar extends Tags {
	/**
	 * The three Emp fields use getters and setters with lowercase suffixes: getEmppk returns
	 * EmpPK, and setEmpco writes EmpCO.
	 */
	private String EmpPK;
	private String EmpCK;
	private String EmpCO;

	/**
	 * These values are kept exactly as passed, as with every field here: no setter trims,
	 * validates or converts, so any numeric parsing of rpsNumero or similar values is up to the
	 * caller.
	 */
	private String rpsNumero;
	private String rpsSerie;
	private String rpsTipo;
	private String Operacao;
	private String OPtSn;
	private String natOp;
	private String incCult;
	private String Status;
	private String tpAmb;
	private String tributavel;

	private String Cnae;
	private String aliqIss;
	private String respRet;

	private String EstadoCfe;
	private String tributMun;
	private String iteListServ;
	private String xml;
	private String timeOut;
	
	
	
	/**
	 * These three are filled only through the ImpressaoCompleta, HistoricoXML and LocalArquivos
	 * tags or their setters.
	 */
	private String impressaoCompleta;
	private String historicoXML;
	private String localArquivos;

	/**
	 * This constructor takes no arguments and is the only one, so an instance is always built
	 * empty and filled afterwards.
	 */
	public NfseAuxiliar() {

	}

	public String getAliqIss() {
		return aliqIss;
	}

	public String getCnae() {
		return Cnae;
	}

	public String getEmpck() {
		return EmpCK;
	}

	public String getEmpco() {
		return EmpCO;
	}

	public String getEmppk() {
		return EmpPK;
	}

	public String getEstadoCfe() {
		return EstadoCfe;
	}

	public String getHistoricoXML() {
		return historicoXML;
	}

	public String getImpressaoCompleta() {
		return impressaoCompleta;
	}

	public String getIncCult() {
		return incCult;
	}

	public String getIteListServ() {
		return iteListServ;
	}

	public String getLocalArquivos() {
		return localArquivos;
	}

	public String getNatOp() {
		return natOp;
	}

	public String getOPtSn() {
		return OPtSn;
	}

	public String getOperacao() {
		return Operacao;
	}

	public String getRespRet() {
		return respRet;
	}

	public String getRpsNumero() {
		return rpsNumero;
	}

	public String getRpsSerie() {
		return rpsSerie;
	}

	public String getRpsTipo() {
		return rpsTipo;
	}

	public String getStatus() {
		return Status;
	}

	public String getTimeOut() {
		return timeOut;
	}

	public String getTpAmb() {
		return tpAmb;
	}

	public String getTributMun() {
		return tributMun;
	}

	public String getTributavel() {
		return tributavel;
	}

	public String getXml() {
		return xml;
	}

	/**
	 * Tag names are exact and case-sensitive. Several differ from the field they fill: EstadoCFe
	 * sets EstadoCfe, ValAliqISS sets aliqIss, RespRetencao sets respRet, TributMunicipio sets
	 * tributMun, IteListServico sets iteListServ and TimeoutRet sets timeOut. Any other name
	 * throws TelleviaException with the <NFSe> message.
	 */
	@Override
	public void inserirTag(String nome_Tag, String valor) {

		// The checks run in a fixed order and stop at the first match. A new tag must go before
		// the final else and must also be added to pesquisarTag, or a value stored under it cannot
		// be read back by name.
		if (nome_Tag.equals("EmpPK")) {
			setEmppk(valor);
		} else if (nome_Tag.equals("EmpCK")) {
			setEmpck(valor);
		} else if (nome_Tag.equals("EmpCO")) {
			setEmpco(valor);
		} else if (nome_Tag.equals("rpsNumero")) {
			setRpsNumero(valor);
		} else if (nome_Tag.equals("rpsSerie")) {
			setRpsSerie(valor);
		} else if (nome_Tag.equals("rpsTipo")) {
			setRpsTipo(valor);
		} else if (nome_Tag.equals("natOp")) {
			setNatOp(valor);
		} else if (nome_Tag.equals("Operacao")) {
			setOperacao(valor);
		} else if (nome_Tag.equals("OPtSn")) {
			setOPtSn(valor);
		} else if (nome_Tag.equals("incCult")) {
			setIncCult(valor);
		} else if (nome_Tag.equals("Status")) {
			setStatus(valor);
		} else if (nome_Tag.equals("tpAmb")) {
			setTpAmb(valor);
		} else if (nome_Tag.equals("EstadoCFe")) {
			setEstadoCfe(valor);
		} else if (nome_Tag.equals("ValAliqISS")) {
			setAliqIss(valor);
		} else if (nome_Tag.equals("Cnae")) {
			setCnae(valor);
		} else if (nome_Tag.equals("Tributavel")) {
			setTributavel(valor);
		} else if (nome_Tag.equals("RespRetencao")) {
			setRespRet(valor);
		} else if (nome_Tag.equals("TributMunicipio")) {
			setTributMun(valor);
		} else if (nome_Tag.equals("IteListServico")) {
			setIteListServ(valor);
		} else if (nome_Tag.equals("xml")) {
			// This tag name is all lowercase, unlike its neighbours, so inserting under XML throws
			// TelleviaException.
			setXml(valor);
		} else if (nome_Tag.equals("TimeoutRet")) {
			setTimeOut(valor);
		} else if (nome_Tag.equals("ImpressaoCompleta")) {
			setImpressaoCompleta(valor);
		} else if (nome_Tag.equals("HistoricoXML")) {
			setHistoricoXML(valor);
		} else if (nome_Tag.equals("LocalArquivos")) {
			setLocalArquivos(valor);
		} else {
			throw new TelleviaException("Tag nao encontrada em <NFSe>");
		}
	}

	/**
	 * Lookups take tag names, not field names, so asking for aliqIss or respRet throws
	 * TelleviaException.
	 */
	@Override
	public char[] pesquisarTag(String nome_Tag) {

		// Every matching branch overwrites this empty string with the field value, which may be
		// null. Unknown names throw before the return, so the initial value is never returned.
		String retorno = "";
		if (nome_Tag.equals("EmpPK")) {
			retorno = getEmppk();
		} else if (nome_Tag.equals("EmpCK")) {
			retorno = getEmpck();
		} else if (nome_Tag.equals("EmpCO")) {
			retorno = getEmpco();
		} else if (nome_Tag.equals("rpsNumero")) {
			retorno = getRpsNumero();
		} else if (nome_Tag.equals("rpsSerie")) {
			retorno = getRpsSerie();
		} else if (nome_Tag.equals("rpsTipo")) {
			retorno = getRpsTipo();
		} else if (nome_Tag.equals("natOp")) {
			retorno = getNatOp();
		} else if (nome_Tag.equals("Operacao")) {
			retorno = getOperacao();
		} else if (nome_Tag.equals("OPtSn")) {
			retorno = getOPtSn();
		} else if (nome_Tag.equals("incCult")) {
			retorno = getIncCult();
		} else if (nome_Tag.equals("Status")) {
			retorno = getStatus();
		} else if (nome_Tag.equals("tpAmb")) {
			retorno = getTpAmb();
		} else if (nome_Tag.equals("EstadoCFe")) {
			// These three branches come in a different order than in inserirTag. This changes
			// nothing, because each name matches only one branch.
			retorno = getEstadoCfe();
		} else if (nome_Tag.equals("Tributavel")) {
			retorno = getTributavel();
		} else if (nome_Tag.equals("Cnae")) {
			retorno = getCnae();
		} else if (nome_Tag.equals("ValAliqISS")) {
			retorno = getAliqIss();
		} else if (nome_Tag.equals("RespRetencao")) {
			retorno = getRespRet();
		} else if (nome_Tag.equals("TributMunicipio")) {
			retorno = getTributMun();
		} else if (nome_Tag.equals("IteListServico")) {
			retorno = getIteListServ();
		} else if (nome_Tag.equals("xml")) {
			retorno = getXml();
		} else if (nome_Tag.equals("TimeoutRet")) {
			retorno = getTimeOut();
		} else if (nome_Tag.equals("ImpressaoCompleta")) {
			retorno = getImpressaoCompleta();
		} else if (nome_Tag.equals("HistoricoXML")) {
			retorno = getHistoricoXML();
		} else if (nome_Tag.equals("LocalArquivos")) {
			retorno = getLocalArquivos();
		} else {
			throw new TelleviaException("Tag nao encontrada em <NFSe>");
		}

		// A null field becomes new char[0], so an unset tag and one set to the empty string both
		// give a zero-length array. For example, before any inserirTag("Cnae", ...),
		// pesquisarTag("Cnae") returns length 0.
		return retorno == null ? new char[0] : retorno.toCharArray();
	}

	public void setAliqIss(String aliqIss) {
		this.aliqIss = aliqIss;
	}

	public void setCnae(String cnae) {
		// Fields with capitalized names are assigned without this., which works only because each
		// parameter name starts in lowercase. Renaming a parameter to match its field would turn
		// the line into a self-assignment and leave the field unchanged.
		Cnae = cnae;
	}

	public void setEmpck(String empck) {
		EmpCK = empck;
	}

	public void setEmpco(String empco) {
		EmpCO = empco;
	}

	public void setEmppk(String emppk) {
		EmpPK = emppk;
	}

	public void setEstadoCfe(String estadoCfe) {
		EstadoCfe = estadoCfe;
	}

	public void setHistoricoXML(String historicoXML) {
		this.historicoXML = historicoXML;
	}

	public void setImpressaoCompleta(String impressaoCompleta) {
		this.impressaoCompleta = impressaoCompleta;
	}

	public void setIncCult(String incCult) {
		this.incCult = incCult;
	}

	public void setIteListServ(String iteListServ) {
		this.iteListServ = iteListServ;
	}

	public void setLocalArquivos(String localArquivos) {
		this.localArquivos = localArquivos;
	}

	public void setNatOp(String natOp) {
		this.natOp = natOp;
	}

	public void setOPtSn(String oPtSn) {
		OPtSn = oPtSn;
	}

	public void setOperacao(String operacao) {
		Operacao = operacao;
	}

	public void setRespRet(String respRet) {
		this.respRet = respRet;
	}

	public void setRpsNumero(String rpsNumero) {
		this.rpsNumero = rpsNumero;
	}

	public void setRpsSerie(String rpsSerie) {
		this.rpsSerie = rpsSerie;
	}

	public void setRpsTipo(String rpsTipo) {
		this.rpsTipo = rpsTipo;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public void setTimeOut(String timeOut) {
		this.timeOut = timeOut;
	}

	public void setTpAmb(String tpAmb) {
		this.tpAmb = tpAmb;
	}

	public void setTributMun(String tributMun) {
		this.tributMun = tributMun;
	}

	public void setTributavel(String tributavel) {
		this.tributavel = tributavel;
	}

	/**
	 * Setters also accept null, and pesquisarTag then reports that field as an empty array.
	 */
	public void setXml(String xml) {
		this.xml = xml;
	}

}
