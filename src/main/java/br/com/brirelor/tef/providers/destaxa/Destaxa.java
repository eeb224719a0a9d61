/*
 * Adapts the app's generic TEF interface to DestaxaProvider. The constructor stores the terminal
 * settings, picks a server address from the environment, then configures and activates the
 * terminal through a shared provider. Each public operation parses its string arguments and
 * forwards them to that provider. Payment calls reconfigure the provider first, so each payment
 * runs on a newly built SDK instance. Results reach the app asynchronously through the
 * TefIT4RCallback given to both classes, except the version query, which this class reports
 * directly. Each method catches and logs exceptions rather than throwing them to the caller.
 */
package br.com.brirelor.tef.providers.destaxa;

import android.content.Context;
import android.util.Log;

import br.com.brirelor.tef.ITefIT4R;
import br.com.brirelor.tef.TefIT4RCallback;
import br.com.brirelor.tef.TipoAmbiente;
import br.com.brirelor.tef.TipoFinanciamento;

public class Destaxa implements ITefIT4R {

    /* Variaveis globais */
    private Context ctx;
    private TipoAmbiente tipoAmbiente;
    private String strCnpjLoja;
    private String strNomeApp;
    private String strVersaoApp;
    private String strTextoPinPad;
    private String strMacPinPad;
    private int iPort;
    private String strEnderecoSrv;
    private TefIT4RCallback tefCallback;

    /**
     * Static, so constructing another Destaxa replaces the provider used by every existing
     * instance as well.
     */
    private static DestaxaProvider tefProvider;
    private final String TAG_LOG = "IT4R-TEF(ELGIN)";

    public Destaxa(TefIT4RCallback tefCallback,
                   Context ctx,
                   TipoAmbiente tipoAmbiente,
                   String strCnpjLoja,
                   String strNomeApp,
                   String strVersaoApp,
                   String strTextoPinPad,
                   String strMacPinPad) {

        try {
            /* Parametros configuracao via construtor */
            this.ctx = ctx;
            this.tefCallback = tefCallback;
            this.tipoAmbiente = tipoAmbiente;
            this.strCnpjLoja = strCnpjLoja;
            this.strNomeApp = strNomeApp;
            this.strVersaoApp = strVersaoApp;
            this.strTextoPinPad = strTextoPinPad;
            // An empty MAC is stored as null, so the SDK receives null rather than an empty string
            // when no pinpad address is given.
            this.strMacPinPad = strMacPinPad.equals("") ? null : strMacPinPad;
            // The port always comes from the constant and is not a constructor argument.
            this.iPort = TefDefinesDestaxa.PORT;

            /* Instancia provider*/
            tefProvider = new DestaxaProvider(ctx, tefCallback);

            /* Ativacao */
            if (tipoAmbiente == TipoAmbiente.HOMOLOGACAO)
                strEnderecoSrv = "app-partner.destaxa.cloud";
            else if (tipoAmbiente == TipoAmbiente.PRODUCAO)
                strEnderecoSrv = "app-prod.destaxa.cloud";
            // configurar must run before ativar because it creates the SDK instance that ativar
            // calls. An environment other than the two checked leaves the address null, and that
            // null is still passed to configurar.
            tefProvider.configurar(strEnderecoSrv, iPort, this.strVersaoApp, this.strNomeApp, this.strTextoPinPad, this.strMacPinPad);
            tefProvider.ativar(strCnpjLoja);
        }

        catch (Exception e) {
            // Failures in configuration or activation stop here, so the constructor returns
            // normally even when the terminal was not activated.
            Log.e(TAG_LOG, e.getMessage());
        }
    }

    @Override
    public void versaoSDK() {
        try {
            // versao returns null when the SDK call fails, and the callback then receives null as
            // the finalization text.
            tefCallback.retornarFinalizacao(tefProvider.versao());
        }

        catch (Exception e) {
            Log.e(TAG_LOG, e.getMessage());
        }
    }

    @Override
    public void cancelarOperacao() {
        try {
            tefProvider.cancelarOperacao();
        }

        catch (Exception e) {
            Log.e(TAG_LOG, e.getMessage());
        }
    }

    @Override
    public void cancelarTransacao(String strValor, String strNsu, String strData) {
        try {
            // Only the amount is parsed; the NSU and date strings are passed through unchanged.
            tefProvider.cancelarTransacao(Double.parseDouble(strValor), strNsu, strData);
        }

        catch (Exception e) {
            Log.e(TAG_LOG, e.getMessage());
        }
    }

    @Override
    public void enviarCampoDinamico(String strRespostaCampoDinamico) {
        try {
            tefProvider.enviarCampoDinamico(strRespostaCampoDinamico);
        }

        catch (Exception e) {
            Log.e(TAG_LOG, e.getMessage());
        }
    }

    @Override
    public void relatorioDiario() {
        try {
            tefProvider.imprimirRelatorio();
        }

        catch (Exception e) {
            Log.e(TAG_LOG, e.getMessage());
        }
    }

    @Override
    public void transacaoCredito(String strValor, TipoFinanciamento strIdParcelamento, String strNumParcelas) {
        try {
            // Rebuilds the SDK from the stored settings before paying; debit and pix do the same.
            tefProvider.configurar(strEnderecoSrv, iPort, strVersaoApp, strNomeApp, strTextoPinPad, strMacPinPad);
            double valor = Double.parseDouble(strValor);
            int numParcelas = Integer.parseInt(strNumParcelas);
            // Example: strValor "12.50", strNumParcelas "3" and a financing value of "2" give
            // pay(12.5, "credito", 3, true). A comma decimal such as "12,50" makes parseDouble
            // throw, which is logged, and no payment starts.
            boolean parcelado = strIdParcelamento.getValue().equals("2");
            tefProvider.realizarTransacao(valor, "credito", numParcelas, parcelado);
        }

        catch (Exception e) {
            Log.e(TAG_LOG, e.getMessage());
        }
    }

    @Override
    public void transacaoDebito(String strValor) {
        try {
            tefProvider.configurar(strEnderecoSrv, iPort, strVersaoApp, strNomeApp, strTextoPinPad, strMacPinPad);
            double valor = Double.parseDouble(strValor);
            // Debit is always sent as one installment with the installment flag false; pix below
            // uses the same values.
            tefProvider.realizarTransacao(valor, "debito", 1, false);
        }

        catch (Exception e) {
            Log.e(TAG_LOG, e.getMessage());
        }
    }

    @Override
    public void transacaoPix(String strValor) {
        try {
            tefProvider.configurar(strEnderecoSrv, iPort, strVersaoApp, strNomeApp, strTextoPinPad, strMacPinPad);
            double valor = Double.parseDouble(strValor);
            tefProvider.realizarTransacao(valor, "pix", 1, false);
        }

        catch (Exception e) {
            Log.e(TAG_LOG, e.getMessage());
        }
    }

    @Override
    public void ultimoComprovante() {
        try {
            tefProvider.reimprimirComprovante();
        }

        catch (Exception e) {
            Log.e(TAG_LOG, e.getMessage());
        }
    }
}
