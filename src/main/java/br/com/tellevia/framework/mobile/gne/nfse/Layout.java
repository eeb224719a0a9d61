package br.com.tellevia.framework.mobile.gne.nfse;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

/**
 * The NFS-e printout: the send XML that NFSe.gerarXmlEnvio writes, laid out as text in the 48
 * columns of the Tellevia printer, whose text carries no command bytes.
 */
public class Layout {

	private static final int COLUNAS = 48;
	private static final String DIVISORIA = new String(new char[COLUNAS]).replace('\0', '-');
	/** Tags of Total and their labels, in print order. */
	private static final String[][] TOTAIS = {{"valServ", "Total dos servicos"}, {"valDed", "Deducoes"},
			{"descInc", "Desconto incondicionado"}, {"descCond", "Desconto condicionado"}, {"valIss", "ISS"},
			{"ValISSRetido", "ISS retido"}, {"valPis", "PIS"}, {"valCofins", "COFINS"}, {"valINSS", "INSS"},
			{"valIR", "IR"}, {"valCSLL", "CSLL"}};

	private Element envio;

	/**
	 * Reads the send XML sptrDocXMLResp (a name in the framework folder, or a path). As in the SAT
	 * layout, sptrDocXML names the document and is not read; processo is "" for the sale, the only
	 * NFS-e printout. A file that cannot be read gives -52.
	 */
	public void inicializaProcesso(String sptrDocXML, String sptrDocXMLResp, String processo, Context context) {
		String[] caminho = Utils.fnTratarStringCaminhoNomeArquivo(sptrDocXMLResp);
		try {
			envio = new SAXBuilder().build(Utils.fnLerLocalArquivoRetornaFile(caminho[1], caminho[0], 0, context))
					.getRootElement();
		} catch (Exception e) {
			throw new TelleviaException(-52, "Erro ao ler arquivo " + sptrDocXMLResp);
		}
	}

	public void xmlVenda(StringBuffer sbMensagem, Context context) {
		Element prestador = filho(envio, "Prestador");
		Element ender = filho(prestador, "enderPrest");
		Element rps = filho(envio, "RPS");
		Element tomador = filho(envio, "Tomador");
		Element total = filho(envio, "Total");

		linha("*NFS-e - RECIBO PROVISORIO DE SERVICOS*", sbMensagem);
		if (texto(envio, "tpAmb").equals("2"))
			linha("*= TESTE =*", sbMensagem);
		linha(DIVISORIA, sbMensagem);
		linha("PRESTADOR CNPJ: " + texto(prestador, "Cnpj"), sbMensagem);
		linha(juntar(ender, "xLgr", "nro", "xBairro", "cMun", "UF", "CEP"), sbMensagem);
		linha("RPS No. " + texto(rps, "rpsNumero") + " Serie " + texto(rps, "rpsSerie"), sbMensagem);
		linha(DIVISORIA, sbMensagem);
		linha("TOMADOR: " + texto(tomador, "razao"), sbMensagem);
		linha("CPF/CNPJ: " + texto(tomador, "cpfCnpjEst"), sbMensagem);
		linha(juntar(tomador, "tipoLgr", "lgr", "nro", "cpl", "bairro", "xMun", "uf", "cep"), sbMensagem);
		linha(DIVISORIA, sbMensagem);

		for (Element servico : filho(envio, "Servicos").getChildren("Servico")) {
			linha(String.format("%03d", Integer.parseInt(texto(servico, "Nitem"))) + " " + texto(servico, "disc"),
					sbMensagem);
			linha("Valor do servico" + Utils.D_ASTERISCO + texto(servico, "valServ"), sbMensagem);
		}
		linha(DIVISORIA, sbMensagem);

		for (String[] t : TOTAIS)
			if (!texto(total, t[0]).isEmpty())
				linha(t[1] + Utils.D_ASTERISCO + texto(total, t[0]), sbMensagem);
		sbMensagem.append("\n\n\n");
	}

	private static void linha(String linha, StringBuffer sb) {
		Utils.escreverPadrao(linha, sb, COLUNAS);
	}

	private static Element filho(Element pai, String nome) {
		Element filho = pai.getChild(nome);
		return filho != null ? filho : new Element(nome);
	}

	private static String texto(Element grupo, String tag) {
		String valor = grupo.getChildText(tag);
		return valor != null ? valor : "";
	}

	/** The values of the tags present, separated by spaces. */
	private static String juntar(Element grupo, String... tags) {
		StringBuilder sb = new StringBuilder();
		for (String tag : tags)
			if (!texto(grupo, tag).isEmpty())
				sb.append(sb.length() > 0 ? " " : "").append(texto(grupo, tag));
		return sb.toString();
	}
}
