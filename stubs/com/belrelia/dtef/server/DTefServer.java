package com.belrelia.dtef.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the DTEF server that CDTEFMobile's sendHttp/receiveHttp talk to: an HTTPS server on
 * loopback. A request is the JSON {"Senha","AguardaResposta","CNPJ","numeroSerie","Mensagem"} with
 * the engine's message in Base64; the reply is {"statusProtocolo","mensagemProtocolo","mensagem"}.
 * A malformed message gets a non-zero statusProtocolo. The engine's message (as the libDPOSDRV
 * stand-in frames it) is a 4-digit length and "KEY=value;..." fields, and so is the answer (CODRESP,
 * MENSAGEM, NSU, AUTORIZACAO). The server decides as an authoriser: a wrong Senha is refused (03);
 * a store lookup (TIPO 17 or 42) is answered; a sale (TIPO, VALOR, CARTAO, VALIDADE MMYY) is
 * declined when its card fails the Luhn check (14) or is out of date (54), else approved with the
 * next NSU of this server and kept; a cancellation (TIPO 3, NSUORIGINAL) of a sale it does not
 * keep (25) or already cancelled (12) is refused.
 * Its certificate comes from the key store named by javax.net.ssl.keyStore/keyStorePassword.
 */
public class DTefServer {
    private final String senha;
    private HttpsServer server;
    private int nsu = 0;
    /** NSUs of the sales approved, each with whether it was cancelled. */
    private final Map<Integer, Boolean> sales = new HashMap<>();

    public DTefServer(String senha) {
        this.senha = senha;
    }

    /**
     * Starts listening on a free loopback port; the address to configure is {@link #getUrl()}.
     */
    public void start() throws IOException, GeneralSecurityException {
        char[] password = System.getProperty("javax.net.ssl.keyStorePassword", "").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.keyStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "https://localhost:" + server.getAddress().getPort() + "/dtef";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The last NSU this server gave, "" before any.
     */
    public synchronized String getLastNsu() {
        return nsu == 0 ? "" : String.format(Locale.ROOT, "%06d", nsu);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject reply = new JSONObject();
        try {
            JSONObject request = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            String message = answer(Base64.getMimeDecoder().decode(request.getString("Mensagem")),
                    senha.equals(request.optString("Senha")));
            if (message == null) {
                reply.put("statusProtocolo", 2).put("mensagemProtocolo", "MENSAGEM INVALIDA").put("mensagem", "");
            } else {
                reply.put("statusProtocolo", 0).put("mensagemProtocolo", "")
                        .put("mensagem", Base64.getEncoder().encodeToString(message.getBytes(StandardCharsets.UTF_8)));
            }
        } catch (JSONException | IllegalArgumentException e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The framed reply to one engine message, null when its length or fields do not hold.
     */
    private String answer(byte[] message, boolean keyOk) {
        String text = new String(message, StandardCharsets.UTF_8);
        if (text.length() < 4 || !text.substring(0, 4).matches("\\d{4}")
                || Integer.parseInt(text.substring(0, 4)) != message.length - 4) {
            return null;
        }
        Map<String, String> fields = new LinkedHashMap<>();
        for (String field : text.substring(4).split(";")) {
            int eq = field.indexOf('=');
            if (eq > 0) {
                fields.put(field.substring(0, eq), field.substring(eq + 1));
            }
        }
        String tipo = fields.get("TIPO");
        String valor = fields.get("VALOR");
        boolean lookup = "17".equals(tipo) || "42".equals(tipo);
        if (tipo == null || !lookup && (valor == null || !valor.matches("\\d{1,12}"))) {
            return null;
        }
        String body = !keyOk ? "CODRESP=03;MENSAGEM=CHAVE DE ACESSO INVALIDA"
                : lookup ? "CODRESP=00;MENSAGEM=LOJA CADASTRADA" : decide(tipo, fields);
        return String.format(Locale.ROOT, "%04d%s", body.getBytes(StandardCharsets.UTF_8).length, body);
    }

    private synchronized String decide(String tipo, Map<String, String> fields) {
        boolean cancellation = "3".equals(tipo);
        if (cancellation) {
            String original = fields.getOrDefault("NSUORIGINAL", "");
            Boolean cancelled = original.matches("\\d{1,9}") ? sales.get(Integer.parseInt(original)) : null;
            if (cancelled == null) {
                return "CODRESP=25;MENSAGEM=TRANSACAO NAO ENCONTRADA";
            }
            if (cancelled) {
                return "CODRESP=12;MENSAGEM=TRANSACAO JA CANCELADA";
            }
            sales.put(Integer.parseInt(original), true);
        } else {
            String validade = fields.getOrDefault("VALIDADE", "");
            if (!luhn(fields.getOrDefault("CARTAO", ""))) {
                return "CODRESP=14;MENSAGEM=CARTAO INVALIDO";
            }
            Calendar today = Calendar.getInstance();
            if (validade.matches("\\d{4}") && (2000 + Integer.parseInt(validade.substring(2))) * 100
                    + Integer.parseInt(validade.substring(0, 2)) < today.get(Calendar.YEAR) * 100 + today.get(Calendar.MONTH) + 1) {
                return "CODRESP=54;MENSAGEM=CARTAO VENCIDO";
            }
        }
        int n = ++nsu;
        if (!cancellation) {
            sales.put(n, false);
        }
        return String.format(Locale.ROOT, "CODRESP=00;NSU=%06d;AUTORIZACAO=S%05d;MENSAGEM=APROVADA", n, n % 100000);
    }

    private static boolean luhn(String numero) {
        int soma = 0;
        for (int i = 0; i < numero.length(); i++) {
            int d = numero.charAt(numero.length() - 1 - i) - '0';
            soma += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return numero.matches("\\d{12,19}") && soma % 10 == 0;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
