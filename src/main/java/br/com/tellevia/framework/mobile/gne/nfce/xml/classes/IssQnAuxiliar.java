/*
 * Holds the sixteen ISSQN values as package-private strings, each starting empty. inserirTag
 * writes one value chosen by its exact tag name, and pesquisarTag reads one back as a char array
 * by the same names. Both throw TelleviaException for an unknown name. No value is checked on the
 * way in, so whatever text a caller stores, including an empty string, is what pesquisarTag later
 * returns. The getters and setters work directly on the fields and can be used instead of the
 * tag-name dispatch.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.comunicacao.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class IssQnAuxiliar extends Tags {
	
	/**
	 * Package-private with empty defaults: a field never assigned reads back as a zero-length
	 * array rather than failing, and code in the same package may bypass the setters.
	 */
	String vBC= "";
	String vAliq= "";
	String vISSQN= "";
	String cMunFG= "";
	String cListServ= "";
	String vDeducao= "";
	String vOutro= "";
	String vDescIncond= "";
	String vDescCond= "";
	String vISSRet= "";
	String indISS= "";
	String cServico= "";
	String cMun= "";
	String cPais= "";
	String nProcesso= "";
	String indIncentivo= "";
	
	/**
	 * Getter names keep each field's spelling after "get", as in getvBC and getcMunFG, except the
	 * two ind fields, which are capitalised as getIndISS and getIndIncentivo.
	 */
	public String getIndISS() {
		return indISS;
	}
	public String getIndIncentivo() {
		return indIncentivo;
	}
	public String getcListServ() {
		return cListServ;
	}
	public String getcMun() {
		return cMun;
	}
	public String getcMunFG() {
		return cMunFG;
	}
	public String getcPais() {
		return cPais;
	}
	public String getcServico() {
		return cServico;
	}
	public String getnProcesso() {
		return nProcesso;
	}
	public String getvAliq() {
		return vAliq;
	}
	public String getvBC() {
		return vBC;
	}
	public String getvDeducao() {
		return vDeducao;
	}
	public String getvDescCond() {
		return vDescCond;
	}
	public String getvDescIncond() {
		return vDescIncond;
	}
	public String getvISSQN() {
		return vISSQN;
	}
	public String getvISSRet() {
		return vISSRet;
	}
	public String getvOutro() {
		return vOutro;
	}
	/**
	 * Stores val without any length or format check. Matching uses equals, so names are exact and
	 * case-sensitive and branch order does not matter: cMun never catches cMunFG. An unrecognised
	 * name throws TelleviaException.
	 */
	public void inserirTag(String tag, String val) {
		// A null tag throws NullPointerException on this first comparison, before the
		// TelleviaException for unknown names can be reached.
		if(tag.equals("vBC"))
			setvBC(val);
		else if(tag.equals("vAliq"))
			setvAliq(val);
		else if(tag.equals("vISSQN"))
			setvISSQN(val);
		else if(tag.equals("cMunFG"))
			setcMunFG(val);
		else if(tag.equals("cListServ"))
			setcListServ(val);
		else if(tag.equals("vDeducao"))
			setvDeducao(val);
		else if(tag.equals("vOutro"))
			setvOutro(val);
		else if(tag.equals("vDescIncond"))
			setvDescIncond(val);
		else if(tag.equals("vDescCond"))
			setvDescCond(val);
		else if(tag.equals("vISSRet"))
			setvISSRet(val);
		else if(tag.equals("indISS"))
			setIndISS(val);
		else if(tag.equals("cServico"))
			setcServico(val);
		else if(tag.equals("cMun"))
			setcMun(val);
		else if(tag.equals("cPais"))
			setcPais(val);
		else if(tag.equals("nProcesso"))
			setnProcesso(val);
		else if(tag.equals("indIncentivo"))
			setIndIncentivo(val);
		else
			throw new TelleviaException("Tag nao encontrada em <ISSQN>");
	}
	/**
	 * Each branch must name the same tag as its counterpart in inserirTag, or a value stored under
	 * a name could not be read back under it here; the sixteen names currently match one to one.
	 * toCharArray returns a new array, so callers may modify it freely, but a field set to null
	 * throws NullPointerException here.
	 */
	public char[] pesquisarTag(String tag) {
		char[] retorno;
		
		if(tag.equals("vBC"))
			retorno = getvBC().toCharArray();
		else if(tag.equals("vAliq"))
			retorno = getvAliq().toCharArray();
		else if(tag.equals("vISSQN"))
			retorno = getvISSQN().toCharArray();
		else if(tag.equals("cMunFG"))
			retorno = getcMunFG().toCharArray();
		else if(tag.equals("cListServ"))
			retorno = getcListServ().toCharArray();
		else if(tag.equals("vDeducao"))
			retorno = getvDeducao().toCharArray();
		else if(tag.equals("vOutro"))
			retorno = getvOutro().toCharArray();
		else if(tag.equals("vDescIncond"))
			retorno = getvDescIncond().toCharArray();
		else if(tag.equals("vDescCond"))
			retorno = getvDescCond().toCharArray();
		else if(tag.equals("vISSRet"))
			retorno = getvISSRet().toCharArray();
		else if(tag.equals("indISS"))
			retorno = getIndISS().toCharArray();
		else if(tag.equals("cServico"))
			retorno = getcServico().toCharArray();
		else if(tag.equals("cMun"))
			retorno = getcMun().toCharArray();
		else if(tag.equals("cPais"))
			retorno = getcPais().toCharArray();
		else if(tag.equals("nProcesso"))
			retorno = getnProcesso().toCharArray();
		else if(tag.equals("indIncentivo"))
			retorno = getIndIncentivo().toCharArray();
		else
			throw new TelleviaException("Tag nao encontrada em <ISSQN>"); 
		
		return retorno;
	}
	/**
	 * Setters assign without checks, so a null passed here is accepted and fails only later, in
	 * pesquisarTag.
	 */
	public void setIndISS(String indISS) {
		this.indISS = indISS;
	}
	public void setIndIncentivo(String indIncentivo) {
		this.indIncentivo = indIncentivo;
	}
	public void setcListServ(String cListServ) {
		this.cListServ = cListServ;
	}
	public void setcMun(String cMun) {
		this.cMun = cMun;
	}
	public void setcMunFG(String cMunFG) {
		this.cMunFG = cMunFG;
	}
	public void setcPais(String cPais) {
		this.cPais = cPais;
	}
	public void setcServico(String cServico) {
		this.cServico = cServico;
	}
	public void setnProcesso(String nProcesso) {
		this.nProcesso = nProcesso;
	}
	public void setvAliq(String vAliq) {
		this.vAliq = vAliq;
	}
	public void setvBC(String vBC) {
		this.vBC = vBC;
	}
	public void setvDeducao(String vDeducao) {
		this.vDeducao = vDeducao;
	}
	public void setvDescCond(String vDescCond) {
		this.vDescCond = vDescCond;
	}
	public void setvDescIncond(String vDescIncond) {
		this.vDescIncond = vDescIncond;
	}
	public void setvISSQN(String vISSQN) {
		this.vISSQN = vISSQN;
	}
	public void setvISSRet(String vISSRet) {
		this.vISSRet = vISSRet;
	}
	public void setvOutro(String vOutro) {
		this.vOutro = vOutro;
	}

	
	
	
}
