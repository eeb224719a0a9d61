package br.com.tellevia.framework.mobile.webservice;

import android.content.Context;

import br.com.tellevia.framework.mobile.MessageAppender;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.NfceDateFormatter;
import br.com.tellevia.framework.mobile.ExceptionMessageAppender;
import br.com.tellevia.framework.mobile.LogMessageFormatter;
import br.com.tellevia.framework.mobile.log.TelleviaLogger;
import br.com.tellevia.framework.mobile.MessageBuilder;
import br.com.tellevia.framework.mobile.webservice.modelo.DadosConsulta;
import br.com.tellevia.framework.mobile.webservice.modelo.InfoEmissao;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

/**
 * Classe utilizada na comunicação com o serviço da Interface Web
 *
 */
public class ITServiceWs {

    private static final int BLOCK_MAX_TIME = 120;

    private static final int STATUS_OK = HttpURLConnection.HTTP_OK;
    /**
     * 423 has no constant in HttpURLConnection. The server uses it to signal a block, which maps
     * to -8.
     */
    private static final int STATUS_BLOCK = 423; //Não mapeado nas constantes

    /**
     * URI utilizada na comunicação com o serviço da web
     */
    private static final String URL_WS = "https://webservice.example/api/service?code=FUNCTION_KEY_PLACEHOLDER";

    /**
     * The service address: the system property tellevia.itservice.url when set, else URL_WS.
     */
    private static String urlWs() {
        return System.getProperty("tellevia.itservice.url", URL_WS);
    }

    /**
     * volatile is required for double-checked locking, so no thread can see a reference to a
     * partly constructed instance.
     */
    private static volatile ITServiceWs instancia;

    private ITServiceWs() {

    }

    public static ITServiceWs getInstancia() {

        if( instancia == null ) {

            synchronized( ITServiceWs.class ) {

                // Checked again under the lock because another thread may have created the
                // instance between the first check and acquiring the monitor.
                if( instancia == null )
                    instancia = new ITServiceWs();

            }

        }
        return instancia;
    }

    /**
     *
     * Realiza a analise, manipulação e conversão dos dados a serem enviados para a web
     *
     * @param xmlEmitido - Transação tramitada para verificação de tipo de transação
     * @param xmlRetorno - XML com informações a serem enviadas somente de retorno
     * @param codigoEmi - Código de emissão da nota
     * @param serieEmi - Número de série da NFC-e
     * @param status - Status da nota emitida
     * @param maquina - Nome da máquina que emitiu a nota ou realizou a consulta/verificação
     * @param usuario - Nome do usuário que emitiu a nota ou realizou a consulta/verificação
     * @param tipoPem - Tipo do PEM
     * @param modeloImp - Modelo da impressora
     * @return Byte array com as informações formatadas em JSON, ou vazio para transação não reconhecida
     */
    private byte[] parseDados(String xmlEmitido, String xmlRetorno, String codigoEmi, String serieEmi, String status, String maquina, String usuario, String tipoPem, String modeloImp) {

        try {

            InfoEmissao infoEmissao;

            // Matching uses the raw prefix, so leading whitespace or an XML declaration before the
            // root tag makes every branch miss and yields the empty array.
            if( xmlEmitido.startsWith("<Consulta>") ) {

                String cnpj_emissor = Utils.fnRetornarValorTagXML(xmlEmitido, "CnpjEmissor");
                String tpAmb = Utils.fnRetornarValorTagXML(xmlEmitido, "tpAmb");
                String dhRecbto = Utils.fnRetornarValorTagXML(xmlRetorno, "dhRecbto");

                // Each branch passes its own fixed code in the sixth argument.
                infoEmissao = new InfoEmissao(cnpj_emissor, "", codigoEmi, dhRecbto, tpAmb, "3", serieEmi, status, maquina, usuario, tipoPem, modeloImp);

            } else if( xmlEmitido.startsWith("<NFe") ) {

                String cnpj = Utils.fnRetornarValorTagXML(xmlEmitido, "CNPJ");
                String xNome = Utils.fnRetornarValorTagXML(xmlEmitido, "xNome");
                String tpAmb = Utils.fnRetornarValorTagXML(xmlEmitido, "tpAmb");
                String dhEmi = Utils.fnRetornarValorTagXML(xmlEmitido, "dhEmi");

                infoEmissao = new InfoEmissao(cnpj, xNome, codigoEmi, dhEmi, tpAmb, "1", serieEmi, status, maquina, usuario, tipoPem, modeloImp);

            } else if( xmlEmitido.startsWith("<EnvioEvento>") ) {

                String cnpj_emissor = Utils.fnRetornarValorTagXML(xmlEmitido, "NtfCnpjEmissor");
                String tpAmb = Utils.fnRetornarValorTagXML(xmlEmitido, "tpAmb");
                String dhEmi = Utils.fnRetornarValorTagXML(xmlEmitido, "EveDh");

                infoEmissao = new InfoEmissao(cnpj_emissor, "", codigoEmi, dhEmi, tpAmb, "2", serieEmi, status, maquina, usuario, tipoPem, modeloImp);

            } else if( xmlEmitido.startsWith("<CFe><infCFe") ) {

                int indiceCnpj = xmlRetorno.indexOf("<emit><CNPJ>");

                // "<emit><CNPJ>" is 12 characters, so the start skips the tag and the end takes
                // the next 14 characters, the length of an unformatted CNPJ.
                String cnpj = xmlRetorno.substring(indiceCnpj + 12, indiceCnpj + 26);
                String xNome = Utils.fnRetornarValorTagXML(xmlRetorno, "xNome");
                String tpAmb = Utils.fnRetornarValorTagXML(xmlRetorno, "tpAmb");
                String dhEmi = Utils.fnRetornarValorTagXML(xmlRetorno, "dEmi");
                String hEmi = Utils.fnRetornarValorTagXML(xmlRetorno, "hEmi");

                dhEmi = formatarDataHoraSatToNfce(dhEmi, hEmi);

                infoEmissao = new InfoEmissao(cnpj, xNome, codigoEmi, dhEmi, tpAmb, "7", serieEmi, status, maquina, usuario, tipoPem, modeloImp);

            } else if( xmlEmitido.startsWith("<CFeCanc><infCFe") ) {

                int indiceCnpj = xmlRetorno.indexOf("<emit><CNPJ>");

                String signAC = Utils.fnRetornarValorTagXML(xmlRetorno, "signAC");
                // Same slice as the CFe branch: 12 characters of tag skipped, 14 characters read.
                String cnpj = xmlRetorno.substring(indiceCnpj + 12, indiceCnpj + 26);
                String xNome = Utils.fnRetornarValorTagXML(xmlRetorno, "xNome");
                // The environment is not read from a tag here: it is "2" only when signAC equals
                // this exact text, and "1" for any other value.
                String tpAmb = signAC.equals("SGR-SAT SISTEMA DE GESTAO E RETAGUARDA DO SAT") ? "2" : "1";
                String dhEmi = Utils.fnRetornarValorTagXML(xmlRetorno, "dEmi");
                String hEmi = Utils.fnRetornarValorTagXML(xmlRetorno, "hEmi");

                dhEmi = formatarDataHoraSatToNfce(dhEmi, hEmi);

                infoEmissao = new InfoEmissao(cnpj, xNome, codigoEmi, dhEmi, tpAmb, "8", serieEmi, status, maquina, usuario, tipoPem, modeloImp);

            } else {

                // An unrecognised transaction produces an empty body, and the callers still post
                // it with a zero content length.
                return new byte[0];
            }

            return infoEmissao.toJsonByteArray();

        } catch( Exception erro ) {

            erro.printStackTrace();

            // Any parsing failure, such as a substring out of range on a short return XML, is
            // reported as code -1.
            throw new TelleviaException(-1, ExceptionMessageAppender.append(erro, new StringBuilder("Erro ao obter a resposta do webservice [ "), " ]"));
        }

    }

    /**
     *
     * Verifica se o tempo salvo em <code>CONFIGURACAO\ValidadeServ</code> está
     * dentro do tempo máximo aceito para a validade do serviço de Interface WEB
     *
     * @param context - Contexto de aplicativo
     * @return <b>true</b> caso o tempo salvo esteja vazio ou dentro do tempo máximo aceito,
     *         <b>false</b> para uma exceção ou maior que o tempo máximo aceito para validade de serviços
     */
    private boolean validarTempoWs(Context context) {

        DateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        long result = 0;

        try {

            String tempoCripto = Utils.pesquisarValor("CONFIGURACAO\\ValidadeServ", 1, context);
            Date tempoAtual = new Date(System.currentTimeMillis());

            // An empty value is treated as the first use: the current time is stored and the
            // service is accepted.
            if( !tempoCripto.isEmpty() ) {

                // Must use the same pattern as atualizarTempoWs, which writes this value.
                Date tempoSalvo = df.parse(Utils.descriptografarTag(tempoCripto));

                long dif = tempoAtual.getTime() - tempoSalvo.getTime();

                // The absolute value makes a saved time in the future count as elapsed time as
                // well. The conversion truncates, so 120 h 59 min gives 120 and still passes,
                // while 121 h fails.
                result = TimeUnit.HOURS.convert(Math.abs(dif), TimeUnit.MILLISECONDS);

            } else {

                log(16, "ValidadeServ está vazia");

                Utils.RegAlterarValor("CONFIGURACAO\\ValidadeServ", Utils.criptografarTag(df.format(tempoAtual)), 1, context);

                return true;
            }

        } catch( Exception erro ) {

            log(16, ExceptionMessageAppender.append(erro, new StringBuilder("Erro em validação de ValidadeServ [ "), " ]"));

            return false; /* Uma vez que há uma exceção deve-se recusar o serviço */
        }

        // 120 hours is five days since the last successful contact with the server.
        return result <= BLOCK_MAX_TIME;
    }

    /**
     *
     * Formata a data e hora em formato XML do SAT para o formato padrão
     * da NFC-e
     *
     * @param data - Data em formato XML padrão SAT
     * @param hora - Hora em formato XML padrão SAT
     * @return Data formatada
     */
    private String formatarDataHoraSatToNfce(String data, String hora) {

        // Builds yyyy-MM-ddTHH:mm:ss from the SAT date (yyyyMMdd) and time (HHmmss). data needs at
        // least 8 characters and hora at least 6.
        StringBuilder dataHora = NfceDateFormatter.format(data, 0, 4, new StringBuilder(), "-");

        dataHora = NfceDateFormatter.format(data, 4, 6, dataHora, "-");

        dataHora = NfceDateFormatter.format(data, 6, 8, dataHora, "T");

        dataHora = NfceDateFormatter.format(hora, 0, 2, dataHora, ":");

        dataHora = NfceDateFormatter.format(hora, 2, 4, dataHora, ":");

        // The offset is always fixed at -03:00, whatever the device time zone.
        return dataHora.append(hora.substring(4, 6))
                .append("-03:00")
                .toString();
    }

    /**
     *
     * Método que envia informações para o servidor web do IT
     * onde as informações serão manipuladas
     *
     * @param xmlEmitido - Transação tramitada para verificação de tipo de transação
     * @param xmlRetorno - XML com informações a serem enviadas somente de retorno
     * @param codigoEmi - Código de emissão da nota
     * @param serieEmi - Número de série da NFC-e
     * @param status - Código do status de retorno
     * @param maquina - Nome da máquina que emitiu a nota ou realizou a consulta/verificação
     * @param usuario - Nome do usuário que emitiu a nota ou realizou a consulta/verificação
     * @param tipoPem - Tipo do PEM
     * @param modeloImp - Modelo da impressora
     * @return 1 para sucesso, -8 para bloqueio ou ValidadeServ acima do limite, -14 para falha de comunicação
     */
    public int enviarDadosEmissao(String xmlEmitido, String xmlRetorno, String codigoEmi, String serieEmi, String status, String maquina, String usuario, String tipoPem, String modeloImp, Context context) {

        // Queries send no HTTP request. They only refresh the validity time and always report
        // success.
        if( xmlEmitido.startsWith("<Consulta>") ) { /* Apenas verificação de status de retorno */
            atualizarTempoWs(context);
            return 1;
        }

        int retorno;
        HttpsURLConnection urlConnection = null;

        log(1, LogMessageFormatter.format(MessageAppender.append(MessageAppender.append(MessageBuilder.build("enviarDadosEmissao(", codigoEmi, ", ", serieEmi, ", "), status, ", ", maquina, ", "), usuario, ", ", tipoPem, ", "), modeloImp, ")"));

        try {

            URL targetUrl = new URL(urlWs());

            urlConnection = (HttpsURLConnection) targetUrl.openConnection();

            urlConnection.setRequestProperty("Content-Type", "application/json");

            urlConnection.setDoOutput(true);

            byte[] payload = parseDados(xmlEmitido, xmlRetorno, codigoEmi, serieEmi, status, maquina, usuario, tipoPem, modeloImp);

            // Must be set before getOutputStream, and the length must equal the bytes written, or
            // the request fails.
            urlConnection.setFixedLengthStreamingMode(payload.length);

            urlConnection.getOutputStream().write(payload);

            // This call completes the request and blocks until the server answers.
            int httpRetorno = urlConnection.getResponseCode();

            // 200 and 423 both refresh the stored time, because either one proves the server was
            // reached. Any other status counts as a communication failure, which is tolerated as
            // -14 only while the last contact is within BLOCK_MAX_TIME. After that it becomes -8.
            switch( httpRetorno ) {

                case STATUS_OK:
                    log(16, "Retorno do webservice [ " + httpRetorno + " ]");
                    atualizarTempoWs(context);
                    retorno = 1;
                    break;

                case STATUS_BLOCK:
                    log(16, "Retorno do webservice [ " + httpRetorno + " ]");
                    atualizarTempoWs(context);
                    retorno = -8;
                    break;

                default:
                    if( validarTempoWs(context) )
                        retorno = -14;
                    else {
                        log(16, "ValidadeServ maior que limite");
                        retorno = -8;
                    }

                    log(16, "Retorno do webservice [ " + httpRetorno + " ]");

                    break;
            }

        } catch( Exception erro ) {

            // Only a host resolution failure is turned into a return code. Every other error,
            // including failures of atualizarTempoWs, is rethrown as code -1.
            if( erro instanceof UnknownHostException ) {

                log(16, "Sem conexão com o servidor");

                retorno = -14;

            } else {

                throw new TelleviaException(-1, "Erro ao obter a resposta do webservice [ " + erro.getMessage() + " ]");
            }

        } finally {

            // Runs on every path, including the rethrow, so the connection is always released.
            if( urlConnection != null )
                urlConnection.disconnect();

        }

        log(16, "enviarDadosEmissao(" + retorno + ")");

        return retorno;
    }

    /**
     *
     * Método que envia informações para o servidor web do IT
     * onde as informações serão manipuladas para contingência
     *
     * @param xmlEmitido - Transação tramitada para verificação de tipo de transação
     * @param codigoEmi - Código de emissão da nota
     * @param serieEmi - Número de série da NFC-e
     * @param status - Código do status de retorno
     * @param maquina - Nome da máquina que emitiu a nota ou realizou a consulta/verificação
     * @param usuario - Nome do usuário que emitiu a nota ou realizou a consulta/verificação
     * @param tipoPem - Tipo do PEM
     * @param modeloImp - Modelo da impressora
     * @return 1 para sucesso, -8 para bloqueio ou ValidadeServ acima do limite, -14 para falha de comunicação
     */
    public int enviarDadosEmissaoCtg(String xmlEmitido, String codigoEmi, String serieEmi, String status, String maquina, String usuario, String tipoPem, String modeloImp, Context context) {

        int retorno;
        HttpsURLConnection urlConnection = null;

        log(1, LogMessageFormatter.format(MessageAppender.append(MessageAppender.append(MessageBuilder.build("enviarDadosEmissaoCtg(", codigoEmi, ", ", serieEmi, ", "), status, ", ", maquina, ", "), usuario, ", ", tipoPem, ", "), modeloImp, ")"));

        try {

            URL targetUrl = new URL(urlWs());

            urlConnection = (HttpsURLConnection) targetUrl.openConnection();

            urlConnection.setRequestProperty("Content-Type", "application/json");

            urlConnection.setDoOutput(true);

            // There is no return XML in contingency, so any field parseDados reads from xmlRetorno
            // comes from an empty string.
            byte[] payload = parseDados(xmlEmitido, "", codigoEmi, serieEmi, status, maquina, usuario, tipoPem, modeloImp);

            urlConnection.setFixedLengthStreamingMode(payload.length);

            urlConnection.getOutputStream().write(payload);

            int httpRetorno = urlConnection.getResponseCode();

            switch( httpRetorno ) {

                case STATUS_OK:
                    log(16, "Retorno do webservice [ " + httpRetorno + " ]");
                    atualizarTempoWs(context);
                    retorno = 1;
                    break;

                case STATUS_BLOCK:
                    log(16, "Retorno do webservice [ " + httpRetorno + " ]");
                    atualizarTempoWs(context);
                    retorno = -8;
                    break;

                default:
                    if( validarTempoWs(context) )
                        retorno = -14;
                    else {
                        log(16, "ValidadeServ maior que limite");
                        retorno = -8;

                    }

                    log(16, "Retorno do webservice [ " + httpRetorno + " ]");

                    break;
            }

        } catch( Exception erro ) {

            if( erro instanceof UnknownHostException ) {

                log(16, "Sem conexão com o servidor");

                retorno = -14;

            } else {

                throw new TelleviaException(-1, "Erro ao obter a resposta do webservice [ " + erro.getMessage() + " ]");
            }

        } finally {

            if( urlConnection != null )
                urlConnection.disconnect();

        }

        log(16, "enviarDadosEmissaoCtg(" + retorno + ")");

        return retorno;
    }

    /**
     * Verifica a condição do serviço do IT
     *
     * @param cnpj - CNPJ informado
     * @param maquina - Nome da máquina que realizou a verificação
     * @param modeloImp - Modelo da impressora
     * @return Inteiro indicando status de retorno
     */
    public int verificarWs(String cnpj, String maquina, String modeloImp, Context context) {

        int retorno = 1;

        log(1, LogMessageFormatter.format(MessageBuilder.build("verificarWS(", cnpj, ", ", maquina, ", "), modeloImp, ")"));

        // Parameter checks throw -99 before any network access. maquina is not checked.
        if( cnpj == null || cnpj.trim().isEmpty() )
            throw new TelleviaException(-99, "O parametro de CNPJ esta vazio ou invalida");

        if( modeloImp == null || modeloImp.trim().isEmpty() )
            throw new TelleviaException(-99, "O parametro de marcaImpressora esta vazio ou invalido");

        HttpsURLConnection urlConnection = null;

        try {

            URL targetUrl = new URL(urlWs());

            urlConnection = (HttpsURLConnection) targetUrl.openConnection();

            urlConnection.setRequestProperty("Content-Type", "application/json");

            urlConnection.setDoOutput(true);

            byte[] payload = new DadosConsulta(cnpj, maquina, modeloImp).toJsonByteArray();

            urlConnection.setFixedLengthStreamingMode(payload.length);

            urlConnection.getOutputStream().write(payload);

            int httpRetorno = urlConnection.getResponseCode();

            switch( httpRetorno ) {

                case STATUS_OK:
                    log(16, "Retorno do webservice [ " + httpRetorno + " ]");
                    atualizarTempoWs(context);
                    retorno = 1;
                    break;

                case STATUS_BLOCK:
                    log(16, "Retorno do webservice [ " + httpRetorno + " ]");
                    atualizarTempoWs(context);
                    retorno = -8;
                    break;

                default:
                    if( validarTempoWs(context) )
                        retorno = -14;
                    else {
                        log(16, "ValidadeServ maior que limite");
                        retorno = -8;
                    }

                    log(16, "Retorno do webservice [ " + httpRetorno + " ]");

                    break;
            }

        } catch( Exception erro ) {

            log(16, "Sem conexão com o servidor");

            retorno = -14;

        } finally {

            if( urlConnection != null )
                urlConnection.disconnect();

        }

        log(16, "verificarWS(" + retorno + ")");

        return retorno;
    }

    /**
     *
     * Atualiza o tempo de validade do serviço com a data e hora atuais
     *
     */
    private void atualizarTempoWs(Context context) {

        // A new formatter is created on each call because SimpleDateFormat is not thread-safe. The
        // pattern must match the one in validarTempoWs.
        DateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

        try {

            Date data = new Date(System.currentTimeMillis());

            Utils.RegAlterarValor("CONFIGURACAO\\ValidadeServ", Utils.criptografarTag(df.format(data)), 1, context);

        } catch( Exception erro ) {

            log(16, ExceptionMessageAppender.append(erro, new StringBuilder("Erro em atualização de ValidadeServ [ "), " ]"));

            // Rethrown after logging, so a failed write is never silently accepted by a caller
            // that is reporting success.
            throw erro;
        }

    }

    private void log(int nivel, String mensagem) {
        TelleviaLogger.getReference().log(nivel, "ITService", mensagem);
    }
}
