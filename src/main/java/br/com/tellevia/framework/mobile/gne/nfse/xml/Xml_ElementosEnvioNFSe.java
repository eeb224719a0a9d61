package br.com.tellevia.framework.mobile.gne.nfse.xml;

import br.com.tellevia.framework.mobile.gne.Utils;

import org.jdom2.Element;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The NFS-e send XML: Envio with ModeloDocumento, tpAmb, Prestador and RPS from the config file
 * loaded by Op_XmlAuxiliar.lerXmlAuxiliar, then Tomador, Servicos and Total from the persistence
 * lines (tag#valor entries; empty values are left out).
 */
public class Xml_ElementosEnvioNFSe {

	private static final String[] TAGS_RPS = {"rpsNumero", "rpsSerie", "rpsTipo", "natOp", "Operacao", "OPtSn",
			"incCult", "Cnae", "ValAliqISS", "Tributavel", "RespRetencao", "TributMunicipio", "IteListServico"};
	private static final String[] TAGS_ENDERPREST = {"tpEnd", "xLgr", "nro", "xBairro", "cMun", "UF", "CEP",
			"Email"};
	/** Service values summed into Total. */
	private static final List<String> TAGS_TOTAL = Arrays.asList("valServ", "ValISSRetido", "valIss", "descCond",
			"descInc", "valDed", "valPis", "valCofins", "valINSS", "valIR", "valCSLL");

	public Element envio = new Element("Envio");
	Element Tomador = new Element("Tomador");
	Element Servicos = new Element("Servicos");
	Element Total = new Element("Total");

	private final LinkedHashMap<String, BigDecimal> totais = new LinkedHashMap<String, BigDecimal>();

	public void vinculaAbertura() {
		envio.addContent(new Element("ModeloDocumento").setText("NFSe"));
		envio.addContent(new Element("tpAmb").setText(config("NFSe", "tpAmb")));

		Element prestador = new Element("Prestador");
		prestador.addContent(new Element("Cnpj").setText(config("Prestador", "Cnpj")));
		Element enderPrest = new Element("enderPrest");
		for (String tag : TAGS_ENDERPREST)
			vincularCampo(enderPrest, tag, config("enderPrest", tag));
		prestador.addContent(enderPrest);
		envio.addContent(prestador);

		Element rps = new Element("RPS");
		for (String tag : TAGS_RPS)
			vincularCampo(rps, tag, config("NFSe", tag));
		envio.addContent(rps);

		envio.addContent(Tomador);
		envio.addContent(Servicos);
	}

	/** One service: its tag#valor entries, Nitem among them; the values of TAGS_TOTAL are summed. */
	public void vinculaVenda(String[] venda) {
		Element servico = new Element("Servico");
		vincularCampos(servico, venda);
		for (Element campo : servico.getChildren())
			if (TAGS_TOTAL.contains(campo.getName()))
				totais.merge(campo.getName(), new BigDecimal(campo.getText()), BigDecimal::add);
		Servicos.addContent(servico);
	}

	/** The taker from the opening, the sums of the services and the closing (null when absent). */
	public void vinculaTot(String[] abertura, String[] encerra) {
		vincularCampos(Tomador, abertura);
		for (String tag : totais.keySet())
			vincularCampo(Total, tag, totais.get(tag).setScale(2, RoundingMode.HALF_UP).toPlainString());
		vincularCampos(Total, encerra);
		envio.addContent(Total);
	}

	private static void vincularCampos(Element grupo, String[] campos) {
		if (campos == null)
			return;
		for (String campo : campos) {
			if (campo == null)
				continue;
			String[] tagValor = campo.split("\\" + Utils.D_CERQUILHA, 2);
			if (tagValor.length == 2)
				vincularCampo(grupo, tagValor[0], tagValor[1]);
		}
	}

	private static void vincularCampo(Element grupo, String tag, String valor) {
		if (!valor.isEmpty())
			grupo.addContent(new Element(tag).setText(valor));
	}

	private static String config(String grupo, String tag) {
		return new String(Op_XmlAuxiliar.escolherObj(grupo).pesquisarTag(tag));
	}
}
