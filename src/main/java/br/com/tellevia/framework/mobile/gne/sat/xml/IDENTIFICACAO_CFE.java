/*
 * Holds seven identification values as strings keyed by tag name. inserirTag applies length limits
 * to three of them and stores the other four as given. pesquisarTag reads a value back as a char
 * array, empty when unset, and both methods throw TelleviaException -99 for an unknown tag name.
 */
package br.com.tellevia.framework.mobile.gne.sat.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

class IDENTIFICACAO_CFE extends Tags {
    String pszCNPJ 			    = null;     //CNPJ
    String pszSignAC 			= null;		//ASSINATURA DO AC
    String pszNumeroCaixa 		= null;		//NUMERO DO CAIXA
    String strnNF 				= null;		//NUMERO DA NOTA FISCAL
    String strnSerie 			= null;		//NUMERO DE SERIE
    String strDataHoraEmissao 	= null;		//DATA E HORA DA EMISSAO
    String strvTotalCfe 		= null;		//TOTAL DO CFE


    public IDENTIFICACAO_CFE() {}

	public String getCNPJ() {
		return pszCNPJ;
	}

	public String getDataHoraEmissao() {
		return strDataHoraEmissao;
	}

	public String getNumeroCaixa() {
		return pszNumeroCaixa;
	}

	public String getSignAC() {
		return pszSignAC;
	}

	public String getnNF() {
		return strnNF;
	}

	public String getnSerie() {
		return strnSerie;
	}

	public String getvTotalCfe() {
		return strvTotalCfe;
	}

    @Override
    public void inserirTag(String tag, String data) {
        // The length is read before the tag is matched, so a null value throws
        // NullPointerException for any tag.
        int dataLen = data.length();

        if(tag.equals("CNPJ")) {
            // CNPJ has only an upper limit and accepts "", unlike signAC and numeroCaixa, which
            // need at least one character.
            if(dataLen > 19)
                throw new TelleviaException(-99, "Tag CNPJ com valor invalido");

            setCNPJ(data);
        } else if(tag.equals("signAC")) {
            // Bounds are inclusive: 346 characters pass and 347 throw.
            if(dataLen <= 0 || dataLen > 346)
                throw new TelleviaException(-99, "Tag signAC com valor invalido");

            setSignAC(data);
        } else if(tag.equals("numeroCaixa")) {
            // Accepts 1 to 3 characters, such as "1" or "123" but not "1234". The characters are
            // not checked to be digits.
            if(dataLen <= 0 || dataLen > 3)
                throw new TelleviaException(-99, "Tag numeroCaixa com valor invalido");

            setNumeroCaixa(data);
        } else if(tag.equals("nNF")) {
            // nNF, nSerie, DataHoraEmissao and vTotalCfe are stored with no check on length or
            // format, empty included.
            setnNF(data);
        } else if(tag.equals("nSerie")) {
            setnSerie(data);
        } else if(tag.equals("DataHoraEmissao")) {
            setDataHoraEmissao(data);
        } else if(tag.equals("vTotalCfe")) {
            setvTotalCfe(data);
        } else
            throw new TelleviaException(-99, "Tag nao encontrada em <IDENTIFICACAO_CFE>");
    }

    @Override
    public char[] pesquisarTag(String tag) {
        String mainData = null;

        if(tag.equals("CNPJ"))
            mainData = getCNPJ();
        else if(tag.equals("signAC"))
            mainData = getSignAC();
        else if(tag.equals("numeroCaixa"))
            mainData = getNumeroCaixa();
        else if(tag.equals("nNF"))
            mainData = getnNF();
        else if(tag.equals("nSerie"))
            mainData = getnSerie();
        else if(tag.equals("DataHoraEmissao"))
            mainData = getDataHoraEmissao();
        else if(tag.equals("vTotalCfe"))
            mainData = getvTotalCfe();
        else
            throw new TelleviaException(-99, "Tag nao encontrada em <IDENTIFICACAO_CFE>");

        // Reading a tag that was never inserted returns an empty value, because mainData is
        // still null.
        return mainData == null ? new char[0] : mainData.toCharArray();
    }

    /**
     * The setters skip the checks done in inserirTag.
     */
    public void setCNPJ(String pszCNPJ) {
        this.pszCNPJ = pszCNPJ;
    }

    public void setDataHoraEmissao(String strDataHoraEmissao) {
        this.strDataHoraEmissao = strDataHoraEmissao;
    }

    public void setNumeroCaixa(String pszNumeroCaixa) {
        this.pszNumeroCaixa = pszNumeroCaixa;
    }

    public void setSignAC(String pszSignAC) {
        this.pszSignAC = pszSignAC;
    }

    public void setnNF(String strnNF) {
        this.strnNF = strnNF;
    }

    public void setnSerie(String strnSerie) {
        this.strnSerie = strnSerie;
    }

    public void setvTotalCfe(String strvTotalCfe) {
        this.strvTotalCfe = strvTotalCfe;
    }
}
