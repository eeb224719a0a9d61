/*
 * Holds the six infRespTec values as strings that start empty. inserirTag applies a length rule
 * for each tag before storing a value, and pesquisarTag returns a stored value as a char array
 * under the same tag names. The setters store without any check, so only values that pass through
 * inserirTag are length-validated.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class InfRespTecAuxiliar extends Tags{
	
	private String strCNPJ;
	private String strContato;
	private String strEmail;
	private String strFone;
	private String strIdCSRT;
	private String strCSRT;
	
	public InfRespTecAuxiliar(){
		this.strCNPJ = "";
		this.strContato = "";
		this.strEmail = "";
		this.strFone = "";
		this.strIdCSRT = "";
		this.strCSRT = "";
	}
	
	public String getCNPJ() {
		return strCNPJ;
	}
	
	public String getCSRT() {
		return strCSRT;
	}
	
	public String getContato() {
		return strContato;
	}
	
	public String getEmail() {
		return strEmail;
	}
	
	public String getFone() {
		return strFone;
	}
	
	public String getIdCSRT() {
		return strIdCSRT;
	}
	
	/**
	 * Every tag accepts the empty string; otherwise the length must fit, so a 5-character email is
	 * rejected while a 6-character one is stored. A known tag with a bad length falls past every
	 * branch to the same code -121 exception, whose message carries both tag and value. A null val
	 * throws NullPointerException once its tag name matches a branch.
	 */
	public void inserirTag(String tag, String val) {
		if(tag.equals("CNPJ") && (val.length() == 0 || val.length() == 14)) {
			setCNPJ(val);
		} else if(tag.equals("xContato") && (val.length() == 0 || (val.length() >= 2 && val.length() <= 60))) {
			setContato(val);
		} else if(tag.equals("email") && (val.length() == 0 || (val.length() >= 6 && val.length() <= 60))) {
			setEmail(val);
		} else if(tag.equals("Fone") && (val.length() == 0 || val.length() <= 14)) {
			setFone(val);
		} else if(tag.equals("idCSRT") && (val.length() == 0 || val.length() == 2)) {
			setIdCSRT(val);
		} else if(tag.equals("CSRT") && (val.length() == 0 || (val.length() >= 16 && val.length() <= 60))) {
			setCSRT(val);
		} else
			throw new TelleviaException(-121, "Erro encontrado: Tag " + tag + " com valor " + val + " incorreto em <infRespTec>");
	}
	
	/**
	 * Unknown names throw with code -121 and a "nao encontrada" message, which differs from
	 * inserirTag's message for rejected values.
	 */
	public char[] pesquisarTag(String tag) {
		char[] retorno;
		
		if(tag.equals("CNPJ"))
			retorno = getCNPJ().toCharArray();
		else if(tag.equals("xContato"))
			retorno = getContato().toCharArray();
		else if(tag.equals("email"))
			retorno = getEmail().toCharArray();
		else if(tag.equals("Fone"))
			retorno = getFone().toCharArray();
		else if(tag.equals("idCSRT"))
			retorno = getIdCSRT().toCharArray();
		else if(tag.equals("CSRT"))
			retorno = getCSRT().toCharArray();
		else
			throw new TelleviaException(-121, "Erro encontrado: Tag " + tag + " nao encontrada em <infRespTec>"); 
		
		return retorno;
	}
	
	/**
	 * The setters skip inserirTag's length rules, so a value set here can have any length, or be
	 * null, which later breaks pesquisarTag.
	 */
	public void setCNPJ(String strCNPJ) {
		this.strCNPJ = strCNPJ;
	}
	
	public void setCSRT(String strCSRT) {
		this.strCSRT = strCSRT;
	}
	
	public void setContato(String strContato) {
		this.strContato = strContato;
	}
	
	public void setEmail(String strEmail) {
		this.strEmail = strEmail;
	}
	
	public void setFone(String strFone) {
		this.strFone = strFone;
	}
	
	public void setIdCSRT(String strIdCSRT) {
		this.strIdCSRT = strIdCSRT;
	}
	
}
