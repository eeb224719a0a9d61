/*
 * Wraps the payment SDK. It owns the SDK instance, turns app requests into SDK calls, and acts as
 * the SDK's transaction listener, relaying its events to the app's TefIT4RCallback. configurar has
 * to run before the other SDK methods because it loads the SDK and creates both the instance and
 * the dynamic-field helper they use. A finished transaction arrives in onTransactionDone as a
 * string map and is converted and held in dadosTransacao. onEnd then delivers it as separate
 * fields, or sends an empty finalization message when no authorization code came back. Most
 * command methods log and rethrow failures, while dadosTef and versao log them and return null.
 */
package br.com.brirelor.tef.providers.destaxa;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import br.com.destaxa.destaxasdk.DestaxaSDK;
import br.com.destaxa.destaxasdk.DestaxaSDKDynamicField;
import br.com.destaxa.destaxasdk.DestaxaSDKTransactionListener;
import br.com.brirelor.tef.TefIT4RCallback;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

class DestaxaProvider implements DestaxaSDKTransactionListener {

    /* Variaveis globais */
    private Context ctx;
    /**
     * Set once in the constructor; every forwarding listener method calls it.
     */
    private TefIT4RCallback callback;
    /**
     * Holds the converted result of the last onTransactionDone and is read by onEnd. It is
     * replaced in onTransactionDone and cleared by onEnd once it has been delivered.
     */
    private RetornoTefDestaxa dadosTransacao;

    /* SDK */
    private DestaxaSDK destaxaSDK;
    /**
     * Replaced on each configurar, so a dynamic-field request saved before a reconfiguration is no
     * longer held.
     */
    private DestaxaSDKDynamicField destaxaSDKDynamicField;

    /* Contantes */
    private static final String TAG_LOG = "IT4R-TEF(DESTAXA)";

    /* Conversor Retorno */
    private RetornoTefDestaxa hashMap2DadosTransacao(HashMap<String, String> hashTransacao) {
        // A missing or empty authorization code is treated as no transaction result. The null
        // return makes onEnd send an empty finalization instead of transaction fields.
        if (hashTransacao.get("transacao_autorizacao") == null || hashTransacao.get("transacao_autorizacao").equals(""))
            return null;

        RetornoTefDestaxa dadosTransacao = new RetornoTefDestaxa();
        // Each setter receives one map entry by key; a key absent from the map passes null.
        dadosTransacao.setAutorizacao(hashTransacao.get("transacao_autorizacao"));
        dadosTransacao.setNumeroCartao(hashTransacao.get("transacao_cartao_numero"));
        dadosTransacao.setMensagem(hashTransacao.get("mensagem"));
        dadosTransacao.setParcelas(hashTransacao.get("transacao_parcela"));
        dadosTransacao.setNsu(hashTransacao.get("transacao_nsu"));
        dadosTransacao.setNsuRede(hashTransacao.get("transacao_nsu_rede"));
        dadosTransacao.setRede(hashTransacao.get("transacao_rede"));
        dadosTransacao.setCnpjRede(hashTransacao.get("transacao_rede_cnpj"));
        dadosTransacao.setViaCliente(hashTransacao.get("via_cliente"));
        dadosTransacao.setViaEstabelecimento(hashTransacao.get("via_estabelecimento"));
        dadosTransacao.setViaSMS(hashTransacao.get("via_cliente_sms"));
        dadosTransacao.setData(hashTransacao.get("transacao_data"));
        dadosTransacao.setPagamento(hashTransacao.get("transacao_pagamento"));
        dadosTransacao.setAdministradora(hashTransacao.get("transacao_administradora"));
        dadosTransacao.setTipoCartao(hashTransacao.get("transacao_tipo_cartao"));
        dadosTransacao.setVencimento(hashTransacao.get("transacao_vencimento"));
        dadosTransacao.setValor(hashTransacao.get("transacao_valor"));
        dadosTransacao.setRelatorioTransacoes(hashTransacao.get("relatorio_transacoes"));
        dadosTransacao.setMarcara(hashTransacao.get("automacao_coleta_mascara"));
        dadosTransacao.setMensagemResultado(hashTransacao.get("automacao_coleta_mensagem"));
        dadosTransacao.setTipoColeta(hashTransacao.get("automacao_coleta_tipo"));

        return dadosTransacao;
    }

    /* Construtor classe */
    public DestaxaProvider(Context ctx, TefIT4RCallback callback) {
        try {
            this.ctx = ctx;
            this.callback = callback;
        }

        catch (Exception e) {
            Log.e(TAG_LOG, e.getMessage());
            // Failures are logged and rethrown; the Destaxa constructor catches them.
            throw(e);
        }
    }

    /* Metodos da SDK */
    public void ativar(String strCnpj) {
        try {
            // destaxaSDK is only assigned in configurar, so calling this first fails with a
            // NullPointerException, which is logged and rethrown.
            destaxaSDK.activateTerminal(strCnpj);
        }

        catch (Exception e) {
            Log.e(TAG_LOG, e.getMessage());
            throw(e);
        }
    }

    public void cancelarOperacao() {
        try {
            destaxaSDK.cancelProcessing();
        }

        catch (Exception e) {
            Log.e(TAG_LOG, e.getMessage());
            throw(e);
        }
    }

    public void cancelarTransacao(double dblValor, String strNsu, String strData) {
        try {
            destaxaSDK.cancelarTransacao(dblValor, strNsu, strData);
        }

        catch (Exception e) {
            Log.e(TAG_LOG, e.getMessage());
            throw(e);
        }
    }

    public void configurar(String strEnderecoSrv,
                           int iPorta,
                           String strVersaoApp,
                           String strNomeApp,
                           String strRfidTextoPinPad,
                           String strMacEnderecoPinPad) {
        try {
            // Loads the SDK and builds a new instance on every call, registering this object as
            // its listener. ctx must be an Activity, otherwise the cast throws ClassCastException,
            // which is logged and rethrown.
            DestaxaSDK.loadSDK(ctx);
            destaxaSDK = new DestaxaSDK(this, (Activity) ctx);
            destaxaSDK.configure(strEnderecoSrv, iPorta, strVersaoApp, strNomeApp, strRfidTextoPinPad, strMacEnderecoPinPad);

            destaxaSDKDynamicField = new DestaxaSDKDynamicField();
        }

        catch (Exception e) {
            Log.e(TAG_LOG, e.getMessage());
            throw(e);
        }
    }

    public String dadosTef() {
        try {
            // Builds one line of 15 establishment fields in fixed order, each followed by '|', so
            // the result ends with a separator. A null answer is appended as the text "null". For
            // example, if only the first two fields return "1" and "2", the line starts
            // "1|2|null|".
            String strRetorno = "";

            strRetorno += destaxaSDK.obterInformacao("estabelecimento") + "|";
            strRetorno += destaxaSDK.obterInformacao("loja") + "|";
            strRetorno += destaxaSDK.obterInformacao("terminal") + "|";
            strRetorno += destaxaSDK.obterInformacao("razaosocial") + "|";
            strRetorno += destaxaSDK.obterInformacao("logradouro") + "|";
            strRetorno += destaxaSDK.obterInformacao("n\u00famero") + "|";
            strRetorno += destaxaSDK.obterInformacao("complemento") + "|";
            strRetorno += destaxaSDK.obterInformacao("cep") + "|";
            strRetorno += destaxaSDK.obterInformacao("bairro") + "|";
            strRetorno += destaxaSDK.obterInformacao("cidade") + "|";
            strRetorno += destaxaSDK.obterInformacao("uf") + "|";
            strRetorno += destaxaSDK.obterInformacao("pais") + "|";
            strRetorno += destaxaSDK.obterInformacao("fone") + "|";
            strRetorno += destaxaSDK.obterInformacao("e-mail") + "|";
            strRetorno += destaxaSDK.obterInformacao("site") + "|";

            return strRetorno;
        }

        catch (Exception e) {
            Log.e(TAG_LOG, e.getMessage());
            return null;
        }
    }

    public void enviarCampoDinamico(String strResposta) {
        // There is no try block here, so exceptions reach Destaxa.enviarCampoDinamico, which logs
        // them. The reply answers the request saved in onRequestDynamicField.
        destaxaSDK.enviarCampoDinamico(strResposta);
    }

    public void imprimirRelatorio() {
        try {
            // Requests the report for today, formatted as two-digit day, month and year separated
            // by slashes.
            DateFormat dft = new SimpleDateFormat("dd/MM/yy");
            Date dtHoje = new Date();
            destaxaSDK.obterRelatorio(dft.format(dtHoje));
        }

        catch (Exception e) {
            Log.e(TAG_LOG, e.getMessage());
            throw(e);
        }
    }

    public void realizarTransacao(double dblValor,
                                  String strIdTipoTransacao,
                                  int iParcelas,
                                  boolean bDebitarAcessor) {
        try {
            // Destaxa passes true for bDebitarAcessor only for credit whose financing value is
            // "2".
            destaxaSDK.pay(dblValor, strIdTipoTransacao, iParcelas, bDebitarAcessor);
        }

        catch (Exception e) {
            Log.e(TAG_LOG, e.getMessage());
            throw(e);
        }
    }

    public void reimprimirComprovante() {
        try {
            destaxaSDK.obterComprovante();
        }

        catch (Exception e) {
            Log.e(TAG_LOG, e.getMessage());
            throw(e);
        }
    }

    public String versao() {
        try {
            return destaxaSDK.getVersion();
        }

        catch (Exception e) {
            Log.e(TAG_LOG, e.getMessage());
            return null;
        }
    }

    /* Interface */
    @Override
    public void onAbort(int i) {
        // Locale.ROOT keeps the code in plain ASCII digits regardless of device locale; for
        // example, i = 7 ends the message with "[7]".
        String strMensagem = String.format(Locale.ROOT,"TRANSAÇÃO CANCELADA/NÃO CONCLUÍDA - [%d]", i);
        callback.retornarFinalizacao(strMensagem);
    }

    @Override
    public void onBeforeDone() {
        callback.antesDeConcluir();
    }

    @Override
    public void onBegin() {
        callback.iniciando();
    }

    @Override
    public void onConfig() {

    }

    @Override
    public void onDisplayPinpadMessage(List<String> list) {

    }

    @Override
    public void onDynamicFieldError(String s) {

    }

    @Override
    public void onEnd() {
        // dadosTransacao is null when no result was stored, when the result had no authorization
        // code, or after a previous onEnd cleared it. The empty string reports an end without
        // transaction data.
        if (dadosTransacao == null) {
            callback.retornarFinalizacao("");
            return;
        }

        callback.retornarDadosTransacao(dadosTransacao.getAdministradora(),
                                        dadosTransacao.getAutorizacao(),
                                        dadosTransacao.getCnpjRede(),
                                        dadosTransacao.getData(),
                                        dadosTransacao.getNsu(),
                                        dadosTransacao.getNsuRede(),
                                        dadosTransacao.getNumeroCartao(),
                                        dadosTransacao.getRede(),
                                        dadosTransacao.getTipoCartao(),
                                        dadosTransacao.getValor(),
                                        dadosTransacao.getVencimento(),
                                        dadosTransacao.getViaCliente(),
                                        dadosTransacao.getViaEstabelecimento(),
                                        dadosTransacao.getViaSMS());
        // Cleared after delivery so a later onEnd with no new result reports an empty finalization
        // instead of resending these fields.
        dadosTransacao = null;
    }

    @Override
    public void onProgress(String s) {
        callback.retornarMensagemProgresso(s);
    }

    @Override
    public void onProgress(String s, String s1) {
        callback.retornarMensagemProgresso(s, s1);
    }

    @Override
    public boolean onRequestDynamicField(HashMap<String, String> hashMap) {
        // Saves the request in the helper so that its options, and the reply later sent through
        // enviarCampoDinamico, refer to this request.
        destaxaSDKDynamicField.saveRequest(hashMap);
        callback.retornarSolicitacoesDinamicas(destaxaSDKDynamicField.getOptions());
        return true;
    }

    @Override
    public void onSetKeyboard() {

    }

    @Override
    public void onShowPinpad(boolean b) {

    }

    @Override
    public void onTransactionDone(HashMap<String, String> hashMap) {
        // Overwrites any earlier result, possibly with null when the map has no authorization
        // code; onEnd reads whatever is stored last.
        dadosTransacao = hashMap2DadosTransacao(hashMap);
    }
}
