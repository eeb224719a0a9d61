/*
 * Keeps four string values keyed by tag name for the shared Tags contract: inserirTag stores a
 * value under Homologacao, Producao, ChaveConsultaHomologacao or ChaveConsultaProducao, and
 * pesquisarTag returns the matching field as a char array. The typed getters and setters reach the
 * same fields, and both methods throw TelleviaException for any other name.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

@SuppressWarnings("unused")
public class TO extends Tags {

	/**
	 * Fields start as empty strings, so pesquisarTag on a tag never inserted returns a zero-length
	 * array instead of failing.
	 */
	private String homoTO = "";
	private String prodTO = "";
	private String chaveConHomoTO = "";
	private String chaveConProdTO = "";

	public String getChaveConHomoTO() {
		return chaveConHomoTO;
	}

	public String getChaveConProdTO() {
		return chaveConProdTO;
	}

	public String getHomoTO() {
		return homoTO;
	}

	public String getProdTO() {
		return prodTO;
	}

	@Override
	public void inserirTag(String nome_Tag, String valor) {
		// Names are compared exactly and case-sensitively, with equals called on nome_Tag, so a
		// null name throws NullPointerException instead of the TelleviaException below.
		if (nome_Tag.equals("Homologacao")) {
			setHomoTO(valor);
		} else if (nome_Tag.equals("Producao")) {
			setProdTO(valor);
		} else if (nome_Tag.equals("ChaveConsultaHomologacao")) {
			setChaveConHomoTO(valor);
		} else if (nome_Tag.equals("ChaveConsultaProducao")) {
			setChaveConProdTO(valor);
		} else {
			throw new TelleviaException("Tag nao encontrada em <TO>");
		}
	}

	@Override
	public char[] pesquisarTag(String nome_Tag) {

		String retorno = "";
		if (nome_Tag.equals("Homologacao")) {
			retorno = getHomoTO();
		} else if (nome_Tag.equals("Producao")) {
			retorno = getProdTO();
		} else if (nome_Tag.equals("ChaveConsultaHomologacao")) {
			retorno = getChaveConHomoTO();
		} else if (nome_Tag.equals("ChaveConsultaProducao")) {
			retorno = getChaveConProdTO();
		} else {
			throw new TelleviaException("Tag nao encontrada em <TO>");
		}

		return retorno.toCharArray();
	}

	public void setChaveConHomoTO(String chaveConHomoTO) {
		this.chaveConHomoTO = chaveConHomoTO;
	}

	public void setChaveConProdTO(String chaveConProdTO) {
		this.chaveConProdTO = chaveConProdTO;
	}

	public void setHomoTO(String homoTO) {
		this.homoTO = homoTO;
	}

	public void setProdTO(String prodTO) {
		this.prodTO = prodTO;
	}

}
