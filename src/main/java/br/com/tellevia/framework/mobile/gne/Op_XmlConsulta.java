/*
 * Builds a JDOM query document rooted at Consulta and writes it as XML_Consulta.xml through
 * Utils.gravarArquivoXml, returning that call's result. The child elements are fields created once
 * per instance. preencherXmlConsultaNFCe sets their text, and gerarXmlConsulta then attaches every
 * child to Consulta and writes the tree. vinculaXML_ReImprimir attaches a smaller set instead.
 * Because the children are shared fields and JDOM lets an element have only one parent, whichever
 * linking method runs first fixes the tree's shape.
 */
package br.com.tellevia.framework.mobile.gne;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

import org.jdom2.Element;

public class Op_XmlConsulta {

	/**
	 * Root element. Every other field is attached to it as a direct child, in the order the
	 * vincula methods add them.
	 */
	Element Consulta 		 = new Element("Consulta");
	Element ModeloDocumento 	 = new Element("ModeloDocumento");
	Element Versao 			 = new Element("Versao");
	Element tpAmb 			 = new Element("tpAmb");			  
	Element CnpjEmissor		 = new Element("CnpjEmissor");		   
	Element NumeroInicial 	 = new Element("NumeroInicial");
	Element NumeroFinal 		 = new Element("NumeroFinal");	   
	Element Serie   			 = new Element("Serie");
	Element ChaveAcesso 		 = new Element("ChaveAcesso");
	Element DataEmissaoInicial= new Element("DataEmissaoInicial");
	Element DataEmissaoFinal  = new Element("DataEmissaoFinal");

	/**
	 * If any add in vinculaXML_RetornaInfo throws, the catch path writes whatever Consulta already
	 * holds. JDOM rejects an element that already has a parent, so this happens after an earlier
	 * link or on a second call.
	 */
	public String gerarXmlConsulta(Context context){
		try{
			vinculaXML_RetornaInfo();
			return Utils.gravarArquivoXml(Consulta,"XML_Consulta.xml", context);
		}
		catch(Exception ex){
			try{
				// On failure a normalized copy is written instead, leaving Consulta itself
				// unchanged; if that also fails, a TelleviaException carries the second failure's
				// message.
				Element ConsultaPrint = Consulta.clone();
				ConsultaPrint.detach();
				return Utils.gravarArquivoXml(ConsultaPrint,"XML_Consulta.xml", context);
			}
			catch(Exception ex1){
				throw new TelleviaException("Erro ao criar xml de consulta: " + ex1.getMessage());
			}
		}

	}


	/**
	 * Vincula os elementos da consulta de reimpressao; por chave de acesso quando TipoImprimir e true,
	 * por faixa de numeracao quando false.
	 * */
	public void vinculaXML_ReImprimir(boolean TipoImprimir){

		Consulta.addContent(ModeloDocumento);
		Consulta.addContent(Versao);
		Consulta.addContent(tpAmb);	
		Consulta.addContent(CnpjEmissor);

		// Range mode (false) sends NumeroInicial and NumeroFinal before Serie, while key mode
		// (true) sends ChaveAcesso after Serie. Serie is sent in both modes.
		if(TipoImprimir == false){		   
			Consulta.addContent(NumeroInicial);
			Consulta.addContent(NumeroFinal);			  	  
		}

		Consulta.addContent(Serie);		

		if(TipoImprimir == true)			  
			Consulta.addContent(ChaveAcesso);

	}


	/**
	 * Attaches all ten children whether or not they have text, so unset fields still appear as
	 * empty elements.
	 */
	public void vinculaXML_RetornaInfo(){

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
	}


	/**
	 * Metodo para preenchimento de xml de consulta de imprimir por chave
	 */
	public String preencherXmlConsultaNFCe(String ModelDoc, String  NFIni, String  NFFin,String  NSerie, String  Key, String  DataIni, String  DataFin, String  CNPJ, String tipoAmbiente, Context context){

		String VersaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);

		// Maps the stored code to the version text: "15002" becomes "3.10" and "400" becomes
		// "4.00". Any other value is sent unchanged.
		if(VersaoNT.equals("15002"))
			VersaoNT = "3.10";
		else if(VersaoNT.equals("400"))
			VersaoNT = "4.00";

		// JDOM keeps these same element objects when they are attached later, so text set here
		// appears in the written tree.
		ModeloDocumento.setText(ModelDoc);
		Versao.setText(VersaoNT);
		tpAmb.setText(tipoAmbiente);
		CnpjEmissor.setText(CNPJ);
		NumeroInicial.setText(NFIni);
		NumeroFinal.setText(NFFin);
		Serie.setText(NSerie);
		ChaveAcesso.setText(Key);
		DataEmissaoInicial.setText(DataIni);
		DataEmissaoFinal.setText(DataFin);

		return this.gerarXmlConsulta(context);
	}

}
