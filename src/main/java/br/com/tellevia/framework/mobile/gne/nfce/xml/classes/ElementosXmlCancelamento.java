package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import org.jdom2.Element;

/**
 * The elements of the NFC-e cancellation event XML. Each field is one element named as its tag;
 * model and version go under the root, the event data under a single Evento.
 */
public class ElementosXmlCancelamento {

	public Element EnvioEvento = new Element("EnvioEvento");
	public Element Evento = new Element("Evento");

	public Element ModeloDocumento = new Element("ModeloDocumento");
	public Element Versao = new Element("Versao");
	public Element NtfCnpjEmissor = new Element("NtfCnpjEmissor");
	public Element NtfNumero = new Element("NtfNumero");
	public Element NtfSerie = new Element("NtfSerie");
	public Element tpAmb = new Element("tpAmb");
	public Element ChaAcesso = new Element("ChaAcesso");
	public Element EveDh = new Element("EveDh");
	public Element EveFusoHorario = new Element("EveFusoHorario");
	public Element EveTp = new Element("EveTp");
	public Element EvenSeq = new Element("EvenSeq");
	public Element EvenProt = new Element("EvenProt");
	public Element EveDesc = new Element("EveDesc");
	public Element EvexJust = new Element("EvexJust");

	/**
	 * Binds the elements under the root, anew on each call; EvenProt only when comProtocolo.
	 */
	public void vincularXml(boolean comProtocolo) {
		EnvioEvento.removeContent();
		Evento.removeContent();
		EnvioEvento.addContent(ModeloDocumento);
		EnvioEvento.addContent(Versao);
		EnvioEvento.addContent(Evento);
		Evento.addContent(NtfCnpjEmissor);
		Evento.addContent(ChaAcesso);
		Evento.addContent(NtfNumero);
		Evento.addContent(NtfSerie);
		Evento.addContent(tpAmb);
		Evento.addContent(EveDh);
		Evento.addContent(EveFusoHorario);
		Evento.addContent(EveTp);
		Evento.addContent(EvenSeq);
		if (comProtocolo)
			Evento.addContent(EvenProt);
		Evento.addContent(EveDesc);
		Evento.addContent(EvexJust);
	}

	/** Takes the element out of the tree it is bound to. */
	public void retirarElemento(Element elemento) {
		elemento.detach();
	}
}
