/*
 * Holds configuration values as strings keyed by tag name. inserirTag checks a value against the
 * rule for its tag and stores it through the matching setter, and pesquisarTag returns the stored
 * value as a char array. Both throw TelleviaException -99 for any name outside the eleven they
 * know. Tag names are matched exactly, case included, and accepted values are stored as given,
 * except Concentrador.
 */
package br.com.tellevia.framework.mobile.gne.sat.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

class CONFIGURACAO extends Tags {
    /**
     * Every field starts null and stays null until its tag is inserted, and pesquisarTag turns
     * null into an empty array.
     */
    String pszMarcaSAT 					= null;     //MARCA DO SAT
    String pszNumeroSessao 				= null;     //NUMERO DA SESSAO
    String pszCodigoDeAtivacao 			= null;		//CODIGO DE ATIVACAO DO SAT
    String pszChaveConsulta 			= null;		//CHAVE DE CONSULTA
    String pszCPF 						= null;     //CPF
    String pszEnviarXML 				= null;     //ENVIAR XML
    String pszCopiaSeguranca 			= null;     //GERAR A CÓPIA DE SEGURANÇA
    String pszLocalArquivos 			= null;     //LOCAL ONDE SALVAR OS ARQUIVOS
    String pszConcentrador 				= null;     //CONCENTRADOR: 0, 1 OU 2
    String pszVersaoDadosEnt 			= null;     //VERSAO DOS DADOS DE ENTRADA
    String pszImpressora 				= null;     //IMPRESSORA

    public CONFIGURACAO() {}

	public String getCPF() {
		return pszCPF;
	}

	public String getChaveConsulta() {
		return pszChaveConsulta;
	}

	public String getCodigoDeAtivacao() {
		return pszCodigoDeAtivacao;
	}

	public String getConcentrador() {
		return pszConcentrador;
	}

	public String getCopiaSeguranca() {
		return pszCopiaSeguranca;
	}

	public String getEnviarXML() {
		return pszEnviarXML;
	}

	public String getImpressora() {
		return pszImpressora;
	}

	public String getLocalArquivos() {
		return pszLocalArquivos;
	}

	public String getMarcaSAT() {
		return pszMarcaSAT;
	}

	public String getNumeroSessao() {
		return pszNumeroSessao;
	}

	public String getVersaoDadosEnt() {
		return pszVersaoDadosEnt;
	}

    @Override
    public void inserirTag(String tag, String data) {
        // The length is read before the tag is matched, so a null value throws
        // NullPointerException for any tag, known or not.
        int dataLen = data.length();

        if(tag.equals("codigoDeAtivacao")) {
            // Bounds are inclusive: 8 to 32 characters pass. A 7-character code throws and leaves
            // the stored value unchanged.
            if(dataLen < 8 || dataLen > 32)
                throw new TelleviaException(-99, "Valor tag codigoDeAtivacao esta invalido");

            setCodigoDeAtivacao(data);
        } else if(tag.equals("marcaSAT")) {
            setMarcaSAT(data);
        } else if(tag.equals("numeroSessao")) {
            // numeroSessao, chaveConsulta and CPF each need at least one character, with upper
            // limits of 32, 48 and 15.
            if(dataLen <= 0 || dataLen > 32)
                throw new TelleviaException(-99, "Valor tag numeroSessao esta invalido");

            setNumeroSessao(data);
        } else if(tag.equals("chaveConsulta")) {
            if(dataLen <= 0 || dataLen > 48)
                throw new TelleviaException(-99, "Valor tag numeroSessao esta invalido");

            setChaveConsulta(data);
        } else if(tag.equals("CPF")) {
            if(dataLen <= 0 || dataLen > 15)
                throw new TelleviaException(-99, "Valor tag numeroSessao esta invalido");

            setCPF(data);
        } else if(tag.equals("EnviarXML")) {
            if(dataLen <= 0 || dataLen > 2)
                throw new TelleviaException(-99, "Valor tag EnviarXML esta invalido");

            setEnviarXML(data);
        } else if(tag.equals("CopiaSeguranca")) {
            if(dataLen <= 0 || dataLen > 2)             //tamanho maximo de CopiaSeguranca e EnviarXML é 2
                throw new TelleviaException(-99, "Valor tag CopiaSeguranca esta invalido");

            setCopiaSeguranca(data);
        } else if(tag.equals("LocalArquivos")) {
            setLocalArquivos(data);
        } else if(tag.equals("Concentrador")) {
            // Any value other than exactly "0", "1" or "2" is replaced by "0" instead of being
            // rejected. For example "3", " 1" or "" all store "0".
            if(!(data.equals("0") || data.equals("1") || data.equals("2"))) {
                setConcentrador("0");
                return;
            }

            setConcentrador(data);
        } else if(tag.equals("VersaoDadosEnt")) {
            // VersaoDadosEnt takes 1 to 6 characters, and Impressora below takes 1 to 12.
            if(dataLen <= 0 || dataLen > 6)
                throw new TelleviaException(-99, "Valor tag VersaoDadosEnt esta invalido");

            setVersaoDadosEnt(data);
        }else if(tag.equals("Impressora")) {
            if(dataLen <= 0 || dataLen > 12)
                throw new TelleviaException(-99, "Valor tag Impressora esta invalido");

            setImpressora(data);
        } else
            throw new TelleviaException(-99, "Tag nao encontrada em <CONFIGURACAO>");
    }

    @Override
    public char[] pesquisarTag(String tag) {
        String mainData = null;

        // Uses the same eleven names as inserirTag, and an unknown one throws before any field is
        // read.
        if(tag.equals("codigoDeAtivacao"))
            mainData = getCodigoDeAtivacao();
        else if(tag.equals("marcaSAT"))
            mainData = getMarcaSAT();
        else if(tag.equals("numeroSessao"))
            mainData = getNumeroSessao();
        else if(tag.equals("chaveConsulta"))
            mainData = getChaveConsulta();
        else if(tag.equals("CPF"))
            mainData = getCPF();
        else if(tag.equals("EnviarXML"))
            mainData = getEnviarXML();
        else if(tag.equals("CopiaSeguranca"))
            mainData = getCopiaSeguranca();
        else if(tag.equals("LocalArquivos"))
            mainData = getLocalArquivos();
        else if(tag.equals("Concentrador"))
            mainData = getConcentrador();
        else if(tag.equals("VersaoDadosEnt"))
            mainData = getVersaoDadosEnt();
        else if(tag.equals("Impressora"))
            mainData = getImpressora();
        else
            throw new TelleviaException(-99, "Tag nao encontrada em <CONFIGURACAO>");

        // A tag never inserted yields an empty array, not null. Because marcaSAT and LocalArquivos
        // accept "", callers cannot tell an unset value from an empty one.
        if (mainData == null)
            return "".toCharArray();
        else
            return mainData.toCharArray();
    }

    /**
     * The setters skip the length checks and the Concentrador fallback done in inserirTag, so a
     * value stored through them is kept exactly as passed.
     */
    public void setCPF(String pszCPF) {
        this.pszCPF = pszCPF;
    }

    public void setChaveConsulta(String pszChaveConsulta) {
        this.pszChaveConsulta = pszChaveConsulta;
    }

    public void setCodigoDeAtivacao(String pszCodigoDeAtivacao) {
        this.pszCodigoDeAtivacao = pszCodigoDeAtivacao;
    }

    public void setConcentrador(String pszConcentrador) {
        this.pszConcentrador = pszConcentrador;
    }

    public void setCopiaSeguranca(String pszCopiaSeguranca) {
        this.pszCopiaSeguranca = pszCopiaSeguranca;
    }

    public void setEnviarXML(String pszEnviarXML) {
        this.pszEnviarXML = pszEnviarXML;
    }

    public void setImpressora(String pszImpressora) {
        this.pszImpressora = pszImpressora;
    }

    public void setLocalArquivos(String pszLocalArquivos) {
        this.pszLocalArquivos = pszLocalArquivos;
    }

    public void setMarcaSAT(String pszMarcaSAT) {
        this.pszMarcaSAT = pszMarcaSAT;
    }

    public void setNumeroSessao(String pszNumeroSessao) {
        this.pszNumeroSessao = pszNumeroSessao;
    }

    public void setVersaoDadosEnt(String pszVersaoDadosEnt) {
        this.pszVersaoDadosEnt = pszVersaoDadosEnt;
    }
}
