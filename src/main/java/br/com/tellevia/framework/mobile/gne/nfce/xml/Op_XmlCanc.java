/*
 * Builds, writes and reads the cancellation event XML for an NFC-e. gerarXmlcancelamento first
 * calls preencherXmlCanc, which sets the texts of the shared gs_canc tree from the arguments, the
 * clock and settings loaded through Op_XmlAuxiliar. It then binds that tree and writes it to a
 * file, returning the result of Utils.gravarArquivoXml. fnLerXmlCanc parses a saved file into a
 * JDOM Document, and separarInfo pulls number, series, CNPJ, access key and environment out of
 * such a document.
 */
package br.com.tellevia.framework.mobile.gne.nfce.xml;

import android.content.Context;

import br.com.tellevia.framework.mobile.ErrorDetailFormatter;
import br.com.tellevia.framework.mobile.ErrorMessages;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.xml.classes.ElementosXmlCancelamento;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class Op_XmlCanc {

	/**
	 * Shared by the two steps: preencherXmlCanc sets texts on its elements and
	 * gerarXmlcancelamento binds and writes it, so filling must come first on the same instance.
	 */
	ElementosXmlCancelamento gs_canc = new ElementosXmlCancelamento();

	public String gerarXmlcancelamento(String numNtf, String serie,
	                                                      String chaAcesso,
	                                                      String protocolo,
	                                                      String just,
	                                                      boolean param,Context context) {

		String XmlGerado = "";

		try {
			// A failure while filling skips the write and is rethrown as TelleviaException by the
			// outer catch.
			preencherXmlCanc(numNtf,serie, chaAcesso, protocolo, just,param,context);

			try {

				// A blank protocol binds the layout without it; preencherXmlCanc has already
				// removed EvenProt when the protocol is blank.
				if (!protocolo.trim().isEmpty())
					gs_canc.vincularXml(true);
				else
					gs_canc.vincularXml(false);

				XmlGerado = Utils.gravarArquivoXml(gs_canc.EnvioEvento,"XMl_Cancelamento.xml",context);

			} catch (Exception e) {
				// Second write attempt from the root's clone; if it also fails, the outer catch wraps
				// the error.
				Element Xml = gs_canc.EnvioEvento.clone();
				Xml.detach();
				XmlGerado = Utils.gravarArquivoXml(Xml,"XMl_Cancelamento.xml",context);
			}



		} catch (Exception e) {
			throw new TelleviaException(ErrorMessages.appendMessage(e,new StringBuilder("Erro ao criar xml de cancelamento: ")));
		}

		return XmlGerado;

	}

	public void preencherXmlCanc(String numNtf, String serie,
	                                             String chaAcesso,
	                                             String protocolo,
	                                             String just,
	                                             boolean param,Context context) {


		try {
			Calendar c = new GregorianCalendar();
			c.setTimeZone(TimeZone.getDefault());

			// The zone offset is cut to whole hours and printed with a sign and two digits, so an
			// offset of -3 hours gives "-03:00".
			int timeZoneHour = (c.getTimeZone().getOffset(
					c.getTimeInMillis()) / (1000 * 60 * 60));
			String timeZoneHourFormated = String.format("%+03d", timeZoneHour) + ":00";

			SimpleDateFormat Data;
			SimpleDateFormat Hor;
			SimpleDateFormat Min;
			SimpleDateFormat Sec;
			StringBuilder data_hora = new StringBuilder();
			String DAta;
			String HOra;
			String MInuto;
			String SEgundo;
			int s;

			Date agora = new Date(System.currentTimeMillis());
			Data = new SimpleDateFormat("yyyy-MM-dd");
			DAta = Data.format(agora);
			Hor = new SimpleDateFormat("HH");
			HOra = Hor.format(agora);
			Min = new SimpleDateFormat("mm");
			MInuto = Min.format(agora);
			Sec = new SimpleDateFormat("ss");
			SEgundo = Sec.format(agora);
			s = Integer.valueOf(SEgundo);
			// o horário do evento é recuado em 5 segundos
			if (s < 5) {
				// Borrowing a minute: seconds 0–4 become 55–59, e.g. 14:00:03 becomes 13:59:58;
				// the hour drops only when the minute was 0.
				s += 55;
				int m = Integer.valueOf(MInuto);
				int h = Integer.valueOf(HOra);
				if (m == 0) {
					m = 59;
					h--;
					// At 00:00:0x the hour wraps to 23 and the date is taken from five seconds
					// earlier, so it becomes the previous day.
					if (h < 0) {
						h = 23;
						DAta = Data.format(new Date(agora.getTime() - 5000));
					}
				} else {
					m--;
				}


				data_hora.append(DAta).append("T").append(String.format("%02d", h)).append(":")
						.append(String.format("%02d", m)).append(":")
						.append(String.format("%02d", s));
			} else {
				// With 5 seconds or more only the seconds change, e.g. 14:20:07 gives 14:20:02.
				data_hora.append(DAta).append("T").append(HOra).append(":")
						.append(MInuto).append(":")
						.append(String.format("%02d", s -5));
			}


			Op_XmlAuxiliar Data_auxiliar = new Op_XmlAuxiliar();

			Data_auxiliar.lerXmlAuxiliar(context);

			// With only the access key given, series is the three characters from index 22 and
			// number the nine from index 25; a key shorter than 34 characters throws here.
			if(!chaAcesso.equals("") && numNtf.equals("") && serie.equals("")){
				serie = chaAcesso.substring(22,25);
				numNtf = chaAcesso.substring(25,34);
			}

			// Parsing drops leading zeros, so "000000123" is written as "123"; non-numeric input
			// throws NumberFormatException, which this catch does not take, so the caller's outer
			// catch wraps it.
			int dnum = Integer.parseInt(numNtf);
			int dserie = Integer.parseInt(serie);
			gs_canc.NtfNumero.setText(String.valueOf(dnum));
			gs_canc.NtfSerie.setText(String.valueOf(dserie));
			gs_canc.ChaAcesso.setText(chaAcesso);

			
			if (protocolo.trim().isEmpty())
				gs_canc.retirarElemento(gs_canc.EvenProt);
			else
				gs_canc.EvenProt.setText(protocolo);
			

			// An environment of "3" is written as "2"; any other value is kept.
			String tpAmb = Data_auxiliar.o_c.getTipoAmbiente();
			
			if(tpAmb.equals("3")){
				tpAmb = "2"; 
			}
			
			gs_canc.tpAmb.setText(tpAmb);
			gs_canc.ModeloDocumento.setText("NFCe");
			gs_canc.Versao.setText("1.00");
			gs_canc.NtfCnpjEmissor.setText(Data_auxiliar.o_em.getCNPJ());
			gs_canc.EveDh.setText(data_hora.toString());
			gs_canc.EveFusoHorario.setText(timeZoneHourFormated);
			gs_canc.EveTp.setText("110111");
			gs_canc.EvenSeq.setText("1");
			gs_canc.EveDesc.setText("Cancelamento");
			
			if(just.equals("")){
				gs_canc.EvexJust.setText("Cancelamento de NFCe");
			}else{
				gs_canc.EvexJust.setText(just);	
			}
			
		} catch (TelleviaException e) {
			throw new TelleviaException(ErrorDetailFormatter.appendMessage(e,new StringBuilder("Erro ao gerar xml de cancelamento: ")));
		}

	}

	/**
	 * Fills five slots: [0] number, [1] series, [2] CNPJ, [3] access key, [4] environment; unfound
	 * slots stay null, and any exception returns what was filled so far. Number and series come
	 * from NtfNumero/NtfSerie or from the key, whichever element comes later.
	 */
	public String[] separarInfo(Document info) {

		String [] Ax = new String[5];
		try{

			Element rootEnvioEvent = info.getRootElement();

			Namespace nsp = rootEnvioEvent.getNamespace();

			// If there are no un-namespaced Evento children, the fields come from evento/infEvento
			// in the root's namespace; a missing evento throws and ends the scan.
			List<Element> xmlElementos = rootEnvioEvent.getChildren("Evento",Namespace.NO_NAMESPACE);

			// usa o primeiro infEvento encontrado
			if(xmlElementos.size() == 0)
				xmlElementos = rootEnvioEvent.getChild("evento", nsp).getChildren("infEvento", nsp).get(0).getChildren();

			// A single wrapper element is opened one level so its children are scanned instead.
			if(xmlElementos.size() == 1)
				xmlElementos = xmlElementos.get(0).getChildren();


			for(Element Xml : xmlElementos){

				if(Xml.getName().equals("CNPJ") || Xml.getName().equals("NtfCnpjEmissor"))
					Ax[2] = Xml.getText();
				if(Xml.getName().equals("chNFe") || Xml.getName().equals("ChaAcesso")){
					Ax[3] = Xml.getText();
					Ax[0] = Ax[3].substring(25,34);
					Ax[1] = Ax[3].substring(22,25);
				}
				if(Xml.getName().equals("NtfNumero"))
					Ax[0] = Xml.getText();
				if(Xml.getName().equals("NtfSerie"))
					Ax[1] = Xml.getText();
				if(Xml.getName().equals("tpAmb"))
					Ax[4] = Xml.getText();

			}

		}catch(Exception e){
			return Ax;
		}

		return Ax;

	}

	/**
	 * With no folder part in the path, the whole string is the file name; any failure, parse
	 * errors included, becomes TelleviaException with code -52.
	 */
	public Document fnLerXmlCanc(String  caminho,Context context){

		SAXBuilder Xml = new SAXBuilder();

		try {
			String[] aux = Utils.fnTratarStringCaminhoNomeArquivo(caminho);
			String fileName = "";
			String path = "";

			if (aux[0].isEmpty()) {
				fileName = caminho;
			} else {
				fileName = aux[1];
				path		= aux[0];
			}

			return Xml.build(Utils.fnLerLocalArquivoRetornaFile(fileName, path, 1,context));

		}catch (Exception e){
			throw new TelleviaException(-52,"Erro ao abrir arquivo");
		}

	}

}
