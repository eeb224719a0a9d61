package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

/**
 * Tag que descreve a configuração de e-mail
 * 
 */
public class Email extends Tags {

    /**
     * Tag que descreve o servidor de e-mail
     */
    private String servidor = "";

    /**
     * Tag que descreve a conta de e-mail
     */
    private String conta = "";

    /**
     * Tag que descreve a senha de e-mail
     */
    private String senha = "";

    /**
     * Tag que descreve a porta de e-mail
     */
    private String porta = "";

    /**
     * @return o conta
     */
    public String getConta() {
	return this.conta;
    }

    /**
     * @return o porta
     */
    public String getPorta() {
	return this.porta;
    }

    /**
     * @return o senha
     */
    public String getSenha() {
	return this.senha;
    }

    /**
     * @return o servidor
     */
    public String getServidor() {
	return this.servidor;
    }

    /**
     * @param tag Tag que vai ser inserida o valor
     * @param args Valor que vai ser inserido na tag
     */
    @Override
    public void inserirTag(final String tag, final String args) {

	// The length is read before the tag is checked. A null args therefore throws
	// NullPointerException even for an unknown tag.
	final int length = args.length();

	if (tag.equals("ServidorSMTP")) {

	    if ((length >= 5) && (length <= 200) || (length == 0)) {
		this.setServidor(args);
	    } else {
		throw new TelleviaException("Erro na quantidade de caracteres <ServidorSMTP>");
	    }

	} else if (tag.equals("Conta")) {

	    // Same rule as ServidorSMTP: empty, or 5 to 200 characters.
	    if ((length >= 5) && (length <= 200) || (length == 0)) {
		this.setConta(args);
	    } else {
		throw new TelleviaException("Erro na quantidade de caracteres <Conta>");
	    }

	} else if (tag.equals("Senha")) {

	    // Any content up to 50 characters is accepted, including an empty string.
	    if (length <= 50) {
		this.setSenha(args);
	    } else {
		throw new TelleviaException("Erro na quantidade de caracteres <Senha>");
	    }

	} else if (tag.equals("Porta")) {

	    // Only the length is checked: "65535" fits exactly, but "abcde" also passes.
	    if (length <= 5) {
		this.setPorta(args);
	    } else {
		throw new TelleviaException("Erro na quantidade de caracteres <Porta>");
	    }

	} else {
	    // An unknown tag throws without an error code, and the stored values stay as they were.
	    throw new TelleviaException("Tag nao encontrada em <CONFIGURACAO><EMAIL>");
	}
    }

    /**
     * @param tag Tag a ser pesquisada
     */
    @Override
    public char[] pesquisarTag(final String tag) {

	String retorno = null;

	if (tag.equals("ServidorSMTP")) {
	    retorno = this.getServidor();
	} else if (tag.equals("Conta")) {
	    retorno = this.getConta();
	} else if (tag.equals("Senha")) {
	    retorno = this.getSenha();
	} else if (tag.equals("Porta")) {
	    retorno = this.getPorta();
	} else {
	    throw new TelleviaException("Tag nao encontrada em <CONFIGURACAO><EMAIL>");
	}

	// A field never set returns an empty array, since all fields start as "".
	return retorno.toCharArray();
    }

    /**
     * @param conta o conta a ser inserido
     */
    public void setConta(final String conta) {
	this.conta = conta;
    }

    /**
     * @param porta o porta a ser inserido
     */
    public void setPorta(final String porta) {
	this.porta = porta;
    }

    /**
     * @param senha o senha a ser inserido
     */
    public void setSenha(final String senha) {
	this.senha = senha;
    }

    /**
     * @param servidor o servidor a ser inserido
     */
    public void setServidor(final String servidor) {
	this.servidor = servidor;
    }

}
