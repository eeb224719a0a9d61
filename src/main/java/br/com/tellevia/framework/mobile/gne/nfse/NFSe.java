package br.com.tellevia.framework.mobile.gne.nfse;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Persistencia;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlConsulta;
import br.com.tellevia.framework.mobile.gne.nfse.xml.Objetos;
import br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfse.xml.Xml_ElementosEnvioNFSe;

import org.jdom2.Document;
import org.jdom2.output.XMLOutputter;

import java.util.ArrayList;
import java.util.Arrays;

public class NFSe extends Utils {

	private Persistencia objPers;
	private Context context;
	private ArrayList<String[]> listaVenda;
	private String[] persAbertura, persEncerra, persVenda;
	/**
	 * Built once when the class loads and shared by every NFSe instance. GerarXmlAuxiliar works on
	 * this object.
	 */
	public static Op_XmlAuxiliar xmlAuxi = (Op_XmlAuxiliar) Objetos
			.getInstance(5);

	public NFSe(Context contexto) {
		context = contexto;
	}

	/**
	 * Rebuilds persAbertura, listaVenda and persEncerra from the persistence file. gerarXmlEnvio
	 * relies on these being freshly read.
	 */
	private void separarListasPersistencia() {
		// -Esta metodo ira pegar os dados do arquivo de persistencia e separar
		// por tipo

		ArrayList<String> todasTagsArquivo = new ArrayList<String>();
		lerPersistenciaPorLinha(todasTagsArquivo, context);
		int qtdLinhas = todasTagsArquivo.size();
		String tipoLinha;

		Op_XmlAuxiliar.lerXmlAuxiliar();

		ArrayList<String> lisTmp = new ArrayList<String>();

		persAbertura = new String[11];
		persEncerra = null;
		persVenda = new String[100];
		// Recreated on every call, so sale lines from an earlier read do not pile up.
		listaVenda = new ArrayList<String[]>();

		// Gerar Array de Persistência
		String ultimo = "";
		for (int i = 0; i < qtdLinhas; i++) {
			lisTmp.clear();
			lisTmp.addAll(0, Arrays.asList(todasTagsArquivo.get(i).split(
					"\\" + D_ASTERISCO)));

			if (!fnTaVazio(lisTmp.get(0))) {

				// After "NS" is removed, the first character is the line type and the rest is the
				// item number kept in ultimo. For example, "NS13" gives type "1" and ultimo "3".
				ultimo = lisTmp.get(0).replace("NS", "")
						.substring(1, lisTmp.get(0).replace("NS", "").length());
				tipoLinha = lisTmp.get(0).replace("NS", "").substring(0, 1);
			} else {
				// An empty first field gets type "6". No branch handles it, so the line is skipped
				// and ultimo keeps its previous value.
				tipoLinha = "6";
			}

			if (tipoLinha.equals("0")) {

				if (!lisTmp.get(1).equals("")) {
					// The delimiter is escaped because split takes a regular expression. An empty
					// second field leaves the default 11-slot array in place.
					persAbertura = lisTmp.get(1).split("\\" + D_PIPE);
				}

			} else if (tipoLinha.equals("1")) {

				// Each sale line gets an extra Nitem field holding ultimo before it is split.
				persVenda = (lisTmp.get(1) + "Nitem" + D_CERQUILHA + ultimo
						+ D_PIPE).split("\\" + D_PIPE);

				listaVenda.add(persVenda);

			} else if (tipoLinha.equals("2")) {

				// persEncerra stays null when the file has no type 2 line.
				persEncerra = (lisTmp.get(1)).split("\\" + D_PIPE);

			}
		}
	}

	public void GerarXmlAuxiliar() {
		xmlAuxi.GerarXmlAuxiliar(context);
	}

	/**
	 * Carga na Persistência os dados de Abertura da NFS-e
	 * 
	 * @param param
	 *            : String[]
	 * @return Sempre retorna 1
	 */
	public int abrirNFSePersistencia(String[] param) {
		objPers = new AberturaNfse();

		// Zera a persistencia em disco
		objPers.fnApagaArquivoPersistencia();
		// Memory is cleared as well as disk, so data from a previous document is discarded before
		// the opening is stored.
		objPers.fnZerarPersistenciaMemoria();

		// Validar os parametros - apenas os obrigatórios
		for (int i = 3; i < param.length; i++) {
			if (param[i].equals("")) {
				continue;
			} else {
				for (int j = 3; j < 11; j++) {
					if (param[j].equals("")) {
						throw new TelleviaException(-99,
								"Erro na quantidade de parametos obrigatorios informados");
					}
				}
				break;
			}
		}

		// nameTag, ocorrencia and qtCaracteres are parallel by index, with 12 entries each. cMun
		// allows 7 occurrences and the rest allow 1.
		String[] nameTag = { "cpfCnpjEst", "razao", "lgr", "tipoLgr", "nro",
				"cpl", "bairro", "cMun", "xMun", "uf", "cep", "email" };
		int[] ocorrencia = { 1, 1, 1, 1, 1, 1, 1, 7, 1, 1, 1, 1 };
		int[] qtCaracteres = { 30, 115, 125, 10, 10, 60, 60, 7, 255, 2, 10, 80 };

		objPers.processar(nameTag, param, 1, ocorrencia, qtCaracteres, context);

		return 1;
	}

	/**
	 * Gera o XML de consulta por número, data emissão ou chave
	 * 
	 * @param tipoConsulta
	 *            : {NUM | CHAVE | DATA}
	 * @param param1
	 * @param param2
	 * @param param3
	 * @param chave
	 * @return XML de consulta
	 */
	public String consultaNFSe(String tipoConsulta, String param1,
			String param2, String param3, String chave) {
		String consulta = null;
		String data1 = "";
		String data2 = "";
		String rChave = "";

		Op_XmlConsulta opConsulta = new Op_XmlConsulta();

		try {

			String cnpj = pesquisarValor("NFSe\\Prestador\\Cnpj", 0, context);

			if (tipoConsulta.equals("DATA")) {
				// param1 and param2 are read as ddMMaaaa and rewritten as aaaa-MM-dd. The range
				// runs from 00:00:01 on the first day to 23:59:59 on the second. Shorter strings
				// throw StringIndexOutOfBoundsException, which the catch does not convert.
				data1 = param1.substring(4, 8) + "-" + param1.substring(2, 4)
						+ "-" + param1.substring(0, 2) + "T00:00:01";

				data2 = param2.substring(4, 8) + "-" + param2.substring(2, 4)
						+ "-" + param2.substring(0, 2) + "T23:59:59";

				consulta = opConsulta.preencherXmlConsultaNFCe("NFSe", "0",
						"0", "0", rChave, data1, data2, cnpj, "2", context);

			} else if (tipoConsulta.equals("CHAVE")) {

				rChave = chave;

				consulta = opConsulta.preencherXmlConsultaNFCe("NFSe", "0",
						"0", "0", rChave, data1, data2, cnpj, "2", context);

			} else if (tipoConsulta.equals("NUM")) {

				consulta = opConsulta.preencherXmlConsultaNFCe("NFSe", param1,
						param2, param3, "", "", "", cnpj, "2", context);

			} else {

				// Any other tipoConsulta sends the same request as CHAVE, with an empty key and
				// empty dates.
				consulta = opConsulta.preencherXmlConsultaNFCe("NFSe", "0",
						"0", "0", rChave, data1, data2, cnpj, "2", context);
			}

		} catch (TelleviaException rErro) {

			// Only TelleviaException is rewrapped, as code -2, and its message is replaced.
			throw new TelleviaException(-2, "Erro ao gerar XML de consulta");
		}
		return consulta;
	}

	/**
	 * Insere na base de persistência informações necessárias para encerrar a
	 * NFS-e.
	 * 
	 * @param respRet
	 *            : String
	 * @return Sempre retorna 1
	 */
	public int encerrarNFSePersistencia(String respRet) {

		objPers = new EncerrarNFSe();

		String[] nameTag = { "respRet" };

		String[] param = { respRet };

		int[] ocorrencia = { 1 };
		int[] qtCaracteres = { 1 };

		// validar campo respRet
		if (!fnTaVazio(respRet)) {
			// An empty respRet passes without checks. Otherwise it must be a number from 1 to 3
			// inclusive. A non-numeric value makes Double.valueOf throw NumberFormatException.
			double vResp = Double.valueOf(respRet);
			if (vResp < 1 || vResp > 3) {
				throw new TelleviaException(-99,
						"Parametro respRet foi preenchido com valor invalido, apenas entre 1 e 3");
			}
		}

		objPers.processar(nameTag, param, 3, ocorrencia, qtCaracteres, context);

		return 1;
	}

	/**
	 * Verifica o retorno webservice de NFSe
	 * 
	 * @param retWebService
	 *            : XML retornado WebService
	 * @param retorno
	 *            : saída do retorno
	 * @return Retorna 1 (SitCodigo 100, 101, 104 ou 105) ou -1
	 */
	public int fnVerificarRetornoWebServiceNFSe(String retWebService,
			String[] retorno) {

		String SitCodigo = fnRetornarValorTagXML(retWebService, "SitCodigo");
		String SitDescricao = fnRetornarValorTagXML(retWebService,
				"SitDescricao");

		// Valida se XML retornado do webservice não está vazio
		if (retWebService.trim().isEmpty()) {
			retorno[0] = "XML sem conteudo de retorno do WebService";
			return -1;
		} else {
			retorno[0] = "SitCodigo: " + SitCodigo + ", SitDescricao"
					+ SitDescricao;
		}

		// Only 100, 101, 104 and 105 return 1. An empty or non-numeric SitCodigo returns -1.
		int codigo;
		try {
			codigo = Integer.parseInt(SitCodigo);
		} catch (NumberFormatException e) {
			return -1;
		}
		switch (codigo) {
		case 100:
		case 101:
		case 104:
		case 105:
			return 1;
		default:
			return -1;
		}
	}

	public StringBuffer gerarArquivoFormatado_Nfse() {
		StringBuffer arquivoFormatado = null;
		try {

			Layout layoutFormatado = new Layout();
			arquivoFormatado = new StringBuffer();

			// Names the same EnvioWSNS.xml file that gerarXmlEnvio writes.
			layoutFormatado.inicializaProcesso("TELLEVIA", "EnvioWSNS.xml", "",
					context);
			layoutFormatado.xmlVenda(arquivoFormatado, context);

		} catch (TelleviaException erroPonteiroNuloParametro) {

			throw new TelleviaException(-99,
					"Parametro invalido ou ponteiro nulo de parametro");

		}

		return arquivoFormatado;

	}

	/**
	 * Monta o XML de envio da NFS-e a partir do arquivo de persistencia e o
	 * grava em EnvioWSNS.xml
	 * 
	 * @return XML de envio sem acentuação
	 */

	public String gerarXmlEnvio() {

		// - função monta o XML novamente com o layout correto

		separarListasPersistencia();

		Xml_ElementosEnvioNFSe elEnv = (Xml_ElementosEnvioNFSe) Objetos
				.getInstance(2);

		Document serializer = new Document();
		String xml = "";

		try {

			// The opening is bound first, then each sale line in file order, then the totals from
			// the opening and closing arrays.
			elEnv.vinculaAbertura();

			for (int i = 0; i < listaVenda.size(); i++) {
				elEnv.vinculaVenda(listaVenda.get(i));
			}

			elEnv.vinculaTot(persAbertura, persEncerra);

			serializer.setRootElement(elEnv.envio);

		} catch (Exception e) {
			// A line that cannot be bound fails the document: nothing is written, and the next
			// document starts from an empty XML.
			Objetos.renovarGsDanfe();
			throw new TelleviaException(-2, "Erro ao gerar XML de envio");
		}

		XMLOutputter dininsertedatamt = new XMLOutputter();

		elEnv = new Xml_ElementosEnvioNFSe();

		Objetos.renovarGsDanfe();

		xml = dininsertedatamt.outputString(serializer);

		// A write result of -1 raises code -52. The file keeps the serialized text as it is; only
		// the returned string has its accents removed.
		if (fnGravarLocalArquivo(xml, "EnvioWSNS", ".xml", "", 0, context) == -1) {

			throw new TelleviaException(-52,
					"Erro ao gravar arquivo EnvioWSNS.xml");
		}

		return retirarAcentuacao(xml);

	}

	/**
	 * Insere na base de persistência informações necessárias para efetuar uma
	 * venda.
	 * 
	 * @param param
	 *            : String[]
	 * @return Sempre retorna 1
	 */
	public int venderNFCePersistencia(String[] param) {
		objPers = new VendeServNFSe();

		// Only indices 0, 1, 4 and 5 are checked. After index 1 the loop jumps to 4, and after
		// index 5 it ends, so indices 2 and 3 may be empty.
		for (int i = 0; i < param.length; i++) {
			if (param[i].equals("")) {
				throw new TelleviaException(-123,
						"Tag obrigatoria nao tem valor preenchido");
			}
			if (i == 1) {
				i = 3;
			}
			if (i == 5) {
				i = param.length;
			}
		}

		// verificando se o param 4 foi preenchido corretamente
		if (!param[4].equals("2") && !param[4].equals("1")) {
			throw new TelleviaException(-99,
					"Valor invalido para a tag issRetido");
		}

		for (int i = 0; i < param.length; i++) {
			// Decimal separators are normalized in every field, including the text in disc.
			param[i] = fnTratarSeparadorDecimais(param[i]);
		}

		String[] nameTag = { "disc", "valServ", "ValISSRetido", "valIss",
				"issRetido", "descCond", "descInc", "valDed", "valPis",
				"valCofins", "valINSS", "valIR", "valCSLL" };

		int[] ocorrencia = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };

		// disc allows up to 2000 characters, issRetido 1, and every value field 16.
		int[] qtCaracteres = { 2000, 16, 16, 16, 1, 16, 16, 16, 16, 16, 16, 16,
				16 };

		objPers.processar(nameTag, param, 2, ocorrencia, qtCaracteres, context);

		return 1;
	}

}
