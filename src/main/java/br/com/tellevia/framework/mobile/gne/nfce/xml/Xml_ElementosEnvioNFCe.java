package br.com.tellevia.framework.mobile.gne.nfce.xml;

import android.content.Context;

import br.com.tellevia.framework.mobile.gne.Utils;

import org.jdom2.Element;
import org.jdom2.output.XMLOutputter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The sections of an NFC-e sale as persistence fragments: each is the XML text of its group in the
 * NF-e layout (ide, emit, dest, det, total, transp, detPag, infIntermed, infAdic, infRespTec) on
 * one line, so PersistenciaAuxiliar keeps it on one line and finds its fields by tag. Fixed data
 * comes from the NFC-e config (mode 1); sale data comes from CamposCOO, by position as listed at
 * each method. An empty value leaves its tag out.
 */
public class Xml_ElementosEnvioNFCe {

	/** ICMSTot fields in layout order; CamposCOO of the total holds them by position. */
	static final String[] TOTAL = {"vBC", "vICMS", "vICMSDeson", "vFCP", "vBCST", "vST", "vFCPST", "vFCPSTRet",
			"vProd", "vFrete", "vSeg", "vDesc", "vII", "vIPI", "vIPIDevol", "vPIS", "vCOFINS", "vOutro", "vNF",
			"vTotTrib"};

	/** ide from the IDE group, with dhEmi now, cDV of the access key and tpAmb. */
	public String fnGerarIde(Context context) {
		Date agora = new Date();
		Element ide = new Element("ide");
		config(ide, "IDE", new String[]{"cUF", "cNF", "natOp=natOP", "mod=Mod", "serie=Serie", "nNF"}, context);
		tag(ide, "dhEmi", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(agora));
		config(ide, "IDE", new String[]{"tpNF", "idDest", "cMunFG", "tpImp", "tpEmis"}, context);
		String chave = digitos(ide.getChildText("cUF"), 2) + new SimpleDateFormat("yyMM").format(agora)
				+ digitos(Utils.pesquisarValor("EMIT\\CNPJ", 1, context), 14) + digitos(ide.getChildText("mod"), 2)
				+ digitos(ide.getChildText("serie"), 3) + digitos(ide.getChildText("nNF"), 9)
				+ digitos(ide.getChildText("tpEmis"), 1) + digitos(ide.getChildText("cNF"), 8);
		tag(ide, "cDV", fnDigitoVerificador(chave));
		tag(ide, "tpAmb", Utils.pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, context));
		config(ide, "IDE", new String[]{"finNFe=finNfe", "indFinal", "indPres", "indIntermed"}, context);
		tag(ide, "procEmi", "0");
		config(ide, "IDE", new String[]{"verProc"}, context);
		return texto(ide);
	}

	/** emit with enderEmit from the EMIT and EMIT\ENDEREMIT groups. */
	public String fnGerarEmit(Context context) {
		Element emit = new Element("emit");
		config(emit, "EMIT", new String[]{"CNPJ", "CPF", "xNome"}, context);
		Element ender = new Element("enderEmit");
		config(ender, "EMIT\\ENDEREMIT", new String[]{"xLgr", "nro=Nro", "xBairro", "cMun", "xMun", "UF", "CEP"},
				context);
		emit.addContent(ender);
		config(emit, "EMIT", new String[]{"IE", "CRT"}, context);
		return texto(emit);
	}

	/**
	 * dest: [0] consumer document (11 digits CPF, 14 CNPJ, else idEstrangeiro), [1] xNome. No
	 * document, no dest.
	 */
	public String fnGerarDest(String[] CamposCOO) {
		String documento = campo(CamposCOO, 0);
		if (documento.isEmpty())
			return "";
		Element dest = new Element("dest");
		tag(dest, documento.length() == 14 ? "CNPJ" : documento.length() == 11 ? "CPF" : "idEstrangeiro", documento);
		tag(dest, "xNome", campo(CamposCOO, 1));
		tag(dest, "indIEDest", "9");
		return texto(dest);
	}

	/**
	 * det of the current item: [0] cProd, [1] cEAN, [2] xProd, [3] NCM, [4] CFOP, [5] uCom, [6] qCom,
	 * [7] vUnCom, [8] vDesc (decimal comma or point), [9] ICMS group, [10] PIS group, [11] COFINS
	 * group (config group names, e.g. ICMS00, ICMSSN102, PISALIQ, COFINSOUTR). Empty cEAN, NCM and
	 * CFOP take the PROD group's.
	 * vProd is qCom x vUnCom, rounded or truncated (CONFIGURACAO\ArredondarTruncar T) to cents.
	 * Each tax group is the config group of that name with its values; when it holds the rate
	 * (pICMS, pPIS, pCOFINS), its vBC and tax value are worked out from vProd less vDesc.
	 */
	public String fnGerarDet(String[] CamposCOO, Context context) {
		RoundingMode arredondar = Utils.pesquisarValor("CONFIGURACAO\\ArredondarTruncar", 1, context)
				.equalsIgnoreCase("T") ? RoundingMode.DOWN : RoundingMode.HALF_UP;
		String qCom = Utils.fnTratarSeparadorDecimais(campo(CamposCOO, 6));
		String vUnCom = Utils.fnTratarSeparadorDecimais(campo(CamposCOO, 7));
		String vDesc = Utils.fnTratarSeparadorDecimais(campo(CamposCOO, 8));
		BigDecimal vProd = numero(qCom).multiply(numero(vUnCom)).setScale(2, arredondar);
		BigDecimal base = vProd.subtract(numero(vDesc));

		Element det = new Element("det");
		det.setAttribute("nItem", String.valueOf(Utils.getContadorItens()));
		Element prod = new Element("prod");
		tag(prod, "cProd", campo(CamposCOO, 0));
		tag(prod, "cEAN", padrao(campo(CamposCOO, 1), "PROD\\cEAN", context));
		config(prod, "PROD", new String[]{"cBarra"}, context);
		tag(prod, "xProd", campo(CamposCOO, 2));
		tag(prod, "NCM", padrao(campo(CamposCOO, 3), "PROD\\NCM", context));
		config(prod, "PROD", new String[]{"CEST", "indEscala", "CNPJFab", "cBenef"}, context);
		tag(prod, "CFOP", padrao(campo(CamposCOO, 4), "PROD\\CFOP", context));
		tag(prod, "uCom", campo(CamposCOO, 5));
		tag(prod, "qCom", qCom);
		tag(prod, "vUnCom", vUnCom);
		tag(prod, "vProd", vProd.toPlainString());
		tag(prod, "cEANTrib", padrao(Utils.pesquisarValor("PROD\\cEANTrib", 1, context), prod.getChildText("cEAN")));
		config(prod, "PROD", new String[]{"cBarraTrib"}, context);
		tag(prod, "uTrib", campo(CamposCOO, 5));
		tag(prod, "qTrib", qCom);
		tag(prod, "vUnTrib", vUnCom);
		tag(prod, "vDesc", vDesc);
		tag(prod, "indTot", padrao(Utils.pesquisarValor("PROD\\indTot", 1, context), "1"));
		det.addContent(prod);

		Element imposto = new Element("imposto");
		fnGerarImposto(imposto, "ICMS", campo(CamposCOO, 9), base, arredondar, context);
		fnGerarImposto(imposto, "PIS", campo(CamposCOO, 10), base, arredondar, context);
		fnGerarImposto(imposto, "COFINS", campo(CamposCOO, 11), base, arredondar, context);
		det.addContent(imposto);
		return texto(det);
	}

	/** total/ICMSTot: CamposCOO holds the TOTAL fields by position; an empty one is 0.00. */
	public String fnGerarTotal(String[] CamposCOO, Context context) {
		Element icmsTot = new Element("ICMSTot");
		for (int i = 0; i < TOTAL.length; i++)
			tag(icmsTot, TOTAL[i], padrao(campo(CamposCOO, i), "0.00"));
		return texto(new Element("total").addContent(icmsTot));
	}

	/** transp: [0] modFrete, 9 (no freight) when empty. */
	public String fnGerarTransp(String[] CamposCOO, Context context) {
		Element transp = new Element("transp");
		tag(transp, "modFrete", padrao(campo(CamposCOO, 0), "9"));
		return texto(transp);
	}

	/**
	 * detPag of the current payment: [0] tPag, [1] vPag, then the card, when given: [2] tpIntegra,
	 * [3] CNPJ, [4] tBand, [5] cAut.
	 */
	public String fnGerarPag(String[] CamposCOO, Context context) {
		Element detPag = new Element("detPag");
		tag(detPag, "tPag", campo(CamposCOO, 0));
		tag(detPag, "vPag", campo(CamposCOO, 1));
		Element card = new Element("card");
		String[] cartao = {"tpIntegra", "CNPJ", "tBand", "cAut"};
		for (int i = 0; i < cartao.length; i++)
			tag(card, cartao[i], campo(CamposCOO, i + 2));
		if (card.getContentSize() > 0)
			detPag.addContent(card);
		return texto(detPag);
	}

	/** infIntermed from its config group; none when no CNPJ is set. */
	public String fnGerarInfIntermed(Context context) {
		return grupoConfig("infIntermed", "infIntermed", new String[]{"CNPJ", "idCadIntTran"}, context);
	}

	/** infAdic: [0] infAdFisco, [1] infCpl; none when both are empty. */
	public String fnGerarEncerramento(String[] CamposCOO, Context context) {
		Element infAdic = new Element("infAdic");
		tag(infAdic, "infAdFisco", campo(CamposCOO, 0));
		tag(infAdic, "infCpl", campo(CamposCOO, 1));
		return infAdic.getContentSize() == 0 ? "" : texto(infAdic);
	}

	/** infRespTec from its config group; none when no CNPJ is set. */
	public String fnGerarInfRespTec(Context context) {
		return grupoConfig("infRespTec", "infRespTec", new String[]{"CNPJ", "xContato", "email", "fone=Fone"},
				context);
	}

	/** Modulo 11 check digit of the 43 digits of an access key (0 for results 10 and 11). */
	private static String fnDigitoVerificador(String chave) {
		int soma = 0;
		int peso = 2;
		for (int i = chave.length() - 1; i >= 0; i--) {
			soma += (chave.charAt(i) - '0') * peso;
			peso = peso == 9 ? 2 : peso + 1;
		}
		int digito = 11 - soma % 11;
		return String.valueOf(digito >= 10 ? 0 : digito);
	}

	private static void fnGerarImposto(Element imposto, String tipo, String grupo, BigDecimal base,
									   RoundingMode arredondar, Context context) {
		Element valores = grupo.isEmpty() ? null : Op_XmlAuxiliar.fnRetornarGrupoXml(grupo, context);
		if (valores == null)
			return;
		for (Element valor : valores.getChildren())
			valor.setText(Utils.pesquisarValor(grupo + "\\" + valor.getName(), 1, context));
		String aliquota = valores.getChildText("p" + tipo);
		if (!Utils.fnTaVazio(aliquota)) {
			altera(valores, "vBC", base.setScale(2, arredondar).toPlainString());
			altera(valores, "v" + tipo, base.multiply(numero(aliquota)).divide(new BigDecimal(100))
					.setScale(2, arredondar).toPlainString());
		}
		valores.getChildren().removeIf(valor -> valor.getText().isEmpty());
		// PIS and COFINS groups are named Aliq, Qtde, Outr in the layout; PISST and COFINSST stand
		// beside PIS and COFINS.
		String resto = grupo.substring(Math.min(tipo.length(), grupo.length()));
		if (tipo.equals("ICMS") || resto.equals("ST") || resto.isEmpty()) {
			imposto.addContent(resto.equals("ST") && !tipo.equals("ICMS") ? valores : new Element(tipo).addContent(valores));
		} else {
			valores.setName(tipo + resto.charAt(0) + resto.substring(1).toLowerCase());
			imposto.addContent(new Element(tipo).addContent(valores));
		}
	}

	private static String grupoConfig(String nome, String grupo, String[] tags, Context context) {
		Element elemento = new Element(nome);
		config(elemento, grupo, tags, context);
		return elemento.getChild("CNPJ") == null ? "" : texto(elemento);
	}

	/** Adds each "xmlName=configTag" (or "tag") of the group, read through Utils.pesquisarValor. */
	private static void config(Element pai, String grupo, String[] tags, Context context) {
		for (String par : tags) {
			String[] nomes = par.split("=");
			tag(pai, nomes[0], Utils.pesquisarValor(grupo + "\\" + nomes[nomes.length - 1], 1, context));
		}
	}

	private static void tag(Element pai, String nome, String valor) {
		if (!Utils.fnTaVazio(valor))
			pai.addContent(new Element(nome).setText(valor));
	}

	private static void altera(Element grupo, String nome, String valor) {
		if (grupo.getChild(nome) != null)
			grupo.getChild(nome).setText(valor);
	}

	private static String padrao(String valor, String caminhoOuValor, Context context) {
		return valor.isEmpty() ? Utils.pesquisarValor(caminhoOuValor, 1, context) : valor;
	}

	private static String padrao(String valor, String valorPadrao) {
		return valor.isEmpty() ? valorPadrao : valor;
	}

	private static String campo(String[] campos, int i) {
		return campos != null && i < campos.length && campos[i] != null ? campos[i].trim() : "";
	}

	private static BigDecimal numero(String valor) {
		return Utils.fnTaVazio(valor) ? BigDecimal.ZERO : new BigDecimal(Utils.fnTratarSeparadorDecimais(valor));
	}

	private static String digitos(String valor, int tamanho) {
		String numero = valor == null ? "" : valor;
		while (numero.length() < tamanho)
			numero = "0" + numero;
		return numero;
	}

	private static String texto(Element elemento) {
		return new XMLOutputter().outputString(elemento);
	}
}
