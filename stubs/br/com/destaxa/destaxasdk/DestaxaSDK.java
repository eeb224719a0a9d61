package br.com.destaxa.destaxasdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * Stand-in for the Destaxa TEF SDK with its pinpad and the Destaxa host. Each operation runs on the
 * caller's thread: onBegin, progress events, then onTransactionDone with the data built from the
 * request and onEnd, or onAbort. The host approves every sale with an NSU from a counter; its journal
 * (the store's CNPJ from the activation, each transaction, the last one) is kept in the app's
 * preferences. A cancellation looks the sale up by NSU, date and amount and asks one dynamic field
 * (confirmation, options "SIM;NAO"); until it is answered cancelProcessing ends it with onAbort.
 */
public class DestaxaSDK {
    public static final int ABORT_OPERADOR = 1;
    public static final int ABORT_NEGADA = 2;

    private final DestaxaSDKTransactionListener listener;
    private final SharedPreferences journal;
    private HashMap<String, String> pendente;

    /** Nothing to load: the stand-in has no native part. */
    public static void loadSDK(Context context) {
    }

    public DestaxaSDK(DestaxaSDKTransactionListener listener, Activity activity) {
        this.listener = listener;
        this.journal = activity.getSharedPreferences("destaxasdk", Context.MODE_PRIVATE);
    }

    public void configure(String host, int port, String versaoApp, String nomeApp, String textoPinpad,
                          String macPinpad) {
        listener.onConfig();
    }

    public String getVersion() {
        return "stand-in 1.0";
    }

    public void activateTerminal(String cnpj) {
        listener.onBegin();
        listener.onProgress("ATIVANDO TERMINAL");
        journal.edit().putString("estabelecimento", cnpj).apply();
        listener.onProgress("TERMINAL ATIVADO", cnpj);
        fim(new HashMap<>());
    }

    public String obterInformacao(String chave) {
        return journal.getString(chave, "");
    }

    public void pay(double valor, String tipo, int parcelas, boolean parcelado) {
        listener.onBegin();
        HashMap<String, String> t = nova(tipo.toUpperCase(Locale.ROOT), valor);
        String descricao = t.get("transacao_tipo_cartao");
        if ("pix".equals(tipo)) {
            listener.onProgress("LEIA O QR CODE PIX", "PIX|" + obterInformacao("estabelecimento") + "|" + t.get("transacao_valor"));
            t.put("transacao_administradora", "PIX");
        } else {
            listener.onProgress("INSIRA OU APROXIME O CARTAO");
            listener.onShowPinpad(true);
            listener.onShowPinpad(false);
            t.put("transacao_administradora", "VISA");
            t.put("transacao_cartao_numero", "************0010");
            t.put("transacao_parcela", String.valueOf(parcelas));
            t.put("transacao_pagamento", parcelado ? "PARCELADO" : "A VISTA");
            if ("credito".equals(tipo))
                descricao += parcelado ? " PARCELADO " + parcelas + "X" : " A VISTA";
        }
        listener.onProgress("TRANSACAO APROVADA");
        concluir(t, descricao);
    }

    public void cancelarTransacao(double valor, String nsu, String data) {
        listener.onBegin();
        HashMap<String, String> venda = le(nsu);
        if (venda == null || !data.equals(venda.get("transacao_data"))
                || Math.abs(Double.parseDouble(venda.get("transacao_valor")) - valor) >= 0.005) {
            listener.onAbort(ABORT_NEGADA);
            return;
        }
        pendente = venda;
        HashMap<String, String> campo = new HashMap<>();
        campo.put("automacao_coleta_mensagem", "CONFIRMA O CANCELAMENTO DA NSU " + nsu + "?");
        campo.put("automacao_coleta_tipo", "L");
        campo.put("automacao_coleta_opcao", "SIM;NAO");
        listener.onProgress(campo.get("automacao_coleta_mensagem"));
        listener.onRequestDynamicField(campo);
    }

    public void enviarCampoDinamico(String resposta) {
        HashMap<String, String> venda = pendente;
        if (venda == null) {
            listener.onDynamicFieldError("NENHUM CAMPO SOLICITADO");
            return;
        }
        pendente = null;
        if (!"SIM".equalsIgnoreCase(resposta)) {
            listener.onAbort(ABORT_OPERADOR);
            return;
        }
        HashMap<String, String> t = nova("CANCELAMENTO", Double.parseDouble(venda.get("transacao_valor")));
        t.put("transacao_administradora", venda.get("transacao_administradora"));
        t.put("transacao_cartao_numero", venda.get("transacao_cartao_numero"));
        concluir(t, "CANCELAMENTO " + venda.get("transacao_tipo_cartao") + " NSU " + venda.get("transacao_nsu"));
    }

    public void cancelProcessing() {
        if (pendente != null) {
            pendente = null;
            listener.onAbort(ABORT_OPERADOR);
        }
    }

    public void obterComprovante() {
        listener.onBegin();
        HashMap<String, String> t = le(journal.getString("ultimo", ""));
        if (t == null) {
            listener.onAbort(ABORT_NEGADA);
            return;
        }
        listener.onProgress("REIMPRESSAO");
        fim(t);
    }

    public void obterRelatorio(String data) {
        listener.onBegin();
        StringBuilder relatorio = new StringBuilder("RELATORIO " + data + "\n");
        for (Map.Entry<String, ?> e : new TreeMap<>(journal.getAll()).entrySet()) {
            HashMap<String, String> t = e.getKey().startsWith("trn_") ? le(e.getKey().substring(4)) : null;
            if (t != null && data.equals(t.get("transacao_data")))
                relatorio.append(t.get("transacao_nsu")).append(' ').append(t.get("transacao_tipo_cartao"))
                        .append(" R$ ").append(t.get("transacao_valor")).append('\n');
        }
        HashMap<String, String> t = nova("RELATORIO", 0);
        t.put("relatorio_transacoes", relatorio.toString());
        t.put("via_estabelecimento", relatorio.toString());
        fim(t);
    }

    /** A new host operation: NSU from the journal's counter, an authorisation code, today's date. */
    private HashMap<String, String> nova(String tipo, double valor) {
        int nsu = journal.getInt("nsu", 0) + 1;
        journal.edit().putInt("nsu", nsu).apply();
        HashMap<String, String> t = new HashMap<>();
        t.put("transacao_nsu", String.format(Locale.ROOT, "%06d", nsu));
        t.put("transacao_nsu_rede", t.get("transacao_nsu"));
        t.put("transacao_autorizacao", String.format(Locale.ROOT, "%06d", new Random().nextInt(1000000)));
        t.put("transacao_data", new SimpleDateFormat("dd/MM/yy").format(new Date()));
        t.put("transacao_rede", "DESTAXA");
        t.put("transacao_tipo_cartao", tipo);
        t.put("transacao_valor", String.format(Locale.ROOT, "%.2f", valor));
        return t;
    }

    /** Receipts, the journal entry, then the end of the operation. */
    private void concluir(HashMap<String, String> t, String descricao) {
        String corpo = "CNPJ " + obterInformacao("estabelecimento") + "\n" + descricao + "\nVALOR R$ "
                + t.get("transacao_valor") + "\nNSU " + t.get("transacao_nsu") + " AUT "
                + t.get("transacao_autorizacao") + "\n" + t.get("transacao_data") + "\n";
        t.put("via_cliente", "VIA CLIENTE\n" + corpo);
        t.put("via_estabelecimento", "VIA ESTABELECIMENTO\n" + corpo);
        t.put("mensagem", "TRANSACAO APROVADA");
        listener.onBeforeDone();
        journal.edit().putString("trn_" + t.get("transacao_nsu"), new JSONObject(t).toString())
                .putString("ultimo", t.get("transacao_nsu")).apply();
        fim(t);
    }

    private void fim(HashMap<String, String> t) {
        listener.onTransactionDone(t);
        listener.onEnd();
    }

    private HashMap<String, String> le(String nsu) {
        String json = journal.getString("trn_" + nsu, null);
        if (json == null)
            return null;
        try {
            JSONObject o = new JSONObject(json);
            HashMap<String, String> t = new HashMap<>();
            for (Iterator<String> k = o.keys(); k.hasNext(); ) {
                String chave = k.next();
                t.put(chave, o.getString(chave));
            }
            return t;
        } catch (JSONException e) {
            return null;
        }
    }
}
