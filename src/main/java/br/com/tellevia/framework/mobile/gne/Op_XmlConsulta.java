package br.com.tellevia.framework.mobile.gne;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;

import xml.XmlElement;

/**
 * Each element is a single field instance, so the values set in preencherXmlConsultaNFCe are what
 * the children bound to Consulta carry when the file is written.
 */
public class Op_XmlConsulta {

	XmlElement Consulta 		 = new XmlElement("Consulta");
	XmlElement ModeloDocumento 	 = new XmlElement("ModeloDocumento");
	XmlElement Versao 			 = new XmlElement("Versao");
	XmlElement tpAmb 			 = new XmlElement("tpAmb");			  
	XmlElement CnpjEmissor		 = new XmlElement("CnpjEmissor");		   
	XmlElement NumeroInicial 	 = new XmlElement("NumeroInicial");
	XmlElement NumeroFinal 		 = new XmlElement("NumeroFinal");	   
	XmlElement Serie   			 = new XmlElement("Serie");
	XmlElement ChaveAcesso 		 = new XmlElement("ChaveAcesso");
	XmlElement DataEmissaoInicial= new XmlElement("DataEmissaoInicial");
	XmlElement DataEmissaoFinal  = new XmlElement("DataEmissaoFinal");

	public String gerarXmlConsulta(Context context){
		try{
			// Binds all ten elements in the info-query layout before writing, so the elements must
			// already hold their values.
			vinculaXML_RetornaInfo();
			return Utils.gravarArquivoXml(Consulta,"XML_Consulta.xml", context);
		}
		catch(Exception ex){
			try{
				// On failure a normalized copy is written instead, leaving Consulta itself
				// unchanged; if that also fails, a TelleviaException carries the second failure's
				// message.
				XmlElement ConsultaPrint = Consulta.copy();
				ConsultaPrint.normalize();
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

		Consulta.children.add(ModeloDocumento);
		Consulta.children.add(Versao);
		Consulta.children.add(tpAmb);	
		Consulta.children.add(CnpjEmissor);

		// Number range only for reprint by range (false) and access key only for reprint by key
		// (true); Serie sits between them in both layouts.
		if(TipoImprimir == false){		   
			Consulta.children.add(NumeroInicial);
			Consulta.children.add(NumeroFinal);			  	  
		}

		Consulta.children.add(Serie);		

		if(TipoImprimir == true)			  
			Consulta.children.add(ChaveAcesso);

	}


	public void vinculaXML_RetornaInfo(){

		Consulta.children.add(ModeloDocumento);
		Consulta.children.add(Versao);
		Consulta.children.add(tpAmb);	
		Consulta.children.add(CnpjEmissor);
		
		Consulta.children.add(NumeroInicial);
		Consulta.children.add(NumeroFinal);

		Consulta.children.add(Serie);
		Consulta.children.add(ChaveAcesso);
		Consulta.children.add(DataEmissaoInicial);
		Consulta.children.add(DataEmissaoFinal);
	}


	/**
	 * Metodo para preenchimento de xml de consulta de imprimir por chave
	 */
	public String preencherXmlConsultaNFCe(String ModelDoc, String  NFIni, String  NFFin,String  NSerie, String  Key, String  DataIni, String  DataFin, String  CNPJ, String tipoAmbiente, Context context){

		// Stored NT codes become schema versions: "15002" gives "3.10" and "400" gives "4.00"; any
		// other stored value is written unchanged.
		String VersaoNT = Utils.pesquisarValor("CONFIGURACAO\\NT\\VersaoNT", 1, context);

		if(VersaoNT.equals("15002"))
			VersaoNT = "3.10";
		else if(VersaoNT.equals("400"))
			VersaoNT = "4.00";

		ModeloDocumento.setValue(ModelDoc);
		Versao.setValue(VersaoNT);
		tpAmb.setValue(tipoAmbiente);
		CnpjEmissor.setValue(CNPJ);
		NumeroInicial.setValue(NFIni);
		NumeroFinal.setValue(NFFin);
		Serie.setValue(NSerie);
		ChaveAcesso.setValue(Key);
		DataEmissaoInicial.setValue(DataIni);
		DataEmissaoFinal.setValue(DataFin);

		return this.gerarXmlConsulta(context);
	}

}
