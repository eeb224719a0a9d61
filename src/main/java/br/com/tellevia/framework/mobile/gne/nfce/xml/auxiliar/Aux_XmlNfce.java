/*
 * Holds NFCE values such as the access key, authorization protocol and QR code URL as strings
 * addressed by tag name, written with inserirTag and read back as char arrays with pesquisarTag.
 * Several tag names differ from their fields: ProtocoloAutorizacao maps to protocolo,
 * MsgLeiDoImposto to msgLeiImposto and EmissaoOffLine to emissaoOff. Unknown names throw
 * TelleviaException -121 in both directions.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml.auxiliar;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Tags;

public class Aux_XmlNfce extends Tags
{

	private String protocolo = "";
	private String chaveAcesso = "";
	private String msgLeiImposto = "";
	private String urlQRCode = "";
	private String naoReenvioCont = "";
	private String emissaoOff = "";
	private String RangeCtg = "";

	/**
	 * NaoReenvioCont and EmissaoOffLine accept only "0" or "1", and RangeCtg accepts only a value
	 * of exactly seven characters. For example, "1234567" is stored while "123456" falls through
	 * to the throw. The other four tags are stored unchecked. Valor must be non-null for these
	 * three names because its length is read.
	 */
	public void inserirTag(String Tag, String Valor)
	{
		if (Tag.equals("ChaveAcesso")) 
			setChaveAcesso(Valor);
		else if (Tag.equals("ProtocoloAutorizacao")) 
			setProtocolo(Valor);
		else if (Tag.equals("urlQRCode")) 
			setUrlQRCode(Valor);
		else if (Tag.equals("MsgLeiDoImposto")) 
			setMsgLeiImposto(Valor);
		else if (Tag.equals("NaoReenvioCont") && Valor.length() == 1 && (Valor.equals("0") || Valor.equals("1"))) 
			setNaoReenvioCont(Valor);		
		else if (Tag.equals("EmissaoOffLine") && Valor.length() == 1 && (Valor.equals("0") || Valor.equals("1"))) 
			setEmissaoOff(Valor);
		else if (Tag.equals("RangeCtg") && Valor.length() == 7) 
			setRangeCtg(Valor);
		else
			throw new TelleviaException( -121, "Erro encontrado: Tag " + Tag + " com valor " + Valor + " invalido <NFCE>");
	}

	/**
	 * No format checks are made on read; fields start empty, so unset tags give a zero-length
	 * array.
	 */
	public char[] pesquisarTag(String Tag)
	{
		String item = "";

		if (Tag.equals("ChaveAcesso")) 
			item = getChaveAcesso();
		else if (Tag.equals("ProtocoloAutorizacao")) 
			item = getProtocolo();
		else if (Tag.equals("urlQRCode")) 
			item = getUrlQRCode();
		else if (Tag.equals("MsgLeiDoImposto")) 
			item = getMsgLeiImposto();
		else if (Tag.equals("NaoReenvioCont")) 
			item = getNaoReenvioCont();	
		else if (Tag.equals("EmissaoOffLine")) 
			item = getEmissaoOff();
		else if (Tag.equals("RangeCtg")) 
			item = getRangeCtg();
		else
			throw new TelleviaException( -121, "Erro encontrado: Tag " + Tag + " nao encontrada em <NFCE>");

		return item.toCharArray();
	}

	public String getChaveAcesso()
	{
		return chaveAcesso;
	}

	public String getEmissaoOff()
	{
		return emissaoOff;
	}

	public String getMsgLeiImposto()
	{
		return msgLeiImposto;
	}

	public String getNaoReenvioCont()
	{
		return naoReenvioCont;
	}

	public String getProtocolo()
	{
		return protocolo;
	}

	public String getRangeCtg()
	{
		return RangeCtg;
	}

	public String getUrlQRCode()
	{
		return urlQRCode;
	}

	public void setChaveAcesso(String chaveAcesso)
	{
		this.chaveAcesso = chaveAcesso;
	}

	public void setEmissaoOff(String emissaoOff)
	{
		this.emissaoOff = emissaoOff;
	}

	public void setMsgLeiImposto(String msgLeiImposto)
	{
		this.msgLeiImposto = msgLeiImposto;
	}

	public void setNaoReenvioCont(String naoReenvioCont)
	{
		this.naoReenvioCont = naoReenvioCont;
	}

	public void setProtocolo(String protocolo)
	{
		this.protocolo = protocolo;
	}

	/**
	 * Direct calls skip the seven-character rule that inserirTag applies.
	 */
	public void setRangeCtg(String RangeCtg)
	{
		this.RangeCtg = RangeCtg;
	}

	public void setUrlQRCode(String urlQRCode)
	{
		this.urlQRCode = urlQRCode;
	}

}
