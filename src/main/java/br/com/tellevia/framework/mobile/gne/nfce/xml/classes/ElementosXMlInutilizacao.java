package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import org.jdom2.Element;

/**
 * The elements of the NFC-e inutilização XML (a range of unused numbers of one series).
 */
public class ElementosXMlInutilizacao {

	public Element inutilizacao = new Element("Inutilizacao");

	public Element modeloDocumento = new Element("ModeloDocumento");
	public Element versao = new Element("Versao");
	public Element cnpjEmissor = new Element("CnpjEmissor");
	public Element ambiente = new Element("tpAmb");
	public Element numeroInicial = new Element("NumeroInicial");
	public Element numeroFinal = new Element("NumeroFinal");
	public Element serie = new Element("Serie");
	public Element justificativa = new Element("Justificativa");

	/** Binds the elements under the root, anew on each call. */
	public void vinculaXml() {
		inutilizacao.removeContent();
		inutilizacao.addContent(modeloDocumento);
		inutilizacao.addContent(versao);
		inutilizacao.addContent(cnpjEmissor);
		inutilizacao.addContent(ambiente);
		inutilizacao.addContent(numeroInicial);
		inutilizacao.addContent(numeroFinal);
		inutilizacao.addContent(serie);
		inutilizacao.addContent(justificativa);
	}
}
