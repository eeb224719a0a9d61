package br.com.brirelor.tef;

/**
 * TEF operations of the IT4R API. Each answer comes back through TefIT4RCallback.
 */
public interface ITefIT4R {

    void versaoSDK();

    void cancelarOperacao();

    void cancelarTransacao(String strValor, String strNsu, String strData);

    void enviarCampoDinamico(String strRespostaCampoDinamico);

    void relatorioDiario();

    void transacaoCredito(String strValor, TipoFinanciamento tipoFinanciamento, String strNumParcelas);

    void transacaoDebito(String strValor);

    void transacaoPix(String strValor);

    void ultimoComprovante();
}
