package br.com.tellevia.framework.mobile.gne.nfse.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

// Estrutura de XML da Geração da NFSe
class EnderPrest extends Tags {

	/**
	 * Fields start as null, and pesquisarTag reads a tag never inserted as an empty array.
	 */
	String tpEnd;
	String xLgr;
	String nro;
	String xBairro;
	String cMun;
	String uf;
	String cep;
	String email;

	public EnderPrest() {

	}
	
	public String getCep() {
		return cep;
	}

	public String getEmail() {
		return email;
	}

	public String getNro() {
		return nro;
	}

	public String getTpEnd() {
		return tpEnd;
	}

	public String getUf() {
		return uf;
	}

	public String getcMun() {
		return cMun;
	}

	public String getxBairro() {
		return xBairro;
	}

	public String getxLgr() {
		return xLgr;
	}

	/**
	 * Tag names are case-sensitive and differ in part from the field names: uf, cep and email are
	 * stored under UF, CEP and Email. Any other name throws TelleviaException.
	 */
	@Override
	public void inserirTag(String nome_Tag, String valor) {

		if (nome_Tag.equals("tpEnd")) {
			setTpEnd(valor);
		} else if (nome_Tag.equals("xLgr")) {
			setxLgr(valor);
		} else if (nome_Tag.equals("nro")) {
			setNro(valor);
		} else if (nome_Tag.equals("xBairro")) {
			setxBairro(valor);
		} else if (nome_Tag.equals("cMun")) {
			setcMun(valor);
		} else if (nome_Tag.equals("UF")) {
			setUf(valor);
		} else if (nome_Tag.equals("CEP")) {
			setCep(valor);
		} else if (nome_Tag.equals("Email")) {
			setEmail(valor);
		} else {
			throw new TelleviaException("Tag nao encontrada em <enderPrest>");
		}
	}

	/**
	 * Accepts the same eight names as inserirTag and throws the same TelleviaException for any other
	 * name.
	 */
	@Override
	public char[] pesquisarTag(String nome_Tag) {

		String retorno = "";
		if (nome_Tag.equals("tpEnd")) {
			retorno = getTpEnd();
		} else if (nome_Tag.equals("xLgr")) {
			retorno = getxLgr();
		} else if (nome_Tag.equals("nro")) {
			retorno = getNro();
		} else if (nome_Tag.equals("xBairro")) {
			retorno = getxBairro();
		} else if (nome_Tag.equals("cMun")) {
			retorno = getcMun();
		} else if (nome_Tag.equals("UF")) {
			retorno = getUf();
		} else if (nome_Tag.equals("CEP")) {
			retorno = getCep();
		} else if (nome_Tag.equals("Email")) {
			retorno = getEmail();
		} else {
			throw new TelleviaException("Tag nao encontrada em <enderPrest>");
		}

		return retorno == null ? new char[0] : retorno.toCharArray();
	}

	public void setCep(String cep) {
		this.cep = cep;
	}


	public void setEmail(String email) {
		this.email = email;
	}


	public void setNro(String nro) {
		this.nro = nro;
	}


	public void setTpEnd(String tpEnd) {
		this.tpEnd = tpEnd;
	}


	public void setUf(String uf) {
		this.uf = uf;
	}


	public void setcMun(String cMun) {
		this.cMun = cMun;
	}


	public void setxBairro(String xBairro) {
		this.xBairro = xBairro;
	}


	public void setxLgr(String xLgr) {
		this.xLgr = xLgr;
	}

}
