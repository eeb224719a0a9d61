package br.com.tellevia.framework.mobile.gne.nfce.xml;

import android.content.Context;

import br.com.tellevia.framework.mobile.ErrorMessages;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

import d1.l_2;

/**
 * Query XML builder; each l_2 field is one child element of Consulta.
 */
public class Op_XmlConsulta {

	l_2 Consulta = new l_2("Consulta");
	l_2 ModeloDocumento = new l_2("ModeloDocumento");
	l_2 Versao = new l_2("Versao");
	l_2 tpAmb = new l_2("tpAmb");
	l_2 CnpjEmissor = new l_2("CnpjEmissor");
	l_2 NumeroInicial = new l_2("NumeroInicial");
	l_2 NumeroFinal = new l_2("NumeroFinal");
	l_2 Serie = new l_2("Serie");
	l_2 ChaveAcesso = new l_2("ChaveAcesso");
	l_2 DataEmissaoInicial = new l_2("DataEmissaoInicial");
	l_2 DataEmissaoFinal = new l_2("DataEmissaoFinal");
	l_2 dhUF = new l_2("dhUF");

	/**
	 * Binds the full element set before writing; on failure a second write is tried from a_6's
	 * result, and a failure there becomes TelleviaException.
	 */
	public String gerarXmlConsulta(Context context) {

		String XmlGerado = "";

		try {
			try {
				vinculaXML_RetornaInfo();
				XmlGerado = Utils.gravarArquivoXml(Consulta,"XML_Consulta.xml",context);
			} catch (Exception e) {
				l_2 Xml = Consulta.a_6();
				Xml.e();
				XmlGerado = Utils.gravarArquivoXml(Xml,"XML_Consulta.xml",context);

			}
		} catch (Exception e) {
			throw new TelleviaException(ErrorMessages.appendMessage(e,new StringBuilder("Erro ao criar xml de consulta: ")));
		}

		return XmlGerado;
	}

	/**
	 * When op is true, ChaveAcesso is bound in place of NumeroInicial and NumeroFinal.
	 */
	public void vinculaXML_ReImprimir(boolean op) {

		Consulta.g.add(ModeloDocumento);
		Consulta.g.add(Versao);
		Consulta.g.add(tpAmb);
		Consulta.g.add(CnpjEmissor);

		if (!op) {
			Consulta.g.add(NumeroInicial);
			Consulta.g.add(NumeroFinal);
		}
		Consulta.g.add(Serie);

		if (op) {
			Consulta.g.add(ChaveAcesso);
		}

	}

	public void vinculaXML_RetornaInfo() {

		Consulta.g.add(ModeloDocumento);
		Consulta.g.add(Versao);
		Consulta.g.add(tpAmb);
		Consulta.g.add(CnpjEmissor);
		Consulta.g.add(NumeroInicial);
		Consulta.g.add(NumeroFinal);
		Consulta.g.add(Serie);
		Consulta.g.add(ChaveAcesso);
		Consulta.g.add(DataEmissaoInicial);
		Consulta.g.add(DataEmissaoFinal);

		Consulta.g.add(dhUF);

	}

	public String preencherXmlConsultaNFCe(String ModeloDocumento, String NumeroInicial, String NumeroFinal,
			String Serie, String ChaveAcesso, String DataEmissaoInicial,
			String DataEmissaoFinal, String CnpjEmissor,String tpAmbiente,Context context) {

		String uf = Utils.pesquisarValor("IDE\\cUF", 1,context);
		// versão do leiaute conforme a VersaoNT configurada
		String VersaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1,context);
		String Versao = VersaoNT;
		// VersaoNT 15002 maps to 3.10 and 400 maps to 4.00; any other value is used as the version
		// unchanged.
		if (VersaoNT.equals("15002"))
			Versao = "3.10";
		else if (VersaoNT.equals("400"))
			Versao = "4.00";

		this.ModeloDocumento.e(ModeloDocumento);
		this.Versao.e(Versao);
		this.tpAmb.e(tpAmbiente);
		this.CnpjEmissor.e(CnpjEmissor);

		// Empty range bounds become "0", which the dhUF check below treats as no number given.
		if (NumeroInicial.equals("")) {
			NumeroInicial = "0";
		}

		if (NumeroFinal.equals("")) {
			NumeroFinal = "0";
		}

		this.NumeroInicial.e(NumeroInicial);
		this.NumeroFinal.e(NumeroFinal);
		this.Serie.e(Serie);
		this.ChaveAcesso.e(ChaveAcesso);

		// Empty dates are sent as an all-zero date and time.
		if (DataEmissaoInicial.equals("")) {
			DataEmissaoInicial = "0000-00-00T00:00:00";
		}

		if (DataEmissaoFinal.equals("")) {
			DataEmissaoFinal = "0000-00-00T00:00:00";
		}

		this.DataEmissaoInicial.e(DataEmissaoInicial);
		this.DataEmissaoFinal.e(DataEmissaoFinal);

		// dhUF is filled with the configured cUF only when no number range, series or key was
		// given.
		if (NumeroInicial.trim().equals("0") && NumeroFinal.trim().equals("0")
				&& Serie.trim().equals("") && ChaveAcesso.trim().equals(""))
			this.dhUF.e(uf);

		return gerarXmlConsulta(context);

	}

}
