/*
 * Receives the events of one ITefIT4R operation as plain strings: a start, progress text with or
 * without a title, a list of choices, a final message, and the finished transaction's data.
 */
package br.com.brirelor.tef;

import java.util.List;

/**
 * Events of an ITefIT4R operation, handed to the app.
 */
public interface TefIT4RCallback {

    void iniciando();

    void antesDeConcluir();

    void retornarMensagemProgresso(String strMensagem);

    void retornarMensagemProgresso(String strTitulo, String strMensagem);

    /**
     * The choices arrive as a plain list of strings, so showing them is left to the app.
     */
    void retornarSolicitacoesDinamicas(List<String> opcoes);

    void retornarFinalizacao(String strMensagem);

    /**
     * Every field arrives as a string, the amount and dates included, so any parsing or formatting
     * is left to the app.
     */
    void retornarDadosTransacao(String strAdministradora,
                                String strAutorizacao,
                                String strCnpjRede,
                                String strData,
                                String strNsu,
                                String strNsuRede,
                                String strNumeroCartao,
                                String strRede,
                                String strTipoCartao,
                                String strValor,
                                String strVencimento,
                                String strViaCliente,
                                String strViaEstabelecimento,
                                String strViaSMS);
}
