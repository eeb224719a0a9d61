/*
 * Sends a SAT XML document to a SOAP web service and turns the service's status code into an int
 * result or a TelleviaException. The public fnEnviarXmlSat hands off to fnEnviarXmlSatWS, which
 * reads settings through the inherited pesquisarValor, builds an InvoiCy header and data envelope,
 * picks an endpoint and sends the call with SoapClient. The reply's MensagemItem fills two slots
 * of the inherited retWS array and is saved to a backup file. Its first child then goes through
 * fnNormalizarRespostaWS. Transport and parse failures are rethrown as TelleviaException with
 * their own codes.
 */
package br.com.tellevia.framework.mobile.webservice;

import android.content.Context;

import br.com.tellevia.framework.mobile.ArgumentFormatter;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;

import java.io.IOException;

import wsresponse.ResponseException;

import wsmodel.XmlElement;
import wsmodel.SoapCall;

import wstransport.SoapFault;
import wstransport.SoapClient;

import wsservice.ServiceException;

public class ComunicacaoWS extends Utils {
    /**
     * Needs non-empty EmpPK, EmpCK, TipoAmbiente and EMIT CNPJ settings in ctx, and hands its
     * result to fnSairFuncao, matching the fnAbrirFuncao call at the start.
     */
    private int fnEnviarXmlSatWS(String xmlIn, Context ctx, int timeout) {

        // LOG
        fnAbrirFuncao("fnEnviarXmlSatWS", xmlIn, "" + ctx, ArgumentFormatter.format("", timeout));
        fnAuditar("Verificando dados de configuracao para envio de XML ao WS");

        // OBTEM DADOS GRV E VALIDA
        String EmpPK = pesquisarValor("CONFIGURACAO\\EmpPK", 1, ctx);
        // Each required setting is checked right after lookup, so the first missing one stops the
        // call with code -99 before anything is built or sent.
        if (fnTaVazio(EmpPK)) {
            throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
        }
        String EmpCK = pesquisarValor("CONFIGURACAO\\EmpCK", 1, ctx);
        if (fnTaVazio(EmpCK)) {
            throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
        }
        String TipoAmbiente = pesquisarValor("CONFIGURACAO\\TipoAmbiente", 1, ctx);
        if (fnTaVazio(TipoAmbiente)) {
            throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
        }
        // TipoAmbiente "3" is refused with the same -99 error; the value is later used as an index
        // into EndPointList, whose valid indexes are 0 to 2.
        if (TipoAmbiente.equals("3")) {
            throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
        }
        String EmpCnpj = pesquisarValor("EMIT\\CNPJ", 1, ctx);
        if (fnTaVazio(EmpCnpj)) {
            throw new TelleviaException(-99, "Erro encontrado: Parametros invalidos ou ponteiro nulo de parametro");
        }

        // GERA MD5
        fnAuditar("Gerando MD5");
        // The hash covers EmpCK and the accent-stripped XML, the same text placed in Documento
        // below, and it goes in the EmpCK header field in place of the configured key.
        String automaticKey = gerarMD5(EmpCK, retirarAcentuacao(xmlIn));

        // GERA HEAD DE ENVIO
        XmlElement Cabecalho = new XmlElement("InvoiCy", "Cabecalho");
        Cabecalho.add("EmpPK", EmpPK);
        Cabecalho.add("EmpCK", automaticKey);
        Cabecalho.add("EmpCNPJ", EmpCnpj);
        fnAuditar("Gerando cabecalho de envio");
        // The envelope nests as Importacao.Execute, then Importacaorecepcao, then Cabecalho plus
        // Dados, DadosItem and Documento, all in the InvoiCy namespace.
        XmlElement importacaorecepcao = new XmlElement("InvoiCy", "InvoiCy");
        importacaorecepcao.add("Cabecalho", Cabecalho);

        // PREPARA XML SEM ACENTOS
        String xmlSemAcentos = retirarAcentuacao(xmlIn);

        // GERA ITENS DE ENVIO
        fnAuditar("Gerando dados de envio");
        XmlElement dadosItem = new XmlElement("InvoiCy", "DadosItem");
        dadosItem.add("Documento", xmlSemAcentos);
        XmlElement dados = new XmlElement("InvoiCy", "Dados");
        dados.add("DadosItem", dadosItem);
        importacaorecepcao.add("Dados", dados);

        // GERA DADOS DE CHAMADA
        XmlElement Importacao = new XmlElement("InvoiCy", "Importacao.Execute");
        Importacao.add("Importacaorecepcao", importacaorecepcao);

        // META DADOS DE CHAMADA
        fnAuditar("Gerando requisicao de envio");
        SoapCall sc = new SoapCall();
        sc.body = Importacao;
        sc.wrapped = true;

        // INSTANCIA CLIENT
        String[] EndPointList = {
                "",
                "https://upload.invoicy.com.br/aimportacao.aspx?wsdl",
                "https://uploadhml.invoicy.com.br/aimportacao.aspx?wsdl"
        };
        String endPoint;
        // A non-empty EnderecoServidor setting wins; only when it is empty does TipoAmbiente
        // choose from the list, where "1" and "2" select the two listed endpoints and "0" yields
        // the empty first entry. A non-numeric value makes Integer.parseInt throw
        // NumberFormatException.
        endPoint = pesquisarValor("CONFIGURACAO\\EnderecoServidor", 1, ctx);
        if (fnTaVazio(endPoint)) {
            endPoint = EndPointList[Integer.parseInt(TipoAmbiente)];
        }
        fnAuditar("Endpoint de envio [ " + endPoint + " ]");
        SoapClient soapClient = new SoapClient(endPoint, timeout);

        // ENVIO DE DADOS
        int retorno = 0;
        fnAuditar("Enviando dados ao WS");
        try {
            soapClient.send("InvoiCyaction/ARECEPCAO.Execute", sc);
            try {
                fnAuditar("Obtendo resposta do WS");
                Object re = sc.getResponse();
                if (re == null) {
                    throw new TelleviaException(-1, "Erro ao ler resposta do WS");
                }
                // When the response is not an XmlElement nothing is parsed or saved, and retorno
                // stays 0 for fnSairFuncao.
                if (re instanceof XmlElement) {
                    fnAuditar("Reposta do WS [ " + re + " ]");
                    // The reply must hold Mensagem and, inside it, MensagemItem; if either is
                    // missing it is reported as a read error with code -1.
                    XmlElement ret1 = (XmlElement) ((XmlElement) re).get("Mensagem");
                    if (ret1 == null) {
                        throw new TelleviaException(-1, "Erro ao ler resposta do WS");
                    }
                    ret1 = (XmlElement) ret1.get("MensagemItem");
                    if (ret1 == null) {
                        throw new TelleviaException(-1, "Erro ao ler resposta do WS");
                    }
                    // Child 0 of MensagemItem is stored in retWS[9] and later parsed as the status
                    // code; child 1 goes to retWS[5].
                    retWS[9] = ret1.get(0).toString();
                    retWS[5] = ret1.get(1).toString();
                    // The backup text puts the nCFe and nserieSAT values from the sent XML before
                    // the full response, strips accents, and is written by gerarArquivo to
                    // RetornoBkpSAT.txt.
                    String strTagChaveNFe = "Extrato No. " + fnRetornarValorTagXML(xmlSemAcentos, "nCFe");
                    String strTagNSerie = "Serie " + fnRetornarValorTagXML(xmlSemAcentos, "nserieSAT");
                    String strResposta = retirarAcentuacao(strTagChaveNFe + " " + strTagNSerie + " " + re);
                    fnAuditar("Gravando resposta do WS");
                    gerarArquivo(strResposta, "RetornoBkpSAT.txt", ctx);
                    retorno = fnNormalizarRespostaWS(ret1.get(0).toString());
                }
            } catch (ResponseException e) {
                throw new TelleviaException(-1, "Erro encontrado: Erro ao ler resposta do WS [ " + e.getMessage() + " ]");
            } catch (TelleviaException e) {
                // A TelleviaException raised by the checks above is rethrown as it is, not wrapped
                // in a read error.
                throw e;
            }
        } catch (SoapFault e) {
            // Send failures map to distinct codes: SoapFault to 0, IOException to -14 and
            // ServiceException to -3, each keeping the original message in brackets.
            throw new TelleviaException(0, "Erro encontrado: Erro ao enviar XML ao WS [ " + e.getMessage() + " ]");
        } catch (IOException e) {
            throw new TelleviaException(-14, "Erro encontrado: Erro ao enviar XML ao WS [ " + e.getMessage() + " ]");
        } catch (ServiceException e) {
            throw new TelleviaException(-3, "Erro encontrado: Erro ao enviar XML ao WS [ " + e.getMessage() + " ]");
        }

        return fnSairFuncao("fnEnviarXmlSatWS", retorno);
    }

    /**
     * Maps the status text to a result: "100" returns 1, while "116", "173", "606" and "607" throw
     * TelleviaException with codes -9, -2, -8 and -9. Any other number, such as "500", falls
     * through to -14. Text that is not an integer makes Integer.parseInt throw
     * NumberFormatException.
     */
    private int fnNormalizarRespostaWS(String Resposta) {
        switch (Integer.parseInt(Resposta)) {
            case 100:
                return 1;
            case 116:
                throw new TelleviaException(-9, "Falha na importacao do documento: A extensao de armazenamento nao esta ativa para a empresa");
            case 173:
                throw new TelleviaException(-2, "Erro encontrado: Chave invalida");
            case 606:
                throw new TelleviaException(-8, "Erro encontrado: Usuario nao autorizado");
            case 607:
                throw new TelleviaException(-9, "Erro encontrado: Usuario nao licenciado");
        }
        return -14;
    }

    /**
     * Public entry point that adds nothing to the private method, so its results and exceptions
     * are exactly those of fnEnviarXmlSatWS.
     */
    public int fnEnviarXmlSat(String xml, Context ctx, int timeout) {
        return fnEnviarXmlSatWS(xml, ctx, timeout);
    }

}
