/*
 * Keeps the provider CNPJ of the Prestador config group; only the tag Cnpj is accepted, and any
 * other throws TelleviaException.
 */
package br.com.tellevia.framework.mobile.gne.nfse.xml;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

// NFSe\Prestador: o CNPJ do prestador
class Prestador extends Tags {

	/**
	 * Empty until a value is inserted, so an earlier read gives an empty array.
	 */
	String cnpj = "";

	@Override
	public void inserirTag(String nome_Tag, String valor) {
		if (!nome_Tag.equals("Cnpj"))
			throw new TelleviaException("Tag nao encontrada em <Prestador>");
		cnpj = valor;
	}

	@Override
	public char[] pesquisarTag(String nome_Tag) {
		if (!nome_Tag.equals("Cnpj"))
			throw new TelleviaException("Tag nao encontrada em <Prestador>");
		return cnpj.toCharArray();
	}
}
