/*
 * Stores the IDE element's fields as strings addressed by tag name, filled with inserirTag and
 * read back as char arrays with pesquisarTag. Both methods dispatch through the same
 * case-sensitive chain of names to per-field accessors, and either one throws TelleviaException
 * -121 for a name outside that chain. inserirTag adds length limits to three names, while the
 * plain setters store whatever they are given.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.auxiliar;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class Aux_XmlIde extends Tags
{

	/**
	 * Every field except xJust starts as an empty string, so pesquisarTag on a tag that was never
	 * set returns a zero-length array.
	 */
	private String cUF = "";
	private String cNF = "";
	private String nNF = "";
	private String natOP = "";
	private String indPag = "";
	private String Mod = "";
	private String Serie = "";
	private String tpNF = "";
	private String idDest = "";
	private String cMunFG = "";
	private String tpImp = "";
	private String tpEmis = "";
	private String finNfe = "";
	private String indFinal = "";
	private String indPres = "";
	private String verProc = "";
	private String indIntermed = "";
	/**
	 * Reached through the tag name ctgSerie; likewise strCtgNNF below is reached through the tag
	 * name ctgNNF.
	 */
	private String strCtgSerie = "";
	private String strCtgNNF = "";
	/**
	 * Left null until set; pesquisarTag maps null to an empty string before converting, while
	 * getxJust returns the null as is.
	 */
	private String xJust;

	public String getxJust()
	{
		return xJust;
	}

	public void setxJust(String xJust)
	{
		this.xJust = xJust;
	}

	/**
	 * The first branch whose condition holds wins, and a name whose length check fails falls
	 * through every later branch to the throw. For example, Serie with "1234" (length 4) throws
	 * -121, as does ctgNNF with "" or a ten-character value, while ctgNNF values from "1" to
	 * "123456789" are stored. Valor must be non-null for Serie, ctgSerie and ctgNNF, because its
	 * length is read for those names.
	 */
	public void inserirTag(String Tag, String Valor)
	{

		if (Tag.equals("cUF")) 
			setcUF(Valor);		
		else if (Tag.equals("cNF")) 
			setcNF(Valor);		
		else if (Tag.equals("nNF")) 
			setnNF(Valor);		
		else if (Tag.equals("natOP")) 
			setNatOP(Valor);			
		else if (Tag.equals("indPag")) 
			setIndPag(Valor);			
		else if (Tag.equals("Mod")) 
			setMod(Valor);	
		else if (Tag.equals("Serie") && Valor.length() <= 3) 
			setSerie(Valor);	
		else if (Tag.equals("tpNF"))
			setTpNF(Valor);
		else if (Tag.equals("idDest")) 
			setIdDest(Valor);			
		else if (Tag.equals("cMunFG")) 
			setcMunFG(Valor);		
		else if (Tag.equals("tpImp")) 
			setTpImp(Valor);	
		else if (Tag.equals("tpEmis")) 
			setTpEmis(Valor);		
		else if (Tag.equals("finNfe")) 
			setFinNfe(Valor);	
		else if (Tag.equals("indFinal")) 
			setIndFinal(Valor);			
		else if (Tag.equals("indPres")) 
			setIndPres(Valor);		
		else if (Tag.equals("verProc")) 
			setVerProc(Valor);		
		else if (Tag.equals("indIntermed")) 
			setIndIntermed(Valor);
		else if (Tag.equals("xJust")) 
			setxJust(Valor);
		else if (Tag.equals("ctgSerie") && Valor.length() <= 3) 
			setCtgSerie(Valor);
		else if (Tag.equals("ctgNNF") && Valor.length() >= 1 && Valor.length() <= 9) 
			setCtgNNF(Valor);
		else
			throw new TelleviaException( -121, "Erro encontrado: Tag " + Tag + " com valor " + Valor + " invalido em <IDE>");
	}

	/**
	 * Reads with the same names as inserirTag but applies no length checks; an unknown name throws
	 * -121 with a not-found message.
	 */
	public char[] pesquisarTag(String Tag)
	{
		String item = "";

		if (Tag.equals("cUF")) 
			item = getcUF();
		else if (Tag.equals("cNF")) 
			item = getcNF();		
		else if (Tag.equals("nNF")) 
			item = getnNF();		
		else if (Tag.equals("natOP")) 
			item = getNatOP();
		else if (Tag.equals("indPag")) 
			item = getIndPag();		
		else if (Tag.equals("Mod")) 
			item = getMod();		
		else if (Tag.equals("Serie")) 
			item = getSerie();			
		else if (Tag.equals("tpNF")) 
			item = getTpNF();			
		else if (Tag.equals("idDest")) 
			item = getIdDest();		
		else if (Tag.equals("cMunFG")) 
			item = getcMunFG();			
		else if (Tag.equals("tpImp")) 
			item = getTpImp();	
		else if (Tag.equals("tpEmis")) 
			item = getTpEmis();		
		else if (Tag.equals("finNfe")) 
			item = getFinNfe();	
		else if (Tag.equals("indFinal")) 
			item = getIndFinal();			
		else if (Tag.equals("indPres")) 
			item = getIndPres();	
		else if (Tag.equals("verProc")) 
			item = getVerProc();		
		else if (Tag.equals("indIntermed")) 
			item = getIndIntermed();
		else if (Tag.equals("xJust")) 
			item = getxJust() == null ? "" : getxJust();
		else if (Tag.equals("ctgSerie")) 
			item = getCtgSerie();
		else if (Tag.equals("ctgNNF")) 
			item = getCtgNNF();
		else
			throw new TelleviaException( -121, "Erro encontrado: Tag " + Tag + " nao encontrada em <IDE>");

		// A fresh char array is returned, so changing it does not alter the stored string.
		return item.toCharArray();
	}

	public String getCtgNNF()
	{
		return strCtgNNF;
	}

	public String getCtgSerie()
	{
		return strCtgSerie;
	}

	public String getFinNfe()
	{
		return finNfe;
	}

	public String getIdDest()
	{
		return idDest;
	}

	public String getIndFinal()
	{
		return indFinal;
	}

	public String getIndIntermed()
	{
		return indIntermed;
	}

	public String getIndPag()
	{
		return indPag;
	}

	public String getIndPres()
	{
		return indPres;
	}

	public String getMod()
	{
		return Mod;
	}

	public String getNatOP()
	{
		return natOP;
	}

	public String getSerie()
	{
		return Serie;
	}

	public String getTpEmis()
	{
		return tpEmis;
	}

	public String getTpImp()
	{
		return tpImp;
	}

	public String getTpNF()
	{
		return tpNF;
	}

	public String getVerProc()
	{
		return verProc;
	}

	public String getcMunFG()
	{
		return cMunFG;
	}

	public String getcNF()
	{
		return cNF;
	}

	public String getcUF()
	{
		return cUF;
	}

	public String getnNF()
	{
		return nNF;
	}

	/**
	 * Calling this directly skips the one-to-nine character range that inserirTag enforces for
	 * ctgNNF.
	 */
	public void setCtgNNF(String strCtgNNF)
	{
		this.strCtgNNF = strCtgNNF;
	}

	/**
	 * Direct calls bypass the three-character cap that inserirTag applies to ctgSerie.
	 */
	public void setCtgSerie(String strCtgSerie)
	{
		this.strCtgSerie = strCtgSerie;
	}

	public void setFinNfe(String finNfe)
	{
		this.finNfe = finNfe;
	}

	public void setIdDest(String idDest)
	{
		this.idDest = idDest;
	}

	public void setIndFinal(String indFinal)
	{
		this.indFinal = indFinal;
	}

	public void setIndIntermed(String indIntermed)
	{
		this.indIntermed = indIntermed;
	}

	public void setIndPag(String indPag)
	{
		this.indPag = indPag;
	}

	public void setIndPres(String indPres)
	{
		this.indPres = indPres;
	}

	public void setMod(String mod)
	{
		Mod = mod;
	}

	public void setNatOP(String natOP)
	{
		this.natOP = natOP;
	}

	/**
	 * Direct calls bypass the three-character cap that inserirTag applies to Serie.
	 */
	public void setSerie(String serie)
	{
		Serie = serie;
	}

	public void setTpEmis(String tpEmis)
	{
		this.tpEmis = tpEmis;
	}

	public void setTpImp(String tpImp)
	{
		this.tpImp = tpImp;
	}

	public void setTpNF(String tpNF)
	{
		this.tpNF = tpNF;
	}

	public void setVerProc(String verProc)
	{
		this.verProc = verProc;
	}

	public void setcMunFG(String cMunFG)
	{
		this.cMunFG = cMunFG;
	}

	public void setcNF(String cNF)
	{
		this.cNF = cNF;
	}

	public void setcUF(String cUF)
	{
		this.cUF = cUF;
	}

	public void setnNF(String nNF)
	{
		this.nNF = nNF;
	}

}
