/*
 * Runs MobileSDK jobs on the default provider: sales, confirmation, undo, finalization,
 * cancellation, a special pinpad call, authentication through Auth, and getInfo. Each test checks
 * the result codes, the values stored through CConfig and the messages the Ui recorded.
 * Transactions go through run, which blocks on a latch and checks that the success flag agrees
 * with result code 0; authentication goes through authenticate, which waits in the same way. The
 * Ui cancels every prompt, menu and confirmation, so any step that needs an answer ends refused.
 * The server-backed test starts a DTefServer, points the sandbox environment at it through a
 * system property, and undoes both in finally.
 */
package com.belrelia.dtefmobile.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belrelia.dtef.server.DTefServer;
import com.belrelia.dtefmobile.CDTEFMobile;
import com.belrelia.dtefmobile.CRetorno;
import com.belrelia.dtefmobile.config.CConfig;
import com.belrelia.dtefmobile.model.Info;
import com.belrelia.dtefmobile.model.ParameterType;
import com.belrelia.dtefmobile.model.TransactionType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The DTEF jobs from the SDK's public calls, through the stand-in of libDPOSDRV.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileSDKTest {
    /**
     * A 14-digit CNPJ, used both in authentication and as the value getInfo must report back.
     */
    private static final String CNPJ = "12345678000190";

    private final Ui ui = new Ui();
    private Context context;
    private MobileSDK sdk;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        sdk = MobileSDK.init(context, ui);
    }

    @Test
    public void initWithActivityGivesAWorkingSdk() {
        // The activity goes through the full Robolectric lifecycle, which shows that init also
        // accepts an Activity as its context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MobileSDK fromActivity = MobileSDK.init(activity, ui);

        // With no pending sale, finalizing returns 0.
        assertEquals(0, fromActivity.finalizeTransaction());
    }

    @Test
    public void creditAndDebitSales() throws Exception {
        // The installment count comes back exactly as it was sent, "03".
        TransactionResult credit = run(new Transaction(TransactionType.CARTAO_CREDITO)
                .setParameter(ParameterType.VALOR_TRANSACAO, "1500")
                .setParameter(ParameterType.TIPO_FINANCIAMENTO, "1")
                .setParameter(ParameterType.NUMERO_PARCELAS, "03"));

        assertEquals(0, credit.getResultCode());
        assertTrue(credit.getNsu().matches("\\d{6}"));
        assertEquals("00", credit.getParameter(ParameterType.CODIGO_RESPOSTA));
        assertTrue(credit.getCustomerSalesReceipt().contains("CREDITO"));
        assertTrue(credit.getCustomerSalesReceipt().contains("R$ 15,00"));
        // On this provider the operation type comes back as a word, not as the numeric code the
        // SITEF provider returns.
        assertEquals("CREDIT", credit.getParameter(ParameterType.TIPO_OPERACAO));
        assertEquals("1", credit.getParameter(ParameterType.TIPO_FINANCIAMENTO));
        assertEquals("03", credit.getParameter(ParameterType.NUMERO_PARCELAS));
        assertEquals(8, credit.getParameter(ParameterType.DATA_FISCAL).length());
        // The fiscal date and time are checked only by length: eight and six characters.
        assertEquals(6, credit.getParameter(ParameterType.HORA_FISCAL).length());
        assertTrue(ui.messages.contains("TRANSACAO APROVADA"));

        TransactionResult debit = run(new Transaction(TransactionType.CARTAO_DEBITO)
                .setParameter(ParameterType.VALOR_TRANSACAO, "990"));

        assertEquals(0, debit.getResultCode());
        // Each sale gets its own NSU.
        assertNotEquals(credit.getNsu(), debit.getNsu());
        assertTrue(debit.getCustomerSalesReceipt().contains("DEBITO"));
        assertTrue(debit.getCustomerSalesReceipt().contains("R$ 9,90"));
        assertEquals("DEBIT", debit.getParameter(ParameterType.TIPO_OPERACAO));
        // A debit sale with no TIPO_FINANCIAMENTO set reports "0".
        assertEquals("0", debit.getParameter(ParameterType.TIPO_FINANCIAMENTO));
    }

    @Test
    public void confirmAndUndoSettleTheirSale() throws Exception {
        // Both sales are left pending so that one can be confirmed and the other undone.
        TransactionResult first = run(sale("1000"));
        TransactionResult second = run(sale("2000"));

        assertEquals(0, sdk.confirmTransaction(withNsu(first.getNsu())));
        assertEquals(0, sdk.undoTransaction(withNsu(second.getNsu())));
        // already settled
        assertNotEquals(0, sdk.confirmTransaction(withNsu(first.getNsu())));
    }

    @Test
    public void confirmAndUndoWithoutNsuAnswer() {
        // Without an NSU parameter, both confirmation and undo return non-zero.
        assertNotEquals(0, sdk.confirmTransaction(new Transaction(TransactionType.CARTAO_CREDITO)));
        assertNotEquals(0, sdk.undoTransaction(new Transaction(TransactionType.CARTAO_CREDITO)));
    }

    @Test
    public void finalizeSettlesPendingSales() throws Exception {
        TransactionResult sale = run(sale("500"));

        // Finalizing settles the pending sale, so confirming it afterwards returns non-zero.
        assertEquals(0, sdk.finalizeTransaction());
        assertNotEquals(0, sdk.confirmTransaction(withNsu(sale.getNsu())));
    }

    @Test
    public void especialPinpadInformationWithoutAPinpadFails() throws Exception {
        final AtomicReference<TransactionResult> result = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        // DADOS_ENTRADA is "01" and no pinpad is set up, so the job ends with result code 31.
        sdk.executeTransactionEspecial(new Transaction(TransactionType.ESPECIAL_COLETA_INFORMACAO_PINPAD)
                .setParameter(ParameterType.DADOS_ENTRADA, "01"), new TransactionCallback() {
            @Override
            public void onResult(boolean isSuccess, TransactionResult r) {
                result.set(r);
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));

        assertEquals(31, result.get().getResultCode());
    }

    @Test
    public void authenticateByEnvironmentOrHttpsAddressThroughTheServer() throws Exception {
        // The server is built with the access key "token" and must be started before getUrl is
        // read.
        DTefServer server = new DTefServer("token");
        server.start();
        // This property makes the SANDBOX environment use the local server's URL. It is cleared in
        // finally so that other tests see the default.
        System.setProperty("dtef.sandbox.url", server.getUrl());
        try {
            // Credentials given as an environment, a CNPJ and an access key.
            Auth.Result result = authenticate(Auth.AuthCredential.getCredential(Environment.SANDBOX, CNPJ, "token"));

            CConfig config = new CConfig(context);
            assertEquals(0, result.getResultCode());
            // In both authentication tests, NUMESTAB is the first four digits of the CNPJ, "1234"
            // here and "9876" later.
            assertEquals("1234", config.getString("NUMESTAB", ""));
            assertEquals("0001", config.getString("NUMLOJA", ""));
            assertEquals("0001", config.getString("NUMPDV", ""));
            // The store code in the result equals the NUMLOJA value that was stored.
            assertEquals("0001", result.getStoreCode());
            assertEquals(CNPJ, config.getString("CNPJESTAB", ""));
            assertEquals(server.getUrl(), config.getString("HTTPServidor", ""));
            assertEquals("token", config.getString("SenhaHTTPServidor", ""));
            assertEquals("SANDBOX", config.getString("environment", ""));

            // Credentials given as the server URL, the key and the CNPJ also succeed, and the same
            // URL stays in HTTPServidor.
            assertEquals(0, authenticate(Auth.CustomCredential.getCredential(server.getUrl(), "token", CNPJ)).getResultCode());
            assertEquals(server.getUrl(), config.getString("HTTPServidor", ""));

            // the server checks the key: a wrong one is refused with its message, and nothing is stored
            Auth.Result refused = authenticate(Auth.AuthCredential.getCredential(Environment.SANDBOX, CNPJ, "outro"));
            // A refused key returns 3 and the server's message, and it clears the HTTP address and
            // key that the earlier successful calls had stored.
            assertEquals(3, refused.getResultCode());
            assertEquals("CHAVE DE ACESSO INVALIDA", refused.getParameter(ParameterType.MENSAGEM_ERRO));
            assertEquals("", config.getString("HTTPServidor", ""));
            assertEquals("", config.getString("SenhaHTTPServidor", ""));
        } finally {
            // This runs even when an assertion fails, so the property and the server never outlive
            // the test.
            System.clearProperty("dtef.sandbox.url");
            server.stop();
        }
    }

    @Test
    public void cancellationRefersToASaleTheEngineApproved() throws Exception {
        TransactionResult sale = run(sale("1000"));

        // NUMERO_CONTROLE carries the NSU of the sale to cancel.
        TransactionResult cancel = run(new Transaction(TransactionType.CANCELAMENTO).setParameter(ParameterType.NUMERO_CONTROLE, sale.getNsu()));
        assertEquals(0, cancel.getResultCode());
        assertTrue(cancel.getCustomerSalesReceipt().contains("CANCELAMENTO"));

        TransactionResult unknown = run(new Transaction(TransactionType.CANCELAMENTO).setParameter(ParameterType.NUMERO_CONTROLE, "999999"));
        // An NSU that no sale was given returns 25 and "TRANSACAO NAO ENCONTRADA".
        assertEquals(25, unknown.getResultCode());
        assertEquals("TRANSACAO NAO ENCONTRADA", unknown.getParameter(ParameterType.MENSAGEM_ERRO));
        TransactionResult again = run(new Transaction(TransactionType.CANCELAMENTO).setParameter(ParameterType.NUMERO_CONTROLE, sale.getNsu()));
        // Cancelling a sale that is already cancelled returns 12.
        assertEquals(12, again.getResultCode());
    }

    @Test
    public void authenticateWithCustomCredentialStoresAddressAndStore() throws Exception {
        // Here the credentials are an IP, a port and a CNPJ, so the IP and port are stored and
        // HTTPServidor stays empty.
        Auth.Result result = authenticate(Auth.CustomCredential.getCredential("127.0.0.1", "5000", "98765432000155"));

        CConfig config = new CConfig(context);
        assertEquals(0, result.getResultCode());
        assertEquals("127.0.0.1", config.getString("IPServidor", ""));
        assertEquals("5000", config.getString("PortaServidor", ""));
        assertEquals("", config.getString("HTTPServidor", ""));
        assertEquals("9876", config.getString("NUMESTAB", ""));
        assertEquals("98765432000155", config.getString("CNPJESTAB", ""));

        // that address, without HTTPS, is checked by the engine's connectivity test over Wi-Fi
        CDTEFMobile cdtef = ReflectionHelpers.getStaticField(MobileSDK.class, "cdtefMobile");
        ConnectivityManager cm = (ConnectivityManager) cdtef.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each network is renamed WIFI or MOBILE according to its type, and the Wi-Fi network is
        // then marked connected, so the engine's connectivity test sees a Wi-Fi link.
        for (NetworkInfo info : cm.getAllNetworkInfo())
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        shadowOf(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)).setConnectionStatus(NetworkInfo.State.CONNECTED);
        assertTrue(cdtef.verificaConexaoServidor(context));
    }

    @Test
    public void authenticateRefusesABadCnpj() throws Exception {
        // A three-digit CNPJ is refused with code "12" and "CNPJ INVALIDO".
        Auth.Result result = authenticate(Auth.CustomCredential.getCredential("127.0.0.1", "5000", "123"));

        assertNotEquals(0, result.getResultCode());
        assertEquals("12", result.getParameter(ParameterType.CODIGO_RESPOSTA));
        assertEquals("CNPJ INVALIDO", result.getParameter(ParameterType.MENSAGEM_ERRO));
    }

    @Test
    public void getInfoReportsStoreAndSdk() {
        // The store values are written to config first, and getInfo reads them back from there.
        CConfig config = new CConfig(context);
        config.putString("CNPJESTAB", CNPJ);
        config.putString("NUMESTAB", "1234");
        config.putString("NUMLOJA", "0001");
        config.putString("NUMPDV", "0002");

        Info info = MobileSDK.getInfo(context);

        assertEquals(CNPJ, info.getIdentifier());
        assertEquals("1234", info.getCompanyCode());
        assertEquals("0001", info.getStoreCode());
        assertEquals("0002", info.getPointOfSale());
        assertEquals("2.7.18.5-2508251119", info.getSdkVersion());
        assertEquals("linx", info.getProfile());
        // Under the default Robolectric build, getInfo reports that the device is not a smart POS.
        assertFalse(info.isSmartPOS());
    }

    @Test
    public void mistakesTheCodeChecksAnswer11() throws Exception {
        // A 13-digit value is refused with 11 and "VALOR INVALIDO".
        TransactionResult tooLong = run(sale("1234567890123"));
        assertEquals(11, tooLong.getResultCode());
        assertEquals("11", tooLong.getParameter(ParameterType.CODIGO_RESPOSTA));
        assertEquals("VALOR INVALIDO", tooLong.getParameter(ParameterType.MENSAGEM_ERRO));

        // A transaction with no type is refused with 11 and "TRANSACAO INVALIDA".
        TransactionResult noType = run(new Transaction(null).setParameter(ParameterType.VALOR_TRANSACAO, "100"));
        assertEquals(11, noType.getResultCode());
        assertEquals("TRANSACAO INVALIDA", noType.getParameter(ParameterType.MENSAGEM_ERRO));
    }

    private static Transaction sale(String valor) {
        return new Transaction(TransactionType.CARTAO_CREDITO).setParameter(ParameterType.VALOR_TRANSACAO, valor);
    }

    /**
     * Only the NSU is set, which is all that confirmation and undo use to find a sale.
     */
    private static Transaction withNsu(String nsu) {
        return new Transaction(TransactionType.CARTAO_CREDITO).setParameter(ParameterType.NSU, nsu);
    }

    /**
     * Blocks until the callback delivers the result, or fails the test after 20 seconds.
     */
    private TransactionResult run(Transaction transaction) throws InterruptedException {
        final AtomicReference<TransactionResult> result = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        sdk.executeTransaction(transaction, new TransactionCallback() {
            @Override
            public void onResult(boolean isSuccess, TransactionResult r) {
                // A successful flag must go together with result code 0, and a failed flag with
                // any other code.
                assertEquals(r.getResultCode() == 0, isSuccess);
                result.set(r);
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return result.get();
    }

    private Auth.Result authenticate(Auth.Credential credential) throws InterruptedException {
        final AtomicReference<Auth.Result> result = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        // A new Auth is built for each call, with the same context and ui.
        new Auth(context, ui).authenticate(credential, new Auth.Callback() {
            @Override
            public void onResult(boolean isSuccess, Auth.Result r) {
                result.set(r);
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return result.get();
    }

    /**
     * Records what is shown; every prompt is cancelled.
     */
    static class Ui implements UICallback {
        /**
         * Copy-on-write, because the SDK appends from its own thread while the test thread reads.
         */
        final List<String> messages = new CopyOnWriteArrayList<>();

        @Override
        public void onInput(InputModel input, Result result) {
            // Every input is cancelled.
            result.canceled();
        }

        @Override
        public void onShowAlert(String message) {
            messages.add(message);
        }

        @Override
        public void onShowMessage(String message) {
            messages.add(message);
        }

        @Override
        public void onShowError(String message) {
            messages.add(message);
        }

        @Override
        public void onBeep() {
        }

        @Override
        public void onClean() {
        }

        @Override
        public void onShowMenu(String title, List<MenuItem> menuItemList, int currentItemId, MenuResult menuResult) {
            // Every menu is cancelled.
            menuResult.canceled();
        }

        @Override
        public int setCanceled(boolean isCanceled) {
            return 0;
        }

        @Override
        public int getCanceledStatus() {
            return 0;
        }

        @Override
        public void requestConfirmation(String title, Result result) {
            // Unlike the SITEF Ui, this one cancels every confirmation.
            result.canceled();
        }

        @Override
        public void onMaskInput(boolean isSecret, String title, String mask, String defaultData, boolean isDisplayMask, Result result) {
            result.canceled();
        }
    }
}
