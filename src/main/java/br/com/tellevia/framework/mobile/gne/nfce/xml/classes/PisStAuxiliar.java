/*
 * Holds five text values of a PISST element and lets them be written and read by tag name through
 * the inserirTag and pesquisarTag overrides of Tags, or through plain getters and setters. Both
 * lookups use the same five names, each spelled like its field, so a value stored with
 * inserirTag("vBC", "10") comes back from pesquisarTag("vBC") as the array {'1','0'}.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class PisStAuxiliar extends Tags
{
 
	/**
	 * Fields start as empty strings, so reading a tag that was never set yields a zero-length
	 * array instead of failing; having no access modifier, they can also be changed directly by
	 * other classes in this package.
	 */
	String    vBC 		= "";
	String    pPIS 		= "";
	String    qBCProd 	= "";
	String    vAliqProd = "";
	String    vPIS 		= "";
	
	
	
	
	public String getpPIS() {
		return pPIS;
	}

	public String getqBCProd() {
		return qBCProd;
	}

	public String getvAliqProd() {
		return vAliqProd;
	}

	public String getvBC() {
		return vBC;
	}

	public String getvPIS() {
		return vPIS;
	}

	/**
	 * Tag names must match exactly, including case. A null tag throws NullPointerException, and
	 * any other unknown name throws TelleviaException.
	 */
	@Override
	public void inserirTag(String tag, String conteudo) {
		
		// Only the first matching branch runs, and writing the same tag again replaces the earlier
		// value.
		if (tag.equals("vBC"))
		{
			this.setvBC(conteudo);
		}
		else if (tag.equals("pPIS"))
		{
			this.setpPIS(conteudo);
			
		}
		else if (tag.equals("vPIS"))
		{
			this.setvPIS(conteudo);
			
		}
		else if (tag.equals("qBCProd"))
		{
			this.setqBCProd(conteudo);
			
			
		}
		
		
		else if (tag.equals("vAliqProd"))
		{
			this.setvAliqProd(conteudo);
			
			
		}
//Excecao Tag nao encontrada
		else throw new  TelleviaException("Tag nao encontrada em <PISST>");		
		
		
	}

	/**
	 * Builds a new char array from the field's current string on each call; an unknown name throws
	 * the same exception and message as inserirTag, and a field set to null throws
	 * NullPointerException.
	 */
	@Override
	public char[] pesquisarTag(String tag) {
        
		char campo_temp[] = "".toCharArray();
		
		if (tag.equals("vBC"))
		{
			campo_temp = this.getvBC().toCharArray();
		}
		else if (tag.equals("pPIS"))
		{
			campo_temp = this.getpPIS().toCharArray();
		}
		else if (tag.equals("vPIS"))
		{
			campo_temp = this.getvPIS().toCharArray();
		}
		else if (tag.equals("qBCProd"))
		{
			campo_temp = this.getqBCProd().toCharArray();
		}
		else if (tag.equals("vAliqProd"))
		{
			campo_temp = this.getvAliqProd().toCharArray();
		}
	
		
//Excecao Tag nao encontrada
		else throw new  TelleviaException("Tag nao encontrada em <PISST>");		

		
		return campo_temp;
		
		
		
		
	}
	
	
	
	
	public void setpPIS(String pPIS) {
		this.pPIS = pPIS;
	}

	public void setqBCProd(String qBCProd) {
		this.qBCProd = qBCProd;
	}

	public void setvAliqProd(String vAliqProd) {
		this.vAliqProd = vAliqProd;
	}

	public void setvBC(String vBC) {
		this.vBC = vBC;
	}

	public void setvPIS(String vPIS) {
		this.vPIS = vPIS;
	}
	
	
	

	 

}
