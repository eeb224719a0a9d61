/*
 * Talks to an NFC-e HTTP service: generateToken gets a bearer token with a client-credentials form
 * post, and getEvents and sendDocument put that token in an Authorization header. sendDocument
 * looks at which tags the XML text contains to choose between uploading the document as a
 * multipart file, posting a JSON discard request and posting a JSON cancel request. The two JSON
 * requests go through enviarJson. getInstancia lazily creates one shared instance, and the class
 * keeps no other state. Caught failures become an empty string, or a small JSON error object for
 * I/O errors in sendDocument.
 */
package br.com.tellevia.framework.mobile.webservice;

import br.com.tellevia.framework.mobile.log.TelleviaLogger;
import br.com.tellevia.framework.mobile.webservice.modelo.DadosCancelamentoNFCeELGIN;
import br.com.tellevia.framework.mobile.webservice.modelo.DadosInutilizacaoNFCeELGIN;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ElginNFCeServiceWs {

    /**
     * volatile makes the fully built instance visible to other threads in the double-checked
     * locking below.
     */
    private static volatile  ElginNFCeServiceWs instancia;

    public static ElginNFCeServiceWs getInstancia(){
        // The first check skips locking once the instance exists; the second, under the class
        // lock, stops two threads that both saw null from each creating one.
        if(instancia == null){
            synchronized (ElginNFCeServiceWs.class) {
                if(instancia == null){
                    instancia = new ElginNFCeServiceWs();
                }
            }
        }
        return instancia;
    }

    /**
     * Private, so getInstancia is the only way to obtain an object.
     */
    private ElginNFCeServiceWs(){ }

    private void log(int logLevel, String text) {
        TelleviaLogger.getReference().log(logLevel, "ElginNFCeServiceWs", text);
    }

    /**
     * Posts grant_type=client_credentials and scope=nfce as form fields with a Basic Authorization
     * header built from login as given. The response lines are joined without separators and
     * parsed as JSON, and its access_token field is returned. A bad URL, an I/O failure,
     * unparsable JSON or a missing access_token all return "".
     */
    public String generateToken(String host, String login) {
        String response = "";
        try {
            String contentType = "";
            String loginDecode = "Basic " + login;
            MultipartUtility multipart = new MultipartUtility(host, "utf8", "Authorization", loginDecode, true);
            multipart.addFormField("grant_type", "client_credentials");
            multipart.addFormField("scope", "nfce");

            List<String> responseList = multipart.finish();

            for (String line : responseList) {
                response += line;
            }

            JSONObject jsonObject = new JSONObject(response);

            contentType = jsonObject.getString("access_token");

            return contentType;

        } catch (MalformedURLException ex) {
            ex.printStackTrace();
            return "";
        } catch (IOException ex) {
            ex.printStackTrace();
            return "";
        } catch (JSONException ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Sends a request carrying only the Bearer header and returns the response lines joined
     * without separators, unparsed, or "" on a bad URL or I/O failure.
     */
    public String getEvents(String host, String token) {
        try {
            String contentType = "";
            String tokenDecode = "Bearer " + token;

            MultipartUtility multipart = new MultipartUtility(host, "utf8", "Authorization", tokenDecode, false);

            List<String> responseList = multipart.finish();

            for (String line : responseList) {
                contentType += line;
            }

            return contentType;
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
            return "";
        } catch (IOException ex) {
            ex.printStackTrace();
            return "";
        }
    }

    public String sendDocument(String host, String token, String xmlEnvio) {
        String tag = "";
        String response = "";
        String tokenDecode = "";
        List<String> responseList = new ArrayList<>();

        try {
            // Text with none of the three marker tags is uploaded as a document; text with only
            // <Consulta> skips the upload and, having neither of the other tags, ends at the final
            // return "".
            if (!xmlEnvio.contains("<Consulta>") && !xmlEnvio.contains("<EnvioEvento>") && !xmlEnvio.contains("<Inutilizacao>")) {
                tokenDecode = "Bearer " + token;

                MultipartUtility multipart = new MultipartUtility(host + "/nfce/xml", "utf8", "Authorization", tokenDecode, true);

                multipart.addFilePart("xml", xmlEnvio);

                responseList = multipart.finish();

                for (String line : responseList) {
                    response += line;
                }

                return response;

            } else {

                // <Inutilizacao> is tested before <EnvioEvento>, so text holding both is sent as a
                // discard request.
                if (xmlEnvio.contains("<Inutilizacao>")) {
                    URL url = new URL(host + "/nfce/discard");
                    HttpsURLConnection connection = (HttpsURLConnection)url.openConnection();
                    String tokenCode = "Bearer " + token;
                    connection.setRequestProperty("Authorization", tokenCode);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setDoOutput(true);

                    // Keeps the last two digits of the current year, taken from character index 2
                    // of its four-digit form.
                    String sCurrentYear = Integer.toString(Calendar.getInstance().get(Calendar.YEAR)).substring(2);

                    // Each offset is the length of the opening tag, 15 for <NumeroInicial> and 13
                    // for <NumeroFinal>, so substring returns the text between the first opening
                    // tag and the first closing tag. If a tag is absent, indexOf gives -1, and
                    // substring or the parseInt calls below throw unchecked exceptions that this
                    // method does not catch.
                    String stringNumInic = xmlEnvio.substring(xmlEnvio.indexOf("<NumeroInicial>") + 15, xmlEnvio.indexOf("</NumeroInicial>"));
                    String stringNumFin = xmlEnvio.substring(xmlEnvio.indexOf("<NumeroFinal>") + 13, xmlEnvio.indexOf("</NumeroFinal>"));
                    // 7 and 15 are the lengths of <Serie> and <Justificativa>.
                    String stringSeries = xmlEnvio.substring(xmlEnvio.indexOf("<Serie>") + 7, xmlEnvio.indexOf("</Serie>"));

                    String stringJustificativa = xmlEnvio.substring(xmlEnvio.indexOf("<Justificativa>") + 15, xmlEnvio.indexOf("</Justificativa>"));

                    // Series and both numbers must be plain integers, since Integer.parseInt
                    // throws NumberFormatException on surrounding spaces.
                    DadosInutilizacaoNFCeELGIN dadosInutilizacaoNFCe = new DadosInutilizacaoNFCeELGIN(sCurrentYear, stringJustificativa, Integer.parseInt(stringSeries), Integer.parseInt(stringNumInic), Integer.parseInt(stringNumFin));

                    byte[] bytesEnvio = dadosInutilizacaoNFCe.toJsonByteArray();

                    return enviarJson(connection, bytesEnvio);

                } else if (xmlEnvio.contains("<EnvioEvento>")) {
                    // 11 is the length of <ChaAcesso>; the key becomes a path segment of the
                    // cancel URL as written, without URL encoding.
                    tag = xmlEnvio.substring(xmlEnvio.indexOf("<ChaAcesso>") + 11, xmlEnvio.indexOf("</ChaAcesso>"));

                    URL url = new URL(host + "/nfce/" + tag +  "/cancel");
                    HttpsURLConnection connection = (HttpsURLConnection)url.openConnection();
                    String tokenCode = "Bearer " + token;
                    connection.setRequestProperty("Authorization", tokenCode);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setDoOutput(true);

                    // 10 is the length of both <EvenProt> and <EvexJust>.
                    String stringUUID = xmlEnvio.substring(xmlEnvio.indexOf("<EvenProt>") + 10, xmlEnvio.indexOf("</EvenProt>"));

                    String stringJustificativa = xmlEnvio.substring(xmlEnvio.indexOf("<EvexJust>") + 10, xmlEnvio.indexOf("</EvexJust>"));

                    DadosCancelamentoNFCeELGIN dadosCancelamentoNFCe = new DadosCancelamentoNFCeELGIN(stringUUID, stringJustificativa);

                    byte[] bytesEnvio = dadosCancelamentoNFCe.toJsonByteArray();

                    return enviarJson(connection, bytesEnvio);
                }
                return "";
            }
        } catch (MalformedURLException ex) {
            // MalformedURLException is a subclass of IOException, so this handler must stay first;
            // a bad URL returns "" rather than the JSON error.
            ex.printStackTrace();
            return "";
        } catch (IOException ex) {
            ex.printStackTrace();
            // JSONObject.quote escapes the message into a JSON string literal, so the caller still
            // gets a parseable object such as {"response_xml":"Read timed out"}.
            return "{\"response_xml\":" + JSONObject.quote(ex.getMessage()) + "}";
        }
    }

    /**
     * Posts the JSON body on the connection and returns the first line of the answer, or of the
     * error body when the status is not 200, "" when there is none. The streams are closed and the
     * connection released on every path.
     */
    private static String enviarJson(HttpsURLConnection connection, byte[] bytesEnvio) throws IOException {
        // The fixed length must be set before getOutputStream; it sends a Content-Length header
        // and streams the body without buffering it in the connection.
        connection.setFixedLengthStreamingMode(bytesEnvio.length);
        BufferedReader in = null;
        try {
            OutputStream out = connection.getOutputStream();
            try {
                out.write(bytesEnvio);
            } finally {
                // Closing the output stream in its own finally ends the body even if write fails.
                out.close();
            }

            // getResponseCode completes the request and reads the status; any status other than
            // 200, including other 2xx codes, is read from the error stream.
            if (connection.getResponseCode() == 200) {
                in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            } else {
                in = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
            }
            // Only the first line is read, so a multi-line answer is cut to that line.
            String lineToRead = in.readLine();
            return lineToRead == null ? "" : lineToRead;
        } finally {
            if (in != null) {
                in.close();
            }
            // disconnect runs after the reader is closed, both on success and on any exception.
            connection.disconnect();
        }
    }
}
