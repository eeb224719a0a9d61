/*
 * Runs card sales, confirmation, undo, finalization and a special pinpad collection through
 * MobileSDK, with TIPO_SERVIDOR_TEF set to the SITEF provider's config index, then checks the
 * results and what the Ui recorded. Each test gets a MobileSDK from setUp that is bound to this
 * instance's Ui, so a test sets the Ui's answers, menuChoice or cancel before it calls run. run
 * starts the asynchronous job and blocks on a latch until the callback hands back the result.
 * Sales whose data is saved are checked through FileUtils under a file name built from the NSU.
 */
package com.belrelia.dtefmobile.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belrelia.dtefmobile.model.ParameterType;
import com.belrelia.dtefmobile.model.TransactionType;
import com.belrelia.dtefmobile.provider.TransactionProviderType;
import com.belrelia.dtefmobile.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The SiTef jobs from the SDK's public calls, with the provider set to SiTef, through the CliSiTef
 * stand-in; the prompts are answered by the app's UICallback.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileSDKSitefTest {
    /**
     * JUnit creates a new test instance for each test, so every test starts with a fresh Ui and
     * empty record lists.
     */
    private final Ui ui = new Ui();
    private Context context;
    private MobileSDK sdk;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The SDK is built with the application context and this Ui, which receives every prompt,
        // menu and message the jobs produce.
        sdk = MobileSDK.init(context, ui);
    }

    @Test
    public void creditSaleAnsweredThroughTheUi() throws Exception {
        // The label must match a menu item exactly, because Ui compares getDisplay with equals.
        // Choosing this item leads to a NUMBER prompt, and its answer "3" comes back as
        // NUMERO_PARCELAS.
        ui.menuChoice = "Parcelado pela Administradora";
        ui.answers.put(InputModel.Type.NUMBER, "3");

        // The value is in cents: "1500" appears on the receipt as R$ 15,00.
        TransactionResult credit = run(sitef(TransactionType.CARTAO_CREDITO, "1500"));

        assertEquals(0, credit.getResultCode());
        // Exactly one menu is recorded, as its title followed by its labels in the order they were
        // offered.
        assertEquals(Arrays.asList("Forma de pagamento: A Vista, Parcelado pelo Estabelecimento, Parcelado pela Administradora"), ui.menus);
        // The installment count is asked first, before the card number, expiry and security code.
        assertEquals(Arrays.asList(InputModel.Type.NUMBER, InputModel.Type.CARD_NUMBER, InputModel.Type.CARD_DATE,
                InputModel.Type.CARD_SECURITY_CODE), ui.inputs);
        assertTrue(credit.getNsu().matches("\\d{6}"));
        assertEquals("00", credit.getParameter(ParameterType.CODIGO_RESPOSTA));
        assertEquals("02", credit.getParameter(ParameterType.TIPO_OPERACAO));
        assertEquals("1", credit.getParameter(ParameterType.TIPO_FINANCIAMENTO));
        assertEquals("3", credit.getParameter(ParameterType.NUMERO_PARCELAS));
        // The masked number keeps the first six and last four digits of the answered card number
        // and stars out the rest.
        assertEquals("411111******1111", credit.getParameter(ParameterType.NUMERO_CARTAO));
        assertEquals("VISA", credit.getParameter(ParameterType.NOME_BANDEIRA));
        // Only the length is checked, because the fiscal date changes from run to run.
        assertEquals(8, credit.getParameter(ParameterType.DATA_FISCAL).length());
        assertTrue(credit.getCustomerSalesReceipt().contains("CREDITO PARCELADO PELA ADMINISTRADORA 3X"));
        assertTrue(credit.getCustomerSalesReceipt().contains("R$ 15,00"));
        assertTrue(ui.messages.contains("TRANSACAO APROVADA"));
    }

    @Test
    public void debitSaleAndACancelledPrompt() throws Exception {
        // Setting TIPO_FINANCIAMENTO in advance skips the payment menu, so no menu and no
        // installment prompt appear, and this debit sale asks for no security code.
        TransactionResult debit = run(sitef(TransactionType.CARTAO_DEBITO, "990")
                .setParameter(ParameterType.TIPO_FINANCIAMENTO, "0"));

        assertEquals(0, debit.getResultCode());
        assertTrue(ui.menus.isEmpty());
        assertEquals(Arrays.asList(InputModel.Type.CARD_NUMBER, InputModel.Type.CARD_DATE), ui.inputs);
        assertEquals("01", debit.getParameter(ParameterType.TIPO_OPERACAO));
        assertEquals("0", debit.getParameter(ParameterType.TIPO_FINANCIAMENTO));
        assertTrue(debit.getCustomerSalesReceipt().contains("DEBITO A VISTA"));
        assertTrue(debit.getCustomerSalesReceipt().contains("R$ 9,90"));

        // The card number is still answered. When the date prompt is cancelled, the job ends with
        // -2 and the message "Operacao Cancelada".
        ui.cancel = InputModel.Type.CARD_DATE;
        // The same ui keeps the records from the earlier sale, so from here on only the result is
        // checked.
        TransactionResult cancelled = run(sitef(TransactionType.CARTAO_DEBITO, "990"));

        assertEquals(-2, cancelled.getResultCode());
        assertEquals("-2", cancelled.getParameter(ParameterType.CODIGO_RESPOSTA));
        assertEquals("Operacao Cancelada", cancelled.getParameter(ParameterType.MENSAGEM_ERRO));
    }

    @Test
    public void confirmAndUndoReadTheSavedSale() throws Exception {
        // Both sales preset the financing type so that no menu is shown. Each one leaves a saved
        // file named after its own NSU.
        TransactionResult first = run(sitef(TransactionType.CARTAO_CREDITO, "1000")
                .setParameter(ParameterType.TIPO_FINANCIAMENTO, "0"));
        TransactionResult second = run(sitef(TransactionType.CARTAO_CREDITO, "2000")
                .setParameter(ParameterType.TIPO_FINANCIAMENTO, "0"));
        assertNotNull(FileUtils.read(context, "dadosVendaSitef_" + first.getNsu() + ".txt"));

        // Confirming the first sale and undoing the second both return 0, and each call removes
        // only the file for its own NSU.
        assertEquals(0, sdk.confirmTransaction(withNsu(first.getNsu())));
        assertEquals(0, sdk.undoTransaction(withNsu(second.getNsu())));
        assertNull(FileUtils.read(context, "dadosVendaSitef_" + first.getNsu() + ".txt"));
        assertNull(FileUtils.read(context, "dadosVendaSitef_" + second.getNsu() + ".txt"));
    }

    @Test
    public void confirmWithoutSavedSaleAnswers11() {
        // No file was saved for this NSU, so confirmation returns 11.
        assertEquals(11, sdk.confirmTransaction(withNsu("999999")));
    }

    /**
     * The non-numeric NSU "12A" makes the call throw NumberFormatException. The 20-second timeout
     * makes a call that never returns fail the test instead of hanging it.
     */
    @Test(timeout = 20000, expected = NumberFormatException.class)
    public void confirmWithANonNumericNsuFailsInsteadOfWaitingForever() {
        sdk.confirmTransaction(withNsu("12A"));
    }

    @Test
    public void finalizeUndoesThePendingSaleOfTheCoupon() throws Exception {
        // With CUPOM_FISCAL and TRATAR_QUEDA_ENERGIA set, the sale is kept as pending under that
        // coupon.
        TransactionResult sale = run(sitef(TransactionType.CARTAO_DEBITO, "700")
                .setParameter(ParameterType.CUPOM_FISCAL, "4321")
                .setParameter(ParameterType.TRATAR_QUEDA_ENERGIA, "001"));
        assertEquals(0, sale.getResultCode());

        // Finalizing returns 0 and undoes the pending sale, so confirming its NSU afterwards
        // returns non-zero.
        assertEquals(0, sdk.finalizeTransaction());
        // undone, so nothing is left to confirm
        assertNotEquals(0, sdk.confirmTransaction(withNsu(sale.getNsu())));

        // a PDV without a fiscal date has nothing to finalize
        TransactionResult noDate = run(sitef(TransactionType.CARTAO_DEBITO, "700")
                .setParameter(ParameterType.CUPOM_FISCAL, "4321")
                .setParameter(ParameterType.TRATAR_QUEDA_ENERGIA, "001")
                .setParameter(ParameterType.DATA_FISCAL, "00000000"));
        // With DATA_FISCAL set to all zeros the sale fails, and finalizing then returns 0 because
        // nothing is pending.
        assertNotEquals(0, noDate.getResultCode());
        assertEquals(0, sdk.finalizeTransaction());
    }

    @Test
    public void especialPinpadCollectionGivesDadosSaida() throws Exception {
        // This TEXT answer is the only input the collection asks for.
        ui.answers.put(InputModel.Type.TEXT, "12345678901");
        final AtomicReference<TransactionResult> result = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        // The special entry point takes an empty value. Its result arrives through the same kind
        // of callback and latch that run uses.
        sdk.executeTransactionEspecial(sitef(TransactionType.ESPECIAL_COLETA_INFORMACAO_PINPAD, "")
                .setParameter(ParameterType.DADOS_ENTRADA, "041102"), new TransactionCallback() {
            @Override
            public void onResult(boolean isSuccess, TransactionResult r) {
                result.set(r);
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));

        assertEquals(0, result.get().getResultCode());
        assertEquals(Arrays.asList(InputModel.Type.TEXT), ui.inputs);
        // The single prompt reported 4 as its minimum length and 11 as its maximum.
        assertEquals("4-11", ui.lengths.get(0));
        // DADOS_SAIDA is the DADOS_ENTRADA value "041102" followed by the typed answer
        // "12345678901".
        assertEquals("04110212345678901", result.get().getParameter(ParameterType.DADOS_SAIDA));
    }

    /**
     * Sets the value in cents and TIPO_SERVIDOR_TEF to the SITEF provider's getIdxConfig, which
     * routes every call in this class to that provider.
     */
    private static Transaction sitef(TransactionType type, String valor) {
        return new Transaction(type).setParameter(ParameterType.VALOR_TRANSACAO, valor)
                .setParameter(ParameterType.TIPO_SERVIDOR_TEF, TransactionProviderType.SITEF.getIdxConfig());
    }

    private static Transaction withNsu(String nsu) {
        // The value is left empty, because confirmation and undo look the sale up only by its NSU.
        return sitef(TransactionType.CARTAO_CREDITO, "").setParameter(ParameterType.NSU, nsu);
    }

    /**
     * executeTransaction returns before the job finishes. The callback stores the result and
     * releases the latch, and the assertion fails the test if nothing arrives within 20 seconds.
     */
    private TransactionResult run(Transaction transaction) throws InterruptedException {
        final AtomicReference<TransactionResult> result = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        sdk.executeTransaction(transaction, new TransactionCallback() {
            @Override
            public void onResult(boolean isSuccess, TransactionResult r) {
                result.set(r);
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return result.get();
    }

    /**
     * Answers each input by its type (a card that passes the checks by default), chooses the menu
     * item named, cancels the input type named; records what it is asked and shown.
     */
    static class Ui implements UICallback {
        /**
         * Prompt answers keyed by input type. Any type that has no entry is cancelled.
         */
        final Map<InputModel.Type, String> answers = new EnumMap<>(InputModel.Type.class);
        /**
         * Copy-on-write lists, because the callbacks append to them from the job's thread while
         * the test thread reads them.
         */
        final List<InputModel.Type> inputs = new CopyOnWriteArrayList<>();
        /**
         * One "min-max" entry per prompt, in the same order as inputs.
         */
        final List<String> lengths = new CopyOnWriteArrayList<>();
        final List<String> menus = new CopyOnWriteArrayList<>();
        final List<String> messages = new CopyOnWriteArrayList<>();
        /**
         * Volatile, because the test thread sets these fields and the callback thread reads them.
         */
        volatile String menuChoice;
        volatile InputModel.Type cancel;

        /**
         * Defaults for a card that the checks accept, so a sale goes through unless a test changes
         * them.
         */
        Ui() {
            answers.put(InputModel.Type.CARD_NUMBER, "4111111111111111");
            answers.put(InputModel.Type.CARD_DATE, "1299");
            answers.put(InputModel.Type.CARD_SECURITY_CODE, "123");
        }

        @Override
        public void onInput(InputModel input, Result result) {
            inputs.add(input.getType());
            lengths.add(input.getMinLength() + "-" + input.getMaxLength());
            // The cancel type is checked first, so even a type that has an answer is cancelled
            // when it matches cancel.
            if (input.getType() == cancel || !answers.containsKey(input.getType())) {
                result.canceled();
            } else {
                result.success(answers.get(input.getType()));
            }
        }

        @Override
        public void onShowMenu(String title, List<MenuItem> menuItemList, int currentItemId, MenuResult menuResult) {
            List<String> labels = new ArrayList<>();
            MenuItem chosen = null;
            for (MenuItem item : menuItemList) {
                labels.add(item.getDisplay());
                if (item.getDisplay().equals(menuChoice)) {
                    chosen = item;
                }
            }
            menus.add(title + ": " + String.join(", ", labels));
            // When menuChoice is null or matches no label, the menu is cancelled.
            if (chosen == null) {
                menuResult.canceled();
            } else {
                menuResult.success(chosen);
            }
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
        public int setCanceled(boolean isCanceled) {
            return 0;
        }

        @Override
        public int getCanceledStatus() {
            return 0;
        }

        @Override
        public void requestConfirmation(String title, Result result) {
            // Every confirmation is accepted with empty text.
            result.success("");
        }

        /**
         * Every masked input is cancelled.
         */
        @Override
        public void onMaskInput(boolean isSecret, String title, String mask, String defaultData, boolean isDisplayMask, Result result) {
            result.canceled();
        }
    }
}
