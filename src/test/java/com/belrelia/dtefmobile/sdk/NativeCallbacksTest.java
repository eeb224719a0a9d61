/*
 * Runs sales in which the engine calls back into the app: a typed card prompt answered from a
 * queue, exchanges with a DTefServer, PIN capture on terminals that have their own keyboard
 * activity, and the choice of a paired Bluetooth pinpad from a menu. Answering extends
 * MobileSDKTest.Ui, so it records messages and cancels confirmations and masked inputs; onInput
 * takes the next queued action and onShowMenu picks an item by its position. The static run calls
 * executeTransaction or executeTransactionEspecial and waits up to 30 seconds for the callback.
 * Server tests create one DTefServer each, pass its URL, key and CNPJ as transaction parameters,
 * and stop it in finally.
 */
package com.belrelia.dtefmobile.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.belrelia.dtef.server.DTefServer;
import com.belrelia.dtefmobile.ActivityKeyboardGertec;
import com.belrelia.dtefmobile.ActivityKeyboardPositivo;
import com.belrelia.dtefmobile.config.CConfig;
import com.belrelia.dtefmobile.model.ParameterType;
import com.belrelia.dtefmobile.model.TransactionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * What the DTEF engine (the libDPOSDRV stand-in) drives through CDTEFMobile's callbacks: the card
 * prompt, the exchange with the DTEF server, the PIN keyboard of smart POS terminals, and the
 * choice of a Bluetooth pinpad.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeCallbacksTest {
    private static final String CNPJ = "12345678000190";

    /**
     * A new Answering for each test. Each test must queue exactly as many actions as the sale will
     * ask for, because onInput removes from the deque and removing from an empty deque throws
     * NoSuchElementException.
     */
    private final Answering ui = new Answering();

    @Test
    public void typedCardSaleIsApproved() throws Exception {
        // A single answer, used for the card number prompt.
        ui.inputs.add(r -> r.success("5500000000000004"));

        TransactionResult result = run(MobileSDK.init(RuntimeEnvironment.getApplication(), ui), typedCardSale(), false);

        assertEquals(0, result.getResultCode());
        assertEquals("550000******0004", result.getParameter(ParameterType.NUMERO_CARTAO));
        assertEquals("MASTERCARD", result.getParameter(ParameterType.NOME_BANDEIRA));
    }

    @Test
    public void cancelledCardPromptEndsTheSale() throws Exception {
        // Cancelling the card prompt ends the sale with 11 and "OPERACAO CANCELADA".
        ui.inputs.add(Result::canceled);

        TransactionResult result = run(MobileSDK.init(RuntimeEnvironment.getApplication(), ui), typedCardSale(), false);

        assertEquals(11, result.getResultCode());
        assertEquals("11", result.getParameter(ParameterType.CODIGO_RESPOSTA));
        assertEquals("OPERACAO CANCELADA", result.getParameter(ParameterType.MENSAGEM_ERRO));
    }

    @Test
    public void steppedBackCardPromptIsAskedAgain() throws Exception {
        // The first action steps back, so the engine asks for the card again and the second action
        // answers it, which gives two recorded prompts.
        ui.inputs.add(Result::returnLastStep);
        ui.inputs.add(r -> r.success("4000000000000002"));

        TransactionResult result = run(MobileSDK.init(RuntimeEnvironment.getApplication(), ui), typedCardSale(), false);

        assertEquals(0, result.getResultCode());
        assertEquals(2, ui.asked.size());
        assertEquals("400000******0002", result.getParameter(ParameterType.NUMERO_CARTAO));
    }

    @Test
    public void saleGoesThroughTheDtefServer() throws Exception {
        // a key outside ASCII: the body's length must be counted in bytes
        DTefServer server = new DTefServer("chave-ção");
        // The server must be running before serverSale reads its URL.
        server.start();
        try {
            MobileSDK sdk = MobileSDK.init(RuntimeEnvironment.getApplication(), ui);
            // The key matches the server's, so the sale is approved and takes the server's latest
            // NSU.
            TransactionResult sale = run(sdk, serverSale(server, "chave-ção"), false);

            assertEquals(0, sale.getResultCode());
            assertEquals(server.getLastNsu(), sale.getNsu());
            // The authorization code returned for an approved sale starts with "S".
            assertTrue(sale.getParameter(ParameterType.CODIGO_AUTORIZACAO).startsWith("S"));
            assertTrue(ui.messages.contains("AGUARDE, CONSULTANDO SERVIDOR"));

            // A wrong key returns 3, and the server's last NSU stays the sale's NSU, so a refused
            // sale is given no NSU.
            TransactionResult refused = run(sdk, serverSale(server, "outra"), false);
            assertEquals(3, refused.getResultCode());
            assertEquals("CHAVE DE ACESSO INVALIDA", refused.getParameter(ParameterType.MENSAGEM_ERRO));
            assertEquals(sale.getNsu(), server.getLastNsu());
        } finally {
            server.stop();
        }
    }

    @Test
    public void serverCancelsTheSalesItApproved() throws Exception {
        DTefServer server = new DTefServer("chave");
        server.start();
        try {
            MobileSDK sdk = MobileSDK.init(RuntimeEnvironment.getApplication(), ui);
            TransactionResult sale = run(sdk, serverSale(server, "chave"), false);

            // The cancellation gets its own NSU, which becomes the server's latest.
            TransactionResult cancel = run(sdk, cancellation(server, sale.getNsu()), false);
            assertEquals(0, cancel.getResultCode());
            assertEquals(server.getLastNsu(), cancel.getNsu());

            // A second cancellation of the same sale returns 12 and "TRANSACAO JA CANCELADA". An
            // unknown NSU returns 25.
            TransactionResult again = run(sdk, cancellation(server, sale.getNsu()), false);
            assertEquals(12, again.getResultCode());
            assertEquals("TRANSACAO JA CANCELADA", again.getParameter(ParameterType.MENSAGEM_ERRO));
            TransactionResult unknown = run(sdk, cancellation(server, "999999"), false);
            assertEquals(25, unknown.getResultCode());
            assertEquals("25", unknown.getParameter(ParameterType.CODIGO_RESPOSTA));
            assertEquals("TRANSACAO NAO ENCONTRADA", unknown.getParameter(ParameterType.MENSAGEM_ERRO));
            // a refusal takes no NSU
            assertEquals(server.getLastNsu(), cancel.getNsu());
        } finally {
            server.stop();
        }
    }

    @Test
    public void serverDeclinesABadOrOutOfDateCard() throws Exception {
        DTefServer server = new DTefServer("chave");
        server.start();
        try {
            MobileSDK sdk = MobileSDK.init(RuntimeEnvironment.getApplication(), ui);
            // The card number is passed as a parameter, so no prompt is shown. This number fails
            // the check and is declined with 14.
            TransactionResult bad = run(sdk, serverSale(server, "chave")
                    .setParameter(ParameterType.NUMERO_CARTAO_AUTOMACAO, "4111111111111112"), false);
            assertEquals(14, bad.getResultCode());
            assertEquals("14", bad.getParameter(ParameterType.CODIGO_RESPOSTA));
            assertEquals("CARTAO INVALIDO", bad.getParameter(ParameterType.MENSAGEM_ERRO));

            // A card that passes the check but has the expiry "0120" is declined with 54.
            TransactionResult expired = run(sdk, serverSale(server, "chave")
                    .setParameter(ParameterType.NUMERO_CARTAO_AUTOMACAO, "5500000000000004")
                    .setParameter(ParameterType.VALIDADE_CARTAO_AUTOMACAO, "0120"), false);
            assertEquals(54, expired.getResultCode());
            assertEquals("CARTAO VENCIDO", expired.getParameter(ParameterType.MENSAGEM_ERRO));
            // Neither sale was approved, so the server never gave out an NSU.
            assertEquals("", server.getLastNsu());
        } finally {
            server.stop();
        }
    }

    @Test
    public void pinKeyboardOnGertec() throws Exception {
        // The device model set through ShadowBuild is what selects ActivityKeyboardGertec.
        ShadowBuild.setModel("GPOS780");
        pinOnKeyboard(ActivityKeyboardGertec.class);
    }

    @Test
    public void pinKeyboardOnPositivo() throws Exception {
        // Brand, model and product are all set, and together they select ActivityKeyboardPositivo.
        ShadowBuild.setBrand("POSITIVO");
        ShadowBuild.setModel("L400");
        ShadowBuild.setProduct("L400");
        pinOnKeyboard(ActivityKeyboardPositivo.class);
    }

    @Test
    public void choosingAPairedBluetoothPinpad() throws Exception {
        // Two devices are paired, and menuChoice 2 picks the second item of the menu. The test
        // expects that item to be the second address.
        pair("00:11:22:33:44:01", "00:11:22:33:44:02");
        ui.menuChoice = 2;

        TransactionResult result = run(MobileSDK.init(RuntimeEnvironment.getApplication(), ui),
                new Transaction(TransactionType.CONFIGURA_PINPAD_BLUETOOTH), true);

        CConfig config = new CConfig(RuntimeEnvironment.getApplication());
        assertEquals(0, result.getResultCode());
        assertEquals("00:11:22:33:44:02", config.getString("PinPadMAC", ""));
        assertEquals("1", config.getString("PinPadAtivo", ""));
    }

    @Test
    public void choosingNoBluetoothPinpadAnswers11() throws Exception {
        // menuChoice stays 0, so the menu is cancelled and the job returns 11 with "PINPAD NAO
        // SELECIONADO".
        TransactionResult result = run(MobileSDK.init(RuntimeEnvironment.getApplication(), ui),
                new Transaction(TransactionType.CONFIGURA_PINPAD_BLUETOOTH), true);

        assertEquals(11, result.getResultCode());
        assertEquals("PINPAD NAO SELECIONADO", result.getParameter(ParameterType.MENSAGEM_ERRO));
    }

    /**
     * PIN capture on a terminal with its own PIN keyboard: the keyboard the SDK starts shows its 13
     * buttons, then the PIN text, and is closed.
     */
    private void pinOnKeyboard(Class<? extends Activity> keyboard) throws Exception {
        // The SDK starts the keyboard from this host activity, so the host's shadow is where the
        // started intent shows up.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<TransactionResult> result = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        MobileSDK.init(host, ui).executeTransactionEspecial(new Transaction(TransactionType.ESPECIAL_COLETA_SENHA),
                (ok, r) -> {
                    result.set(r);
                    done.countDown();
                });

        Activity shown = null;
        long end = System.currentTimeMillis() + 20000;
        // Polls every 20 ms until the callback fires. Each pass takes any intent the host started,
        // checks that it targets the expected keyboard, builds that activity, and runs pending
        // main-looper work. After 20 seconds the test fails.
        while (!done.await(20, TimeUnit.MILLISECONDS)) {
            Intent started = shadowOf(host).getNextStartedActivity();
            if (started != null) {
                assertEquals(keyboard.getName(), started.getComponent().getClassName());
                shown = Robolectric.buildActivity(keyboard, started).setup().get();
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(System.currentTimeMillis() < end);
        }
        // One more idle pass after the callback lets the keyboard's last queued work, such as
        // closing itself, run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(shown);
        assertEquals(0, result.get().getResultCode());
        assertEquals("0412AC89ABCDEF67", result.get().getParameter(ParameterType.DADOS_SAIDA));
        TextView pin = shown.findViewById(shown.getResources().getIdentifier("textView_pin", "id", shown.getPackageName()));
        // The PIN field shows four stars.
        assertEquals("****", pin.getText().toString());
        assertTrue(shown.isFinishing());
    }

    /**
     * Bluetooth on, with these devices paired with the phone and leave to connect to them.
     */
    static void pair(String... addresses) {
        // The BLUETOOTH_CONNECT permission is granted so that the adapter's bonded devices can be
        // read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        Set<BluetoothDevice> devices = new LinkedHashSet<>();
        for (String address : addresses) {
            // The LinkedHashSet keeps the addresses in the order given and drops any duplicates.
            devices.add(adapter.getRemoteDevice(address));
        }
        shadowOf(adapter).setBondedDevices(devices);
    }

    /**
     * PERMITE_DIGITACAO_NUMERO_CARTAO "1" allows the card number to be typed, which is what makes
     * the engine call onInput for it.
     */
    private static Transaction typedCardSale() {
        return new Transaction(TransactionType.CARTAO_CREDITO)
                .setParameter(ParameterType.VALOR_TRANSACAO, "2500")
                .setParameter(ParameterType.PERMITE_DIGITACAO_NUMERO_CARTAO, "1");
    }

    private static Transaction cancellation(DTefServer server, String nsu) {
        // Cancellations always use the key "chave", so the server they go to must be created with
        // that key.
        return throughServer(TransactionType.CANCELAMENTO, server, "chave").setParameter(ParameterType.NUMERO_CONTROLE, nsu);
    }

    private static Transaction serverSale(DTefServer server, String senha) {
        return throughServer(TransactionType.CARTAO_DEBITO, server, senha);
    }

    /**
     * Carries the server's URL, the access key and the CNPJ as parameters, so the sale goes to
     * that server with a value of 4200.
     */
    private static Transaction throughServer(TransactionType type, DTefServer server, String senha) {
        return new Transaction(type)
                .setParameter(ParameterType.VALOR_TRANSACAO, "4200")
                .setParameter(ParameterType.HTTP_SERVIDOR, server.getUrl())
                .setParameter(ParameterType.SENHA_HTTP_SERVIDOR, senha)
                .setParameter(ParameterType.CNPJ_AUTOMACAO, CNPJ);
    }

    /**
     * Static so that other tests can drive a sale with any MobileSDK. especial selects the special
     * entry point, and the test fails if no result arrives within 30 seconds.
     */
    static TransactionResult run(MobileSDK sdk, Transaction transaction, boolean especial) throws InterruptedException {
        AtomicReference<TransactionResult> result = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        TransactionCallback callback = (ok, r) -> {
            result.set(r);
            done.countDown();
        };
        if (especial) {
            sdk.executeTransactionEspecial(transaction, callback);
        } else {
            sdk.executeTransaction(transaction, callback);
        }
        assertTrue(done.await(30, TimeUnit.SECONDS));
        return result.get();
    }

    /**
     * Answers the card prompts in turn and picks the menu item numbered menuChoice (0 cancels).
     */
    static class Answering extends MobileSDKTest.Ui {
        /**
         * One action per expected prompt, filled before the job starts and used in order.
         */
        final Deque<Consumer<Result>> inputs = new ArrayDeque<>();
        /**
         * Every prompt is recorded, including ones that were stepped back.
         */
        final List<InputModel> asked = new CopyOnWriteArrayList<>();
        /**
         * A 1-based position in the menu; 0 means the menu is cancelled.
         */
        int menuChoice;

        @Override
        public void onInput(InputModel input, Result result) {
            asked.add(input);
            inputs.remove().accept(result);
        }

        @Override
        public void onShowMenu(String title, List<MenuItem> menuItemList, int currentItemId, MenuResult menuResult) {
            if (menuChoice == 0) {
                menuResult.canceled();
            } else {
                // The 1-based choice becomes a list index. A choice larger than the number of
                // items throws IndexOutOfBoundsException.
                menuResult.success(menuItemList.get(menuChoice - 1));
            }
        }
    }
}
