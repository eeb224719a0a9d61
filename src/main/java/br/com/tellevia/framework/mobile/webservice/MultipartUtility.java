/*
 * Sends one HTTP request through HttpURLConnection and returns the reply as a list of lines. For a
 * POST, the constructor opens the request body at once, and addFormField and addFilePart append
 * parts marked by a per-instance boundary. finish then writes the closing boundary, reads the
 * response and disconnects. The part methods need post to be true, because no writer exists
 * otherwise.
 */
package br.com.tellevia.framework.mobile.webservice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * One HTTP request with one header: a multipart/form-data POST built from form fields and file
 * parts, or a GET. finish() sends it and returns the reply's lines (the error body for a status
 * of 400 and above).
 */
public class MultipartUtility {

    private static final String LINHA = "\r\n";

    /**
     * nanoTime makes the boundary differ between instances. The boundary text must not appear
     * inside any part's content.
     */
    private final String limite = "----Tellevia" + System.nanoTime();
    private final String charset;
    private final HttpURLConnection conexao;
    private Writer saida;

    public MultipartUtility(String url, String charset, String nomeCabecalho, String valorCabecalho, boolean post) throws IOException {
        this.charset = charset;
        conexao = (HttpURLConnection) new URL(url).openConnection();
        conexao.setUseCaches(false);
        // Headers must be set before getOutputStream below, because HttpURLConnection refuses
        // request properties once it is connected.
        conexao.setRequestProperty(nomeCabecalho, valorCabecalho);
        if (post) {
            conexao.setDoOutput(true);
            conexao.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + limite);
            saida = new OutputStreamWriter(conexao.getOutputStream(), charset);
        }
    }

    public void addFormField(String nome, String valor) throws IOException {
        parte("form-data; name=\"" + nome + "\"", "text/plain; charset=" + charset, valor);
    }

    public void addFilePart(String campo, String conteudo) throws IOException {
        parte("form-data; name=\"" + campo + "\"; filename=\"" + campo + ".xml\"", "application/xml", conteudo);
    }

    /**
     * Each part is the boundary line, its two headers, a blank line, then the content and a CRLF.
     * The content is written as given, with no escaping.
     */
    private void parte(String disposicao, String tipo, String conteudo) throws IOException {
        saida.write("--" + limite + LINHA + "Content-Disposition: " + disposicao + LINHA
                + "Content-Type: " + tipo + LINHA + LINHA + conteudo + LINHA);
    }

    public List<String> finish() throws IOException {
        if (saida != null) {
            // The trailing "--" marks the final boundary. Closing the writer flushes the body
            // before the response is read.
            saida.write("--" + limite + "--" + LINHA);
            saida.close();
        }
        List<String> linhas = new ArrayList<>();
        int status = conexao.getResponseCode();
        // For a status of 400 or above the error stream is read, and it can be null, which leaves
        // the list empty.
        InputStream entrada = status < 400 ? conexao.getInputStream() : conexao.getErrorStream();
        if (entrada != null) {
            try (BufferedReader leitor = new BufferedReader(new InputStreamReader(entrada, charset))) {
                String linha;
                while ((linha = leitor.readLine()) != null)
                    linhas.add(linha);
            }
        }
        conexao.disconnect();
        return linhas;
    }
}
