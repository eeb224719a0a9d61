package com.belrelia.dtefmobile.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.belrelia.dtefmobile.CDTEFMobile;
import com.belrelia.dtefmobile.model.ParameterType;
import com.belrelia.dtefmobile.model.TransactionType;
import com.belrelia.dtefmobile.provider.TransactionProviderType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.renvafen.smartpos.sdk.RenvaFen;
import rede.smartrede.sdk.Payment;

/**
 * Sales through the payment apps of other vendors: the test plays the other app, reading the
 * intent the provider started and handing its answer to CDTEFMobile.resumeTransaction, as the
 * host does after a restart (parameters cleared, only the provider type set).
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentAppsTest {
    private final MobileSDKTest.Ui ui = new MobileSDKTest.Ui() {
        @Override
        public boolean initRenvaFenService() {
            return true;
        }
    };
    private Activity activity;
    private CDTEFMobile cdtef;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        cdtef = new CDTEFMobile();
        cdtef.setContext(activity.getApplicationContext());
        cdtef.setActivity(activity);
    }

    @Test
    public void cieloSaleCancellationAndRefusal() {
        assertEquals(0, start(TransactionProviderType.CIELO_MOBILE, TransactionType.CARTAO_CREDITO,
                ParameterType.VALOR_TRANSACAO, "1500"));
        Intent sale = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("cielomobile://pagar", sale.getData().getScheme() + "://" + sale.getData().getHost());
        assertTrue(sale.getStringExtra("MENSAGEM").contains("\"tipoTransacao\":\"1\", \"valor\":\"000000001500\""));
        Uri callback = Uri.parse(sale.getData().getQueryParameter("urlCallback"));
        assertEquals("com.belrelia.selfcheckout://retornopagamento", callback.toString());
        assertFalse(activity.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_VIEW, callback), 0).isEmpty());

        answerCielo(callback, "{\"codResposta\":\"00\", \"retornoAplicacao\":\"R00 APROVADA\", \"NSU\":\"123456\", "
                + "\"codAutorizacao\":\"987654\", \"codProdutoMatriz\":\"4\", \"codProdutoSecundario\":\"206\", "
                + "\"parcelas\":\"3\", \"valor\":\"000000001500\", \"dataServidor\":\"10/05/2024 10:20:30\", "
                + "\"comprovanteCliente\":\"VIA CLIENTE\"}");
        resumeAs(TransactionProviderType.CIELO_MOBILE);
        assertEquals(0, cdtef.resumeTransaction(""));
        assertEquals("00", cdtef.getParameter(ParameterType.CODIGO_RESPOSTA));
        assertEquals("123456", cdtef.getParameter(ParameterType.NSU));
        assertEquals("987654", cdtef.getParameter(ParameterType.CODIGO_AUTORIZACAO));
        assertEquals("1", cdtef.getParameter(ParameterType.CODIGO_TRANSACAO));
        assertEquals("1", cdtef.getParameter(ParameterType.TIPO_FINANCIAMENTO));
        assertEquals("VIA CLIENTE", cdtef.getParameter(ParameterType.COMPROVANTE_CLIENTE));

        // The cancellation sends back what the sale's answer left on file.
        assertEquals(0, start(TransactionProviderType.CIELO_MOBILE, TransactionType.CANCELAMENTO,
                ParameterType.NSU, "123456"));
        Intent cancel = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("cancelar", cancel.getData().getHost());
        assertTrue(cancel.getStringExtra("MENSAGEM").contains("\"tipoTransacao\":\"2\""));
        assertTrue(cancel.getStringExtra("MENSAGEM").contains("\"valor\":\"000000001500\""));
        assertTrue(cancel.getStringExtra("MENSAGEM").contains("\"nsu\":\"123456\""));
        assertTrue(cancel.getStringExtra("MENSAGEM").contains("\"dataServidor\":\"10/05/2024 10:20:30\""));
        assertEquals(11, start(TransactionProviderType.CIELO_MOBILE, TransactionType.CANCELAMENTO,
                ParameterType.NSU, "999"));

        answerCielo(callback, "{\"codResposta\":\"51\", \"retornoAplicacao\":\"R05 NEGADA\"}");
        resumeAs(TransactionProviderType.CIELO_MOBILE);
        assertEquals(11, cdtef.resumeTransaction(""));
        assertEquals("51", cdtef.getParameter(ParameterType.CODIGO_RESPOSTA));
    }

    @Test
    public void getnetSaleAndRefusal() {
        assertEquals(0, start(TransactionProviderType.GETNET_POSDIGITAL, TransactionType.CARTAO_CREDITO,
                ParameterType.VALOR_TRANSACAO, "1500", ParameterType.TIPO_FINANCIAMENTO, "1",
                ParameterType.NUMERO_PARCELAS, "3"));
        Intent sale = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("getnet", sale.getData().getScheme());
        assertEquals("000000001500", sale.getStringExtra("amount"));
        assertEquals("credit", sale.getStringExtra("paymentType"));
        assertEquals("creditIssuer", sale.getStringExtra("creditType"));
        assertEquals("3", sale.getStringExtra("installments"));

        resumeAs(TransactionProviderType.GETNET_POSDIGITAL);
        assertEquals(0, cdtef.resumeTransaction(new Intent().putExtra("result", "0").putExtra("nsu", "000321")
                .putExtra("authorizationCode", "A1B2C3").putExtra("brand", "MASTERCARD")));
        assertEquals("0", cdtef.getParameter(ParameterType.CODIGO_RESPOSTA));
        assertEquals("000321", cdtef.getParameter(ParameterType.NSU));
        assertEquals("A1B2C3", cdtef.getParameter(ParameterType.CODIGO_AUTORIZACAO));
        assertEquals("MASTERCARD", cdtef.getParameter(ParameterType.NOME_BANDEIRA));

        resumeAs(TransactionProviderType.GETNET_POSDIGITAL);
        cdtef.resumeTransaction(new Intent().putExtra("result", "1").putExtra("resultDetails", "NEGADA"));
        assertEquals("1", cdtef.getParameter(ParameterType.CODIGO_RESPOSTA));
        assertEquals("NEGADA", cdtef.getParameter(ParameterType.MENSAGEM_ERRO));
        resumeAs(TransactionProviderType.GETNET_POSDIGITAL);
        cdtef.resumeTransaction((Intent) null);
        assertEquals("11", cdtef.getParameter(ParameterType.CODIGO_RESPOSTA));

        // Only payments go to this app.
        assertEquals(-1, start(TransactionProviderType.GETNET_POSDIGITAL, TransactionType.CANCELAMENTO,
                ParameterType.NSU, "000321"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void redeSaleCancellationAndRefusal() {
        assertEquals(0, start(TransactionProviderType.POYNT_REDE, TransactionType.CARTAO_DEBITO,
                ParameterType.VALOR_TRANSACAO, "990"));
        Intent sale = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("rede.smartrede.PAYMENT", sale.getAction());
        assertEquals("000000000990", sale.getStringExtra(ParameterType.VALOR_TRANSACAO.getValue()));
        assertEquals("2", sale.getStringExtra(ParameterType.CODIGO_TRANSACAO.getValue()));

        resumeAs(TransactionProviderType.POYNT_REDE);
        cdtef.resumeTransaction(new Payment("00", "000777", "AUT01", "ELO", 1));
        assertEquals("00", cdtef.getParameter(ParameterType.CODIGO_RESPOSTA));
        assertEquals("000777", cdtef.getParameter(ParameterType.NSU));
        assertEquals("AUT01", cdtef.getParameter(ParameterType.CODIGO_AUTORIZACAO));
        assertEquals("ELO", cdtef.getParameter(ParameterType.NOME_BANDEIRA));

        assertEquals(0, start(TransactionProviderType.POYNT_REDE, TransactionType.CANCELAMENTO,
                ParameterType.NSU, "000777"));
        Intent cancel = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("3", cancel.getStringExtra(ParameterType.CODIGO_TRANSACAO.getValue()));
        assertEquals("000777", cancel.getStringExtra(ParameterType.NSU.getValue()));

        resumeAs(TransactionProviderType.POYNT_REDE);
        cdtef.resumeTransaction(new Payment("05", null, null, null, 0));
        assertEquals("05", cdtef.getParameter(ParameterType.CODIGO_RESPOSTA));
    }

    @Test
    public void renvaFenSaleCancellationAndRefusal() {
        assertEquals(0, start(TransactionProviderType.RENVAFEN, TransactionType.CARTAO_CREDITO,
                ParameterType.VALOR_TRANSACAO, "2500"));
        Intent sale = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("br.com.renvafen.smartpos.service", sale.getPackage());
        assertEquals("000000002500", sale.getStringExtra(ParameterType.VALOR_TRANSACAO.getValue()));
        assertEquals("1", sale.getStringExtra(ParameterType.CODIGO_TRANSACAO.getValue()));

        resumeAs(TransactionProviderType.RENVAFEN);
        assertEquals(0, cdtef.resumeTransaction(new Intent().putExtra(RenvaFen.Parameters.RESULT_CODE.getValue(), "0")
                .putExtra("CodigoResposta", "00").putExtra("NSU", "000888").putExtra("ComprovanteCliente", "VIA CLIENTE")));
        assertEquals("0", cdtef.getParameter(RenvaFen.Parameters.RESULT_CODE.getValue()));
        assertEquals("00", cdtef.getParameter(ParameterType.CODIGO_RESPOSTA));
        assertEquals("000888", cdtef.getParameter(ParameterType.NSU));
        assertEquals("VIA CLIENTE", cdtef.getParameter(ParameterType.COMPROVANTE_CLIENTE));

        assertEquals(0, start(TransactionProviderType.RENVAFEN, TransactionType.CANCELAMENTO,
                ParameterType.NSU, "000888"));
        Intent cancel = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("3", cancel.getStringExtra(ParameterType.CODIGO_TRANSACAO.getValue()));
        assertEquals("000888", cancel.getStringExtra(ParameterType.NSU.getValue()));

        resumeAs(TransactionProviderType.RENVAFEN);
        cdtef.resumeTransaction(new Intent().putExtra("CodigoResposta", "05"));
        assertEquals("11", cdtef.getParameter(RenvaFen.Parameters.RESULT_CODE.getValue()));
        assertEquals("05", cdtef.getParameter(ParameterType.CODIGO_RESPOSTA));
    }

    /**
     * Runs a transaction with the given parameter/value pairs through the given provider.
     */
    private int start(TransactionProviderType provider, TransactionType type, Object... parameters) {
        resumeAs(provider);
        for (int i = 0; i < parameters.length; i += 2) {
            cdtef.setParameter((ParameterType) parameters[i], (String) parameters[i + 1]);
        }
        return cdtef.executeTransactionX(type, new PromptXToUICallback(ui, true));
    }

    private void resumeAs(TransactionProviderType provider) {
        cdtef.clearParameters();
        cdtef.setParameter(ParameterType.TIPO_SERVIDOR_TEF, provider.getIdxConfig());
    }

    /**
     * The Cielo app opens the callback address, and the host makes it its activity's intent.
     */
    private void answerCielo(Uri callback, String mensagem) {
        activity.setIntent(new Intent(Intent.ACTION_VIEW, callback).putExtra("MENSAGEM", mensagem));
    }
}
