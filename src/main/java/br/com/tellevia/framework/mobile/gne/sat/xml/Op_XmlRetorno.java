package br.com.tellevia.framework.mobile.gne.sat.xml;

import android.content.Context;
import android.os.Environment;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

import org.jdom2.Element;
import org.jdom2.filter.Filters;
import org.jdom2.input.SAXBuilder;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the CF-e that the SAT returns (a sale's CFe, a cancellation's CFeCanc) into the groups
 * the extract prints, each a map of the group's tags by name (nested tags flattened, so emit
 * holds xLgr of enderEmit and total holds vProd of ICMSTot). ide also gets "chave", the 44
 * digits of the key the extract is about.
 */
public class Op_XmlRetorno {

	protected HashMap<String, String> retEmit = new HashMap<String, String>();
	protected HashMap<String, String> retIde = new HashMap<String, String>();
	protected HashMap<String, String> retDest = new HashMap<String, String>();
	protected HashMap<String, String> retTotal = new HashMap<String, String>();
	protected HashMap<String, String> retEntrega = new HashMap<String, String>();
	protected HashMap<String, String> retMsg = new HashMap<String, String>();
	protected ArrayList<HashMap<String, String>> listaDetArray = new ArrayList<HashMap<String, String>>();
	protected ArrayList<HashMap<String, String>> listaPagArray = new ArrayList<HashMap<String, String>>();
	protected String vTroco = null;

	private String xmlRetorno = null;
	private String chaveConsulta = null;

	public void lerXMLVendaTellevia(String xmlResp, Context context) {
		Element infCFe = lerInfCFe(xmlResp);
		retIde.put("chave", infCFe.getAttributeValue("Id").substring(3));
	}

	/**
	 * The cancellation's extract is about the cancelled CF-e: its key (chCanc) and its emission
	 * (dEmi, hEmi beside the cancellation's ide).
	 */
	public void lerXMLCancelamentoTellevia(String xmlResp, Context context) {
		Element infCFe = lerInfCFe(xmlResp);
		retIde.put("chave", infCFe.getAttributeValue("chCanc").substring(3));
		if (infCFe.getChild("dEmi") != null) {
			retIde.put("dEmi", infCFe.getChildText("dEmi"));
			retIde.put("hEmi", infCFe.getChildText("hEmi"));
		}
	}

	/**
	 * Keeps the CF-e last read as the SAT's extended info: the file "<Id>.xml" in the external
	 * root and its Id in CONFIGURACAO\chaveConsulta. Nothing when no CF-e was read.
	 */
	public void fnPreencherInfoEstendida(Context context) {
		if (chaveConsulta == null)
			return;
		Utils.fnGravarLocalArquivo(xmlRetorno, chaveConsulta, ".xml",
				Environment.getExternalStorageDirectory().getPath(), 2, context);
		Utils.RegAlterarValor("CONFIGURACAO\\chaveConsulta", chaveConsulta, 2, context);
	}

	private Element lerInfCFe(String xml) {
		Element infCFe = null;
		try {
			infCFe = new SAXBuilder().build(new StringReader(xml)).getRootElement().getChild("infCFe");
		} catch (Exception e) {
		}
		if (infCFe == null)
			throw new TelleviaException(-99, "XML de retorno do SAT invalido");

		retIde = tags(infCFe.getChild("ide"));
		retEmit = tags(infCFe.getChild("emit"));
		retDest = tags(infCFe.getChild("dest"));
		retEntrega = tags(infCFe.getChild("entrega"));
		retTotal = tags(infCFe.getChild("total"));
		retMsg = tags(infCFe.getChild("infAdic"));
		listaDetArray = new ArrayList<HashMap<String, String>>();
		for (Element det : infCFe.getChildren("det"))
			listaDetArray.add(tags(det.getChild("prod")));
		listaPagArray = new ArrayList<HashMap<String, String>>();
		Element pgto = infCFe.getChild("pgto");
		if (pgto != null)
			for (Element mp : pgto.getChildren("MP"))
				listaPagArray.add(tags(mp));
		vTroco = pgto == null ? null : pgto.getChildText("vTroco");

		xmlRetorno = xml;
		chaveConsulta = infCFe.getAttributeValue("Id");
		return infCFe;
	}

	private static HashMap<String, String> tags(Element grupo) {
		HashMap<String, String> valores = new HashMap<String, String>();
		if (grupo != null)
			for (Element tag : grupo.getDescendants(Filters.element()))
				if (tag.getChildren().isEmpty())
					valores.put(tag.getName(), tag.getText());
		return valores;
	}
}
