/*
 * Builds the query XML for NFC-e lookups. preencherXmlConsultaNFCe sets the texts of the element
 * fields from its arguments and two configuration values, then calls gerarXmlConsulta, which
 * attaches those elements under Consulta and writes the tree to XML_Consulta.xml. The element
 * fields are instance state, so each keeps its text and its parent between calls.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import android.content.Context;

import br.com.tellevia.framework.mobile.ErrorMessages;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

import org.jdom2.Element;

/**
 * Query XML builder; each Element field is one child element of Consulta.
 */
public class Op_XmlConsulta {

	Element Consulta = new Element("Consulta");
	Element ModeloDocumento = new Element("ModeloDocumento");
	Element Versao = new Element("Versao");
	Element tpAmb = new Element("tpAmb");
	Element CnpjEmissor = new Element("CnpjEmissor");
	Element NumeroInicial = new Element("NumeroInicial");
	Element NumeroFinal = new Element("NumeroFinal");
	Element Serie = new Element("Serie");
	Element ChaveAcesso = new Element("ChaveAcesso");
	Element DataEmissaoInicial = new Element("DataEmissaoInicial");
	Element DataEmissaoFinal = new Element("DataEmissaoFinal");
	Element dhUF = new Element("dhUF");

	/**
	 * Binds the full element set before writing; on failure a second write is tried from a clone's
	 * result, and a failure there becomes TelleviaException.
	 */
	public String gerarXmlConsulta(Context context) {

		String XmlGerado = "";

		try {
			try {
				// JDOM rejects adding an element that already has a parent, so a second call on
				// the same instance fails here and the catch writes a clone of the tree already
				// bound.
				vinculaXML_RetornaInfo();
				XmlGerado = Utils.gravarArquivoXml(Consulta,"XML_Consulta.xml",context);
			} catch (Exception e) {
				Element Xml = Consulta.clone();
				Xml.detach();
				XmlGerado = Utils.gravarArquivoXml(Xml,"XML_Consulta.xml",context);

			}
		} catch (Exception e) {
			throw new TelleviaException(ErrorMessages.appendMessage(e,new StringBuilder("Erro ao criar xml de consulta: ")));
		}

		return XmlGerado;
	}

	/**
	 * true attaches ChaveAcesso without the number range, false the range without the key; Serie
	 * is attached in both cases.
	 */
	public void vinculaXML_ReImprimir(boolean op) {

		Consulta.addContent(ModeloDocumento);
		Consulta.addContent(Versao);
		Consulta.addContent(tpAmb);
		Consulta.addContent(CnpjEmissor);

		if (!op) {
			Consulta.addContent(NumeroInicial);
			Consulta.addContent(NumeroFinal);
		}
		Consulta.addContent(Serie);

		if (op) {
			Consulta.addContent(ChaveAcesso);
		}

	}

	public void vinculaXML_RetornaInfo() {

		Consulta.addContent(ModeloDocumento);
		Consulta.addContent(Versao);
		Consulta.addContent(tpAmb);
		Consulta.addContent(CnpjEmissor);
		Consulta.addContent(NumeroInicial);
		Consulta.addContent(NumeroFinal);
		Consulta.addContent(Serie);
		Consulta.addContent(ChaveAcesso);
		Consulta.addContent(DataEmissaoInicial);
		Consulta.addContent(DataEmissaoFinal);

		// dhUF is attached even when preencherXmlConsultaNFCe left its text unset.
		Consulta.addContent(dhUF);

	}

	public String preencherXmlConsultaNFCe(String ModeloDocumento, String NumeroInicial, String NumeroFinal,
			String Serie, String ChaveAcesso, String DataEmissaoInicial,
			String DataEmissaoFinal, String CnpjEmissor,String tpAmbiente,Context context) {

		String uf = Utils.pesquisarValor("IDE\\cUF", 1,context);
		// versão do leiaute conforme a VersaoNT configurada
		String VersaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1,context);
		// "15002" maps to "3.10" and "400" to "4.00"; any other VersaoNT is written unchanged.
		String Versao = VersaoNT;
		if (VersaoNT.equals("15002"))
			Versao = "3.10";
		else if (VersaoNT.equals("400"))
			Versao = "4.00";

		this.ModeloDocumento.setText(ModeloDocumento);
		this.Versao.setText(Versao);
		this.tpAmb.setText(tpAmbiente);
		this.CnpjEmissor.setText(CnpjEmissor);

		// Blank numbers default to "0" and blank dates to "0000-00-00T00:00:00", so these elements
		// always get text.
		if (NumeroInicial.equals("")) {
			NumeroInicial = "0";
		}

		if (NumeroFinal.equals("")) {
			NumeroFinal = "0";
		}

		this.NumeroInicial.setText(NumeroInicial);
		this.NumeroFinal.setText(NumeroFinal);
		this.Serie.setText(Serie);
		this.ChaveAcesso.setText(ChaveAcesso);

		if (DataEmissaoInicial.equals("")) {
			DataEmissaoInicial = "0000-00-00T00:00:00";
		}

		if (DataEmissaoFinal.equals("")) {
			DataEmissaoFinal = "0000-00-00T00:00:00";
		}

		this.DataEmissaoInicial.setText(DataEmissaoInicial);
		this.DataEmissaoFinal.setText(DataEmissaoFinal);

		// dhUF gets the state code only for a date-only query: both numbers "0" (the defaults
		// above included), series and key blank.
		if (NumeroInicial.trim().equals("0") && NumeroFinal.trim().equals("0")
				&& Serie.trim().equals("") && ChaveAcesso.trim().equals(""))
			this.dhUF.setText(uf);

		return gerarXmlConsulta(context);

	}

}
