/*
 * Holds five issuer fields as strings keyed by tag name. inserirTag checks only a maximum length
 * for each tag and then stores the value through the setter, and pesquisarTag reads it back as a
 * char array. Either method throws TelleviaException -99 for a tag name it does not know.
 */
package br.com.tellevia.framework.mobile.gne.sat.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

class EMIT extends Tags {
    String pszCNPJ 			    = null;     //numero do CNPJ               tamanho maximo 19
    String pszIE 				= null;		//Insc Estadual                tamanho maximo 14
    String pszIM 				= null;		//INSC MUNICIPAL               tamanho maximo 14
    String pszcRegTribISSQN 	= null;		//                             tamanho maximo 1
    String pszIndRatISSQN 		= null;		//                             tamanho maximo 1

    public EMIT() {}

	public String getCNPJ() {
		return pszCNPJ;
	}

	public String getIE() {
		return pszIE;
	}

	public String getIM() {
		return pszIM;
	}

	public String getIndRatISSQN() {
		return pszIndRatISSQN;
	}

	public String getcRegTribISSQN() {
		return pszcRegTribISSQN;
	}

    @Override
    public void inserirTag(String tag, String data) {
        // The length is read before the tag is matched, so a null value throws
        // NullPointerException whatever the tag.
        int dataLen = data.length();

        if(tag.equals("CNPJ")) {
            // Only an upper bound is checked, so every tag here accepts an empty string. For
            // example, a 20-character CNPJ throws while "" is stored.
            if(dataLen > 19)
                throw new TelleviaException(-99, "Tag CNPJ com valor invalido");

            setCNPJ(data);
        } else if(tag.equals("IE")) {
            if(dataLen > 14)
                throw new TelleviaException(-99, "Tag IE com valor invalido");

            setIE(data);
        } else if(tag.equals("IM")) {
            if(dataLen > 14)
                throw new TelleviaException(-99, "Tag IM com valor invalido");

            setIM(data);
        } else if(tag.equals("cRegTribISSQN")) {
            // A length of 0 or 1 passes, so "12" throws.
            if(dataLen > 1)
                throw new TelleviaException(-99, "Tag cRegTribISSQN com valor invalido");

            setcRegTribISSQN(data);
        } else if(tag.equals("indRatISSQN")) {
            if(dataLen > 1)
                throw new TelleviaException(-99, "Tag indRatISSQN com valor invalido");

            setIndRatISSQN(data);
        } else
            throw new TelleviaException(-99, "Tag nao encontrada em <EMIT>");
    }

    @Override
    public char[] pesquisarTag(String tag) {
        String mainData = null;

        if(tag.equals("CNPJ"))
            mainData = getCNPJ();
        else if(tag.equals("IE"))
            mainData = getIE();
        else if(tag.equals("IM"))
            mainData = getIM();
        else if(tag.equals("cRegTribISSQN"))
            mainData = getcRegTribISSQN();
        else if(tag.equals("indRatISSQN"))
            mainData = getIndRatISSQN();
        else
            throw new TelleviaException(-99, "Tag nao encontrada em <EMIT>");

        // A tag that was never inserted holds null here, so an empty array
        // is returned for it.
        return mainData == null ? new char[0] : mainData.toCharArray();
    }

    /**
     * The setters skip the length limits that inserirTag enforces.
     */
    public void setCNPJ(String pszCNPJ) {
        this.pszCNPJ = pszCNPJ;
    }

    public void setIE(String pszIE) {
        this.pszIE = pszIE;
    }

    public void setIM(String pszIM) {
        this.pszIM = pszIM;
    }

    public void setIndRatISSQN(String pszIndRatISSQN) {
        this.pszIndRatISSQN = pszIndRatISSQN;
    }

    public void setcRegTribISSQN(String pszcRegTribISSQN) {
        this.pszcRegTribISSQN = pszcRegTribISSQN;
    }
}
