package br.com.tellevia.framework.mobile.gne.nfse.xml;

import android.content.Context;
import android.os.Environment;

import br.com.tellevia.framework.mobile.gne.Tags;
import br.com.tellevia.framework.mobile.gne.Utils;

import org.jdom2.Document;

import java.io.File;
import java.util.HashMap;

/**
 * The NFS-e config file, NFSe_Framework.xml in the external root: NFSe\<tag>,
 * NFSe\Prestador\Cnpj and NFSe\Prestador\enderPrest\<tag>.
 */
public class Op_XmlAuxiliar {

	private static final String[] TAGS_NFSE = {"EmpPK", "EmpCK", "EmpCO", "rpsNumero", "rpsSerie", "rpsTipo",
			"natOp", "Operacao", "OPtSn", "incCult", "Status", "tpAmb", "EstadoCFe", "ValAliqISS", "Cnae",
			"Tributavel", "RespRetencao", "TributMunicipio", "IteListServico", "xml", "TimeoutRet",
			"ImpressaoCompleta", "HistoricoXML", "LocalArquivos"};
	private static final String[] TAGS_ENDERPREST = {"tpEnd", "xLgr", "nro", "xBairro", "cMun", "UF", "CEP",
			"Email"};

	private static final HashMap<String, Tags> grupos = new HashMap<String, Tags>();
	private static Document documento;

	static {
		grupos.put("NFSe", new NfseAuxiliar());
		grupos.put("Prestador", new Prestador());
		grupos.put("enderPrest", new EnderPrest());
	}

	/** Loads NFSe_Framework.xml into the shared groups; a missing file leaves them as they are. */
	public static void lerXmlAuxiliar() {
		documento = Utils.fnLerXmlConfiguracao(arquivo(), "NFSe_Framework", grupos);
	}

	public static Tags escolherObj(String tipo) {
		return grupos.get(tipo);
	}

	/** Writes one value at its path into the file loaded by lerXmlAuxiliar. */
	public static void fnGravarValorXML(String caminho, String valor) {
		Utils.fnElementoXml(documento.getRootElement(), caminho).setText(valor);
		Utils.fnGravarXml(documento, arquivo());
	}

	/** Creates NFSe_Framework.xml with every tag empty; an existing file is left unchanged. */
	public void GerarXmlAuxiliar(Context context) {
		if (arquivo().exists())
			return;
		lerXmlAuxiliar();
		for (String tag : TAGS_NFSE)
			Utils.fnElementoXml(documento.getRootElement(), "NFSe\\" + tag);
		Utils.fnElementoXml(documento.getRootElement(), "NFSe\\Prestador\\Cnpj");
		for (String tag : TAGS_ENDERPREST)
			Utils.fnElementoXml(documento.getRootElement(), "NFSe\\Prestador\\enderPrest\\" + tag);
		Utils.fnGravarXml(documento, arquivo());
	}

	private static File arquivo() {
		return new File(Environment.getExternalStorageDirectory(), "NFSe_Framework.xml");
	}
}
