/*
 * Builds the printable text of a SAT electronic fiscal receipt, for a sale or a cancellation, into
 * a StringBuffer, using control sequences from a Formatacao chosen by the configured printer
 * model. inicializaProcesso must run first: it picks format from the CONFIGURACAO\\Impressora
 * setting, reads the response XML for the given process and then calls fnPreencherInfoEstendida.
 * xmlVenda and xmlCancelamento read inherited maps such as retEmit, retIde, retDest and retTotal.
 * They append the header, consumer, totals, SAT serial, emission time, access key, barcode and QR
 * code in that order. Both re-read the printer setting and cast format to the matching class, so
 * the setting must not change between the two steps.
 */
package br.com.tellevia.framework.mobile.gne.sat;

import android.content.Context;

import br.com.tellevia.framework.mobile.TelleviaMobile;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia;
import br.com.tellevia.framework.mobile.gne.imp.Tellevia_2100;
import br.com.tellevia.framework.mobile.gne.imp.EPSON;
import br.com.tellevia.framework.mobile.gne.imp.Formatacao;
import br.com.tellevia.framework.mobile.gne.imp.Q4;
import br.com.tellevia.framework.mobile.gne.sat.xml.Op_XmlRetorno;

import java.util.HashMap;

public class Layout extends Op_XmlRetorno {
	
	/**
	 * Numeric code that inicializaProcesso records next to format for the chosen model; it is 0
	 * for the fallback Tellevia class.
	 */
	int impressora = 0;
	/**
	 * Stays null until inicializaProcesso assigns it, so calling either layout method earlier
	 * fails on its first use of format.
	 */
	public Formatacao format = null;

	/**
	 * Appends a cancellation receipt: issuer header, CANCELAMENTO title, consumer id, total, SAT
	 * serial, emission time, spaced key, barcode and QR code. It prints no item list and no
	 * payments.
	 */
	public void xmlCancelamento(StringBuffer sbMensagem, Context context){
		/*
		 * CUPOM CANCELAMENTO
		 */
		format.logotipo(sbMensagem, true);
		format.logotipo(sbMensagem, false);
		format.reiniciarParam(sbMensagem);

		format.condensado(sbMensagem, true, true);
		format.negrito(sbMensagem, "", false);
		format.centralizar(sbMensagem, true);

		// Only the trade name is checked for null or empty; the legal name and the address parts
		// below are appended without such a check.
		if((retEmit.get("xFant") != null && !retEmit.get("xFant").equals(""))){
			sbMensagem.append(retEmit.get("xFant") + "\n");
		}

		sbMensagem.append(retEmit.get("xNome") + "\n");
		sbMensagem.append(retEmit.get("xLgr")
				+ " "
				+ retEmit.get("nro")
				+ " "
				+ retEmit.get("xBairro")
				+ " "
				+ retEmit.get("xMun")
				+ " "
				+ retEmit.get("CEP")
				+ "\n");

		format.centralizar(sbMensagem, false);

		sbMensagem.append("CNPJ:" + retEmit.get("CNPJ") + " IE:"
				+ retEmit.get("IE") + " IM:" + retEmit.get("IM") + "\n");
		format.linhaDivisoria(sbMensagem);
		sbMensagem.append("\n");

		format.centralizar(sbMensagem, true);
		format.negrito(sbMensagem, "Extrato No. " + retIde.get("nCFe") + "\n"
				+ "CUPOM FISCAL ELETRÔNICO-SAT\n" + "CANCELAMENTO\n", true);
		// Each bold block is followed by an empty negrito call with false, which switches bold
		// back off before plain text follows.
		format.negrito(sbMensagem, "", false);

		format.linhaDivisoria(sbMensagem);
		sbMensagem.append("\n");
		format.negrito(sbMensagem, "DADOS DO CUPOM FISCAL ELETRÔNICO CANCELADO"
				+ "\n\n", true);
		format.negrito(sbMensagem, "", false);

		/*
		 * Destinatario
		 */
		if((this.retDest.get("CPF") != null && !this.retDest.get("CPF").equals("")))
		{
			// CPF takes precedence over CNPJ when both are filled; with neither, no consumer line
			// is printed.
			sbMensagem.append("CPF/CNPJ do Consumidor: "+retDest.get("CPF")+"\n");
		}else if((this.retDest.get("CNPJ") != null && !this.retDest.get("CNPJ").equals("")))
		{
			sbMensagem.append("CPF/CNPJ do Consumidor: "+retDest.get("CNPJ"));
			sbMensagem.append("\n");
			format.linhaDivisoria(sbMensagem);
			
		}
		/*
		 * Total
		 */
		format.negrito(sbMensagem, "TOTAL R$ " + retTotal.get("vCFe"), true);
		format.negrito(sbMensagem, "", false);

		/*
		 * Numero de serie do SAT (000.000.000) e data/hora de emissao (dd/MM/aaaa - hh:mm:ss)
		 */
		String nserieSAT = retIde.get("nserieSAT");
		// nserieSAT needs at least nine characters, so 900004019 becomes 900.004.019; a shorter
		// value makes substring throw StringIndexOutOfBoundsException.
		String serieSat = nserieSAT.substring(0, 3) + "." + nserieSAT.substring(3, 6) + "."
				+ nserieSAT.substring(6, 9);
		
		format.centralizar(sbMensagem, true);
		sbMensagem.append("\nSAT No. " + serieSat + "\n");
		String dEmi = retIde.get("dEmi");
		// dEmi is read as year in characters 0-3, month in 4-5 and day in 6-7, then printed as
		// day/month/year. For the time, hEmi 143005 becomes 14:30:05.
		String dataEmi = dEmi.substring(6, 8) + "/" + dEmi.substring(4, 6) + "/" + dEmi.substring(0, 4);
		String hEmi = retIde.get("hEmi");
		String horaEmi = hEmi.substring(0, 2) + ":" + hEmi.substring(2, 4) + ":" + hEmi.substring(4, 6);
		sbMensagem.append(dataEmi + " - " + horaEmi + "\n\n");

		/*
		 * Chave de acesso em grupos de 4 digitos
		 */
		String chave = retIde.get("chave");
		// The access key must have 44 characters; it is printed as eleven groups of four separated
		// by spaces.
		String chaveFormatada = chave.substring(0, 4) + " "
				+ chave.substring(4, 8) + " "
				+ chave.substring(8, 12) + " "
				+ chave.substring(12, 16) + " "
				+ chave.substring(16, 20) + " "
				+ chave.substring(20, 24) + " "
				+ chave.substring(24, 28) + " "
				+ chave.substring(28, 32) + " "
				+ chave.substring(32, 36) + " "
				+ chave.substring(36, 40) + " "
				+ chave.substring(40, 44);

		format.condensado(sbMensagem, true, true);
		format.negrito(sbMensagem, chaveFormatada, true);
		format.negrito(sbMensagem, "", false);
		sbMensagem.append("\n");

		/*
		 * Imprime Cod barras
		 */
		String tipoImpressora = Utils.pesquisarValor(
				"CONFIGURACAO\\Impressora", 2, context);

		// Tellevia 2100
		if (tipoImpressora.equals("DARUMADR2100")
				|| tipoImpressora.equals("DRM380")) {
			// These models print the key as two barcodes of 22 characters each, taken from
			// characters 0-21 and 22-43, on separate lines.
			String Code1 = chave.substring(0, 22);
			String Code2 = chave.substring(22, 44);

			// The cast holds only because inicializaProcesso built format from the same setting;
			// any other class here raises ClassCastException.
			Tellevia_2100 TelleviaImp = (Tellevia_2100) format;
			TelleviaImp.gerarCodBarras(Code1, sbMensagem);
			sbMensagem.append("\n");
			TelleviaImp.gerarCodBarras(Code2, sbMensagem);

			// EPSON
		} else if (tipoImpressora.equals("EPSON")) {

			EPSON EpsonImp = (EPSON) format;
			EpsonImp.gerarCodBarras(chave, sbMensagem);
		}else if (tipoImpressora.equals("Q4")) {

			Q4 Q4Imp = (Q4) format;
			Q4Imp.gerarCodBarras(chave, sbMensagem);
		} else {
			// TELLEVIA
			final String POINT = "|";
			// The fallback Tellevia model gets its barcode as a CODE128 command built by
			// Utils.ImprimeCodBarras with the parameter string "H|0|0|N".
			String strParam = "H" + POINT + "0" + POINT + "0" + POINT + "N";
			String impBarras = Utils.ImprimeCodBarras("CODE128",
					chave, "", strParam);
			// The command string from ImprimeCodBarras is written through escreverPadrao, not
			// through a model-specific barcode method.
			format.escreverPadrao(impBarras, sbMensagem);
		}

		sbMensagem.append("\n");
		String strAux = "";
		/*
		 * ordenar informacoes do qrcode
		 */
		{
			// The QR payload joins key, date plus time, total, consumer id and signature with
			// bars, e.g. CFe<key>|<dEmi><hEmi>|10.00|<CPF>|<signature>. With no CPF or CNPJ the id
			// field is empty, so two bars sit side by side before the signature.
			strAux = "CFe" + chave + "|";

			strAux += dEmi + hEmi + "|";

			strAux += retTotal.get("vCFe") + "|";

			String Ident = null;

			if ((retDest.get("CPF") != null) && !retDest.get("CPF").equals("")) {
				Ident = retDest.get("CPF");
			} else if ((retDest.get("CNPJ") != null)
					&& (!retDest.get("CNPJ").equals(""))) {
				Ident = retDest.get("CNPJ");
			}

			if (Ident != null) {
				strAux += Ident + "|";
				strAux += retIde.get("assinaturaQRCODE");
			} else {
				strAux += "|";
				strAux += retIde.get("assinaturaQRCODE");
			}
		}

		// Models with a dedicated formatter class take either the bitmap path or gerarQrCode;
		// every other model gets its QR as command text from Utils.montaQrCode.
		if (tipoImpressora.equals("DARUMADR2100")
				|| tipoImpressora.equals("DRM380") || tipoImpressora.equals("EPSON")
				|| tipoImpressora.equals("Q4")) {

			String QrCodeBMP = Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", 1, context);

			if (QrCodeBMP.equals("1")) {
				Utils.RegAlterarValor("PROD\\urlQRCode",
						strAux, 2, context);
				sbMensagem.append("\n");
				sbMensagem.append("QRCODEBMP");
				sbMensagem.append("\n");
				format.centralizar(sbMensagem, false);
			} else {
				format.gerarQrCode(strAux, sbMensagem);
				format.centralizar(sbMensagem, false);
				// After the QR code, centering is turned off and condensado is called with false
				// and true before the closing blank lines.
				format.condensado(sbMensagem, false, true);
			}

		} else {
			// Models outside the dedicated list get the QR command built with the arguments M and
			// 2 and written through escreverPadrao.
			String strImpParam = Utils.montaQrCode(strAux, "M", "2");
			format.escreverPadrao(strImpParam, sbMensagem);
			format.centralizar(sbMensagem, false);
			format.condensado(sbMensagem, false, true);

		}

		/*
		 * fim do qrcode
		 */
		sbMensagem.append("\n");
		sbMensagem.append("\n");
		sbMensagem.append("\n");
		sbMensagem.append("\n");
	}
	
	/**
	 * Appends a full sale receipt: issuer header, an environment-dependent title, consumer id, an
	 * item table with per-item adjustments, totals, payments and change. It then adds recipient or
	 * delivery data, remarks and the tax estimate, followed by the same serial, key, barcode and
	 * QR sections as the cancellation.
	 */
	public void xmlVenda(StringBuffer sbMensagem, Context context) {
		/*
		 * CUPOM VENDA
		 */
				format.logotipo(sbMensagem, true);
				format.logotipo(sbMensagem, false);
				/*
				 * reiniciar
				 */
				format.reiniciarParam(sbMensagem);

				format.negrito(sbMensagem, "", false);
				format.condensado(sbMensagem, true, true);
				format.centralizar(sbMensagem, true);

				if((retEmit.get("xFant") != null && !retEmit.get("xFant").equals(""))){
					sbMensagem.append(retEmit.get("xFant") + "\n");
				}

				sbMensagem.append(retEmit.get("xNome") + "\n");
				sbMensagem.append(retEmit.get("xLgr")
						+ " "
						+ retEmit.get("nro")
						+ " "
						+ retEmit.get("xBairro")
						+ " "
						+ retEmit.get("xMun")
						+ " "
						+ retEmit.get("CEP")
						+ "\n");

				format.centralizar(sbMensagem, false);
				format.condensado(sbMensagem, false, false);
				sbMensagem.append("CNPJ:" + retEmit.get("CNPJ") + " IE:"
						+ retEmit.get("IE"));

				// Unlike the cancellation layout, IM is printed only when it is non-null;
				// otherwise the line simply ends.
				if(retEmit.get("IM") != null){
					sbMensagem.append(" IM:" + retEmit.get("IM") + "\n");
				}else{
					sbMensagem.append("\n");
				}
				format.linhaDivisoria(sbMensagem);
				sbMensagem.append("\n");

				// tpAmb equal to 2 prints a test receipt with the fixed number 000000 and a TESTE
				// banner in place of nCFe; a missing tpAmb throws NullPointerException here.
				if (retIde.get("tpAmb").equals("2")) {
					// Em ambiente de homologacao
					format.centralizar(sbMensagem, true);
					format.negrito(sbMensagem, "Extrato No. 000000\n", true);
					format.centralizar(sbMensagem, false);
					format.centralizar(sbMensagem, true);
					format.negrito(sbMensagem, "CUPOM FISCAL ELETRÔNICO-SAT\n"
							+ "\n", true);
					format.centralizar(sbMensagem, false);
					format.centralizar(sbMensagem, true);
					format.negrito(sbMensagem, "= TESTE =\n" + "\n", true);
					format.negrito(sbMensagem, "", false);
					sbMensagem.append(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n");
					sbMensagem.append(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n");
					sbMensagem.append(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n");
					format.centralizar(sbMensagem, false);
				} else {
					// Em ambiente de producao
					format.centralizar(sbMensagem, true);
					format.negrito(sbMensagem, "Extrato No. " + retIde.get("nCFe")
							+ "\n" + "CUPOM FISCAL ELETRÔNICO-SAT\n", true);
					format.negrito(sbMensagem, "", false);
					format.centralizar(sbMensagem, false);
				}
				format.linhaDivisoria(sbMensagem);

				/*
				 * Destinatario
				 */
				if((this.retDest.get("CPF") != null && !this.retDest.get("CPF").equals("")))
				{
					// Here a divider follows the consumer line for both CPF and CNPJ.
					sbMensagem.append("CPF/CNPJ do Consumidor: "+retDest.get("CPF"));
					sbMensagem.append("\n");
					format.linhaDivisoria(sbMensagem);
				}else if((this.retDest.get("CNPJ") != null && !this.retDest.get("CNPJ").equals("")))
				{
					sbMensagem.append("CPF/CNPJ do Consumidor: "+retDest.get("CNPJ"));
					sbMensagem.append("\n");
					format.linhaDivisoria(sbMensagem);
				}
				/*
				 * Itens de venda
				 */
				Formatacao fmtItens = format;
				// Columns are separated by Utils.D_ASTERISCO. The header row also puts a bar
				// before each label after the first and goes through escreverPadrao, while item
				// rows use escreverVenda.
				final String Delimiters = Utils.D_ASTERISCO;
				String strAux = "";
				strAux = "# "+Delimiters;
				strAux = strAux + "|COD "  + Delimiters;
				strAux = strAux + "|DESC " + Delimiters;
				strAux = strAux + "|QTD "  + Delimiters;
				strAux = strAux + "|UN "   + Delimiters;
				strAux = strAux + "|VL UNIT R$ " + Delimiters;
				strAux = strAux + "|VL ITEM R$";
				strAux = strAux + "\n";

				fmtItens.escreverPadrao(strAux, sbMensagem);
				format.linhaDivisoria(sbMensagem);

				/************************* Itens de venda *************************/
				double totalDescAcres = 0;
				// listaDet is replaced by each element of listaDetArray in turn; the new map
				// created at the end of the loop is overwritten before it is read.
				HashMap<String, String> listaDet = new HashMap<String, String>();

				for (int x = 0; x < listaDetArray.size(); x++) {
					listaDet = listaDetArray.get(x);

					// Item numbers are padded to three digits, so the first item is 001; from item
					// 1000 on, the field grows to four digits.
					strAux = String.format("%03d", (x+1))+ Delimiters;
					strAux = strAux + listaDet.get("cProd")+ Delimiters;
					strAux = strAux + listaDet.get("xProd")+ Delimiters;
					strAux = strAux + listaDet.get("qCom") + Delimiters;
					strAux = strAux + listaDet.get("uCom")+ Delimiters;
					// A literal X column sits between the unit and the unit price.
					strAux = strAux + "X" + Delimiters;
					strAux = strAux + listaDet.get("vUnCom") + Delimiters;
					strAux = strAux + listaDet.get("vProd");

					fmtItens.escreverVenda(strAux, sbMensagem);

					/******************** Desc Acres Rateio somar e imprimir ***********/
					if (listaDet.get("vDesc") != null && !listaDet.get("vDesc").equals("")) {
						// totalDescAcres accumulates item surcharges minus item discounts, so
						// vDesc 1.50 and vOutro 0.20 give -1.30; a non-numeric value throws
						// NumberFormatException.
						totalDescAcres = totalDescAcres - Double.valueOf(listaDet.get("vDesc"));
						// %.2f follows the default locale, so a comma decimal separator is
						// replaced with a dot, giving 1.50 rather than 1,50.
						format.escreverPadrao("Desconto sobre item"
								+ Delimiters
								+ String.format("%.2f",
										Double.valueOf(listaDet.get("vDesc"))).replace(",",
														"."), sbMensagem);
					}

					if (listaDet.get("vOutro") != null && !listaDet.get("vOutro").equals("")) {
						totalDescAcres = totalDescAcres
								+ Double.valueOf(listaDet.get("vOutro"));
						format.escreverPadrao("Acréscimo sobre item"
								+ Delimiters
								+ String.format(
										"%.2f",
										Double.valueOf(listaDet.get("vOutro"))
										).replace(",", "."), sbMensagem);
					}

					// Subtotal apportionments are printed as stored and are not added to
					// totalDescAcres.
					if (listaDet.get("vRatDesc") != null && !listaDet.get("vRatDesc").equals("")) {
						format.escreverPadrao(
								"Rateio de desconto sobre subtotal"
									+ Delimiters
									+ listaDet.get("vRatDesc"), sbMensagem);
					}

					if (listaDet.get("vRatAcr") != null && !listaDet.get("vRatAcr").equals("")) {
						format.escreverPadrao(
								"Rateio de acréscimo sobre subtotal"
								+ Delimiters
								+ listaDet.get("vRatAcr"), sbMensagem);
					}

					listaDet = new HashMap<String, String>();
				}

				format.linhaDivisoria(sbMensagem);

				/*
				 * Formas de pagamento
				 */

				int codPg = 0;

				format.condensado(sbMensagem, false, true);

				format.escreverPadrao("\n" + "Total bruto de itens"
						+ Delimiters + retTotal.get("vProd"), sbMensagem);

				// The item adjustment total appears only when discounts and surcharges do not
				// cancel out exactly to zero.
				if (totalDescAcres != 0) {
					format.escreverPadrao("\n"
							+ "Total de desc/acresc sobre itens"
							+ Delimiters
							+ String.format("%.2f", totalDescAcres).replace(",", "."),
							sbMensagem);
				}

				if ((retTotal.get("vDescSubtot") != null)
						&& (!retTotal.get("vDescSubtot").equals(""))) {
					format.escreverPadrao("\nDesconto sobre subtotal"
							+ Delimiters + retTotal.get("vDescSubtot"),
							sbMensagem);
				}

				if ((retTotal.get("vAcresSubtot") != null)
						&& (!retTotal.get("vAcresSubtot").equals(""))) {
					format.escreverPadrao("\nAcréscimo sobre subtotal"
							+ Delimiters + retTotal.get("vAcresSubtot"),
							sbMensagem);
				}

				// Imprimir o total de vCFe

				format.negrito(sbMensagem,
						"\nTOTAL R$" + Delimiters + retTotal.get("vCFe"), true);

				format.negrito(sbMensagem, "", false);

				HashMap<String, String> listaPg = new HashMap<String, String>();

				for (int x = 0; x < listaPagArray.size(); x++) {
					listaPg = listaPagArray.get(x);
					// cMP is parsed as an integer, so 01 becomes 1 before Utils.indicesPagamento
					// turns it into a label; a non-numeric code throws NumberFormatException.
					codPg = Integer.valueOf(listaPg.get("cMP"));

					format.escreverPadrao("\n" + Utils.indicesPagamento(codPg)
							+ Delimiters + listaPg.get("vMP"), sbMensagem);
				}

				// Change is skipped only when it is null, empty or exactly 0.00; a value of 0 or
				// 0.0 would still print.
				if (vTroco != null && !vTroco.equals("") && !vTroco.equals("0.00")) {
					format.escreverPadrao("\nTroco R$" + Utils.D_ASTERISCO
							+ vTroco, sbMensagem);
				}

				format.condensado(sbMensagem, true, true);

				/*
				 * Destinatario ou dados para entrega (caso listaEntrega não seja nula)
				 */

				if ((retEntrega.get("xLgr") == null || retEntrega.get("xLgr").equals(""))
						&& (this.retDest.get("xNome") != null && !this.retDest.get("xNome")	.equals(""))) {

					// The recipient name goes here only when there is no delivery street; with a
					// delivery address it appears inside the delivery block instead, so it is
					// printed once.
					sbMensagem.append("\nDestinatário: "+ this.retDest.get("xNome"));
				}

				sbMensagem.append("\n");
				format.linhaDivisoria(sbMensagem);

				if (retEntrega.get("xLgr") != null
						&& !retEntrega.get("xLgr").equals("")) {

					sbMensagem.append("DADOS PARA ENTREGA");
					sbMensagem.append("\n");
					sbMensagem.append("Endereço: "
								+ retEntrega.get("xLgr")
								+ " "
								+ retEntrega.get("nro")
								+ " "
								+ retEntrega.get("xBairro")
								+ " "
								+ retEntrega.get("xMun")
								+ " "
								+ retEntrega.get("UF")
								+ "\n");

					// Inside the delivery block the name is printed whenever it is non-null, even
					// when it is empty.
					if (retDest.get("xNome") != null) {
						sbMensagem.append("Destinatário: "+ retDest.get("xNome") + "\n");
					}

					format.linhaDivisoria(sbMensagem);

				}

				/*
				 * OBS
				 */
				if (retMsg.get("infCpl") != null) {
					// Only a null infCpl is skipped; an empty value still prints the header line.
					sbMensagem.append("\n" + "OBSERVAÇÕES DO CONTRIBUINTE:" + "\n");
					sbMensagem.append(retMsg.get("infCpl"));
				}

				/*
				 * obs fim
				 */
				if (retTotal.get("vCFeLei12741") != null) {
					// The tax estimate line is added whenever vCFeLei12741 is present, with the
					// value as stored.
					sbMensagem.append("\n"+ "Valor aproximado dos tributos deste cupom R$"
							+ retTotal.get("vCFeLei12741")
							+ "(conforme Lei Fed. 12.741/2012)" + "\n");
				}

				/*
				 * Numero de serie do SAT (000.000.000) e data/hora de emissao (dd/MM/aaaa - hh:mm:ss)
				 */

				format.centralizar(sbMensagem, true);
				format.linhaDivisoria(sbMensagem);

				// Same nine-character serial and date and time handling as the cancellation, but
				// here the serial line is bold.
				String nserieSAT = retIde.get("nserieSAT");
				String serieSat = nserieSAT.substring(0, 3) + "." + nserieSAT.substring(3, 6) + "."
						+ nserieSAT.substring(6, 9);

				format.negrito(sbMensagem, "\nSAT No. " + serieSat + "\n", true);
				format.negrito(sbMensagem, "", false);

				String dEmi = retIde.get("dEmi");
				String dataEmi = dEmi.substring(6, 8) + "/" + dEmi.substring(4, 6) + "/" + dEmi.substring(0, 4);
				String hEmi = retIde.get("hEmi");
				String horaEmi = hEmi.substring(0, 2) + ":" + hEmi.substring(2, 4) + ":" + hEmi.substring(4, 6);
				sbMensagem.append(dataEmi + " - " + horaEmi + "\n\n");

				/*
				 * Chave de acesso em grupos de 4 digitos
				 */
				String chave = "";
				chave = retIde.get("chave");
				// Same 44-character requirement as in the cancellation; a shorter key makes
				// substring throw.
				String chaveFormatada = chave.substring(0, 4) + " "
						+ chave.substring(4, 8) + " "
						+ chave.substring(8, 12) + " "
						+ chave.substring(12, 16) + " "
						+ chave.substring(16, 20) + " "
						+ chave.substring(20, 24) + " "
						+ chave.substring(24, 28) + " "
						+ chave.substring(28, 32) + " "
						+ chave.substring(32, 36) + " "
						+ chave.substring(36, 40) + " "
						+ chave.substring(40, 44);

				format.negrito(sbMensagem, chaveFormatada, true);
				format.negrito(sbMensagem, "", false);
				sbMensagem.append("\n");

				/*
				 * Imprime Cod barras
				 */
				String tipoImpressora = Utils.pesquisarValor(
						"CONFIGURACAO\\Impressora", 2, context);

				// Tellevia 2100
				if (tipoImpressora.equals("DARUMADR2100")
						|| tipoImpressora.equals("DRM380")) {
					// Same two 22-character halves as in the cancellation.
					String Code1 = chave.substring(0, 22);
					String Code2 = chave.substring(22, 44);

					// Relies on the same match between the printer setting and the class of format
					// as the cancellation.
					Tellevia_2100 TelleviaImp = (Tellevia_2100) format;
					TelleviaImp.gerarCodBarras(Code1, sbMensagem);
					sbMensagem.append("\n");
					TelleviaImp.gerarCodBarras(Code2, sbMensagem);

					// EPSON
				} else if (tipoImpressora.equals("EPSON")) {

					EPSON EpsonImp = (EPSON) format;
					EpsonImp.gerarCodBarras(chave, sbMensagem);
				}else if (tipoImpressora.equals("Q4")) {
                    Q4 Q4Imp = (Q4) format;
                    Q4Imp.gerarCodBarras(chave, sbMensagem);
                } else {
					// TELLEVIA
					final String POINT = "|";
					String strParam = "H" + POINT + "0" + POINT + "0" + POINT
							+ "N";
					String impBarras = Utils.ImprimeCodBarras("CODE128", chave,
							"", strParam);
					format.escreverPadrao(impBarras, sbMensagem);
				}

				sbMensagem.append("\n");

				// strAux is reset here because it still holds the last item row from the table.
				strAux = "";
				/*
				 * ordenar informacoes do qrcode
				 */
				{
					// Builds the same bar-separated payload as the cancellation, with an empty id
					// field when there is no CPF or CNPJ.
					strAux = "CFe" + chave + "|";

					strAux += dEmi + hEmi + "|";

					strAux += retTotal.get("vCFe") + "|";

					String Ident = null;

					if ((retDest.get("CPF") != null)
							&& !retDest.get("CPF").equals("")) {
						Ident = retDest.get("CPF");
					} else if ((retDest.get("CNPJ") != null)
							&& (!retDest.get("CNPJ").equals(""))) {
						Ident = retDest.get("CNPJ");
					}

					if (Ident != null) {
						strAux += Ident + "|";
						strAux += retIde.get("assinaturaQRCODE");
					} else {
						strAux += "|";
						strAux += retIde.get("assinaturaQRCODE");
					}
				}

				if (tipoImpressora.equals("DARUMADR2100")
						|| tipoImpressora.equals("DRM380") || tipoImpressora.equals("EPSON")
						|| tipoImpressora.equals("Q4")) {
					
					String QrCodeBMP = "";
					
					// The QrcodeBMP setting is in the NFC-e config (mode 1) only, native SAT or not.
					if(TelleviaMobile.isSatNativo())
					{
						QrCodeBMP = Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", 1, context);
					}else
					{
						QrCodeBMP = Utils.pesquisarValor("CONFIGURACAO\\QrcodeBMP", 1, context);
					}

					if (QrCodeBMP.equals("1")) {

						Utils.RegAlterarValor("PROD\\urlQRCode", strAux, 2, context);
						
						sbMensagem.append("\n");
						sbMensagem.append("QRCODEBMP");
						sbMensagem.append("\n");

						format.centralizar(sbMensagem, false);
					} else {

						format.gerarQrCode(strAux, sbMensagem);
						format.centralizar(sbMensagem, false);
						format.condensado(sbMensagem, false, true);

					}

				} else {
					// Models outside the dedicated list get the QR command built with the
					// arguments M and 2.
					String strImpParam = Utils.montaQrCode(strAux, "M", "2");
					format.escreverPadrao(strImpParam, sbMensagem);
					format.centralizar(sbMensagem, false);
					format.condensado(sbMensagem, false, true);

				}

				/*
				 * fim do qrcode
				 */
				sbMensagem.append("\n");
				sbMensagem.append("\n");
				sbMensagem.append("\n");
				sbMensagem.append("\n");
	}

	/**
	 * Selects the formatter from the printer setting, then reads sptrDocXMLResp as a sale when
	 * processo is 0 or as a cancellation when it is 1. Any other value reads neither, but
	 * fnPreencherInfoEstendida still runs; sptrDocXML is not used here.
	 */
	public void inicializaProcesso(String sptrDocXML,String sptrDocXMLResp,int processo,Context context){
		String ModeloImpressora = "";
		
		ModeloImpressora = Utils.pesquisarValor("CONFIGURACAO\\Impressora", 2, context);
		
		// Any model value not matched below falls through to the Tellevia formatter with
		// impressora 0.
		if(ModeloImpressora.equals("DARUMADR2100") || ModeloImpressora.equals("DRM380"))
		{
			format = new Tellevia_2100(context);
			impressora = 7;
		}else if(ModeloImpressora.equals("EPSON"))
		{
			format = new EPSON(context);
			impressora = 8;
		}else if(ModeloImpressora.equals("Q4"))
		{
			format = new Q4(context);
			impressora = 11;
		}else
		{
			format = new Tellevia(context);
			impressora = 0;
		}
		
		if(processo == 0)
		{
			lerXMLVendaTellevia(sptrDocXMLResp,context);
		}else if(processo == 1)
		{
			lerXMLCancelamentoTellevia(sptrDocXMLResp,context);
		}
		
		// Runs after the XML read, for every value of processo.
		fnPreencherInfoEstendida(context);
		
	}
}
