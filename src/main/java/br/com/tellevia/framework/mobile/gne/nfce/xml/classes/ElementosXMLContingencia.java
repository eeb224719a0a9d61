package br.com.tellevia.framework.mobile.gne.nfce.xml.classes;

import org.jdom2.Element;

/**
 * The elements of the contingency XML: the number and series of the note.
 */
public class ElementosXMLContingencia {

	public Element contingencia = new Element("Contingencia");

	public Element nNF = new Element("nNF");
	public Element serie = new Element("serie");

	/** Binds the elements under the root, anew on each call. */
	public void vinculaXml() {
		contingencia.removeContent();
		contingencia.addContent(nNF);
		contingencia.addContent(serie);
	}
}
