/*
 * Adapts the blocking CDTEFMobilePromptX interface onto the callback-based UICallback. Display
 * calls are forwarded at once. Most prompts that need an answer build a Result or MenuResult, hand
 * it to the UI, and park the calling thread on a zero-permit Semaphore until one of the result
 * methods releases it. Answers come back in a CRetorno with a shared code scheme: 0 for success,
 * -1 for cancel or an interrupted wait, -2 for a step back; confirmation returns a plain int
 * instead. Plain and identified variants of each input kind funnel into one processa method, so
 * changes to how a kind is built or answered belong there. The wait has no timeout, so a UI that
 * never answers leaves the caller blocked, and the answer cannot depend on the calling thread once
 * onInput has returned.
 */
package com.belrelia.dtefmobile.sdk;

import com.belrelia.dtefmobile.CDTEFMobilePromptX;
import com.belrelia.dtefmobile.CRetorno;
import com.belrelia.dtefmobile.util.Mask;
import com.belrelia.dtefmobile.util.StringUtils;
import com.belrelia.mobile.logger.Log;
import com.belrelia.mobile.logger.Logger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds no per-call state: each prompt builds its own CRetorno, Semaphore and result object, and
 * the two fields are final and only read, so prompts waiting on different threads never share
 * answers.
 */
public class PromptXToUICallback implements CDTEFMobilePromptX {
    private final static Logger                 LOGGER  = Log.getLogger(PromptXToUICallback.class);
    /**
     * UI sink every call is forwarded to; it is set once at construction and never null-checked
     * here, so a null makes the first call throw NullPointerException.
     */
    private final        UICallback             callbacks;
    /**
     * When true, text for terminal display, errors, messages, alerts and confirmations goes
     * through StringUtils.unAccent before reaching the UI; input prompts, menu headers and QR data
     * are never converted.
     */
    private final        boolean                unAccent;

    /**
     * Package-private; this form leaves all text unchanged by passing false for the conversion
     * flag.
     */
    PromptXToUICallback(UICallback callbacks) {
        this(callbacks, false);
    }

    PromptXToUICallback(UICallback callbacks, boolean unAccent) {
        this.callbacks = callbacks;
        this.unAccent = unAccent;
    }

    /**
     * Not part of the prompt interface; it returns the UI's answer as is, so the decision lives
     * entirely in the UICallback.
     */
    public boolean isViewMensagemErro() {
        return callbacks.isMessageErrorView();
    }

    @Override
    public void beep() {
        LOGGER.debug("onBeep");
        callbacks.onBeep();
    }

    @Override
    public void limpaDisplayTerminal() {
        LOGGER.debug("onClean()");
        callbacks.onClean();
    }

    @Override
    public void displayTerminal(String msg) {
        // The log records the text before any unAccent conversion is applied.
        LOGGER.debug(String.format("onShowTerminalDisplay('%s')", msg));
        String m = unAccent ? StringUtils.unAccent(msg) : msg;
        // Goes to onShowMessage, the same UI method mensagem uses, so the UI cannot tell terminal
        // display from a plain message.
        callbacks.onShowMessage(m);
    }

    @Override
    public void displayErro(String msg) {
        LOGGER.debug(String.format("onShowError('%s')", msg));
        String m = unAccent ? StringUtils.unAccent(msg) : msg;
        callbacks.onShowError(m);
    }

    @Override
    public void mensagem(String msg) {
        LOGGER.debug(String.format("onShowMessage('%s')", msg));
        String m = unAccent ? StringUtils.unAccent(msg) : msg;
        callbacks.onShowMessage(m);
    }

    @Override
    public int solicitaConfirmacao(String msg) {
        // Blocks until the UI answers: success maps to 0, while canceled and returnLastStep both
        // map to 1, so unlike the CRetorno prompts a step back cannot be told apart from a cancel.
        final Semaphore sem = new Semaphore(0);
        // The AtomicInteger only boxes a mutable int that the anonymous class can write;
        // visibility to the waiting thread comes from the semaphore.
        final AtomicInteger status = new AtomicInteger();

        Result result = new Result() {
            @Override
            public void success(String data) {
                status.set(0);
                LOGGER.debug("requestConfirmation [success]");
                sem.release();
            }

            @Override
            public void canceled() {
                status.set(1);
                LOGGER.debug("requestConfirmation [canceled]");
                sem.release();
            }

            @Override
            public void returnLastStep() {
                status.set(1);
                sem.release();
            }
        };

        LOGGER.debug(String.format("requestConfirmation('%s')", msg));
        String m = unAccent ? StringUtils.unAccent(msg) : msg;
        // If the UI answers synchronously inside requestConfirmation, the permit is already
        // released and the acquire below returns at once, so both synchronous and asynchronous UIs
        // work.
        callbacks.requestConfirmation(m, result);

        try {
            // Release happens-before acquire, so the status written on the callback thread is
            // visible here. An interrupt is logged, the interrupt status is restored, and the
            // method answers 1, the same as a cancel.
            sem.acquire();
        } catch (InterruptedException e) {
            LOGGER.error(e.getMessage(), e);
            status.set(1);
            Thread.currentThread().interrupt();
        }
        return status.get();
    }

    @Override
    public void mensagemAlerta(String msg) {
        LOGGER.debug(String.format("onShowAlert('%s')", msg));
        String m = unAccent ? StringUtils.unAccent(msg) : msg;
        callbacks.onShowAlert(m);
    }

    @Override
    public CRetorno entraCartao(final String msg, String timeoutMsg) {
        // Forwards 11 and 19 as the minimum and maximum arguments of the four-argument overload.
        return entraCartao(msg, timeoutMsg, 11, 19);
    }

    @Override
    public CRetorno entraCartao(String msg, String timeoutMsg, int minimum, int maximum) {
        // Filled in by whichever Result method the UI calls; the release/acquire pair on sem makes
        // these writes visible to this thread once acquire returns.
        final CRetorno retorno = new CRetorno();
        final Semaphore sem = new Semaphore(0);
        // Each Result method writes the answer first and releases the permit last; moving the
        // release earlier would let the caller return a CRetorno before it is filled.
        Result result = new Result() {
            @Override
            public void success(String data) {
                // intRetorno and resultado both get 0 here, -1 on cancel and -2 on step back;
                // stringRetorno is set only on success, so after a cancel it keeps whatever a new
                // CRetorno holds.
                retorno.setIntRetorno(0);
                retorno.setResultado(0);
                retorno.setStringRetorno(data);
                LOGGER.debug("onInput [success]");
                sem.release();
            }

            @Override
            public void canceled() {
                retorno.setIntRetorno(-1);
                retorno.setResultado(-1);
                LOGGER.debug("onInput [canceled]");
                sem.release();
            }

            @Override
            public void returnLastStep() {
                retorno.setIntRetorno(-2);
                retorno.setResultado(-2);
                sem.release();
            }
        };
        // Raw InputModel type; msg reaches the UI exactly as given, with no unAccent.
        InputModel model = new InputModel<>(InputModel.Type.CARD_NUMBER, msg, timeoutMsg, minimum, maximum);
        LOGGER.debug(String.format("onInput('%s')", model));
        callbacks.onInput(model, result);
        // No timeout: if none of success, canceled or returnLastStep is ever called, this thread
        // stays blocked here.
        try {
            sem.acquire();
        } catch (InterruptedException e) {
            LOGGER.error(e.getMessage(), e);
            // interrompido answers -1 and restores the interrupt flag, so an interrupted wait
            // looks to the caller exactly like a cancel.
            interrompido(retorno);
        }
        return retorno;
    }

    @Override
    public CRetorno entraDataValidade(final String msg, String summary) {
        final CRetorno retorno = new CRetorno();
        final Semaphore sem = new Semaphore(0);
        Result result = new Result() {
            @Override
            public void success(String data) {
                retorno.setIntRetorno(0);
                retorno.setResultado(0);
                // Unlike the card number, the UI text goes through Mask.unmask before being
                // returned, so the caller gets Mask.unmask's result rather than the raw typed
                // text.
                String m = Mask.unmask(data);
                retorno.setStringRetorno(m);
                LOGGER.debug("onInput [success]");
                sem.release();
            }

            @Override
            public void canceled() {
                retorno.setIntRetorno(-1);
                retorno.setResultado(-1);
                LOGGER.debug("onInput [canceled]");
                sem.release();
            }

            @Override
            public void returnLastStep() {
                retorno.setIntRetorno(-2);
                retorno.setResultado(-2);
                sem.release();
            }
        };
        // This constructor takes no length bounds, unlike the card number and security code
        // models.
        InputModel model = new InputModel<>(InputModel.Type.CARD_DATE, msg, summary);
        LOGGER.debug(String.format("onInput('%s')", model));
        callbacks.onInput(model, result);
        try {
            sem.acquire();
        } catch (InterruptedException e) {
            LOGGER.error(e.getMessage(), e);
            interrompido(retorno);
        }
        return retorno;
    }

    @Override
    public CRetorno entraData(String msg, String summary) {
        // The unidentified variant passes identifier 0; entraDataIdentificado forwards its own
        // value to the same method.
        return processaEntraData(0, msg, summary);
    }

    @Override
    public CRetorno entraDataIdentificado(int identifier, String msg, String summary) {
        return processaEntraData(identifier, msg, summary);
    }

    @Override
    public CRetorno entraCodigoSeguranca(final String msg, String timeoutMsg, int maximum) {
        final CRetorno retorno = new CRetorno();
        final Semaphore sem = new Semaphore(0);
        Result result = new Result() {
            @Override
            public void success(String data) {
                retorno.setIntRetorno(0);
                retorno.setResultado(0);
                retorno.setStringRetorno(data);
                LOGGER.debug("onInput [success]");
                sem.release();
            }

            @Override
            public void canceled() {
                retorno.setIntRetorno(-1);
                retorno.setResultado(-1);
                LOGGER.debug("onInput [canceled]");
                sem.release();
            }

            @Override
            public void returnLastStep() {
                retorno.setIntRetorno(-2);
                retorno.setResultado(-2);
                sem.release();
            }
        };
        // The minimum is fixed at 0 and only the maximum comes from the caller.
        InputModel model = new InputModel<>(InputModel.Type.CARD_SECURITY_CODE, msg, timeoutMsg, 0, maximum);
        LOGGER.debug(String.format("onInput('%s')", model));
        callbacks.onInput(model, result);
        try {
            sem.acquire();
        } catch (InterruptedException e) {
            LOGGER.error(e.getMessage(), e);
            interrompido(retorno);
        }
        return retorno;
    }

    @Override
    public CRetorno selecionaOpcao(String header, String menu, int maximum) {
        // Everything before the first '(' is dropped. With no '(' present, indexOf returns -1 and
        // substring throws StringIndexOutOfBoundsException before any UI call.
        String m = menu.substring(menu.indexOf("("));
        final List<MenuItem> items = new ArrayList<>();
        // Options are separated by '#', each written as (value,'label'); for example
        // "(1,'Credito')#(2,'Debito')" splits into "(1,'Credito')" and "(2,'Debito')".
        String[] options = m.split("#");
        int i = 0;
        for (String option : options) {
            // Strips the outer parentheses, so "(1,'Credito')" becomes "1,'Credito'", and the
            // comma split then gives "1" and "'Credito'".
            option = option.substring(1, option.length() -  1);
            String[] data = option.split(",");
            // A non-numeric value throws NumberFormatException out of the method before the UI is
            // shown.
            int value = Integer.parseInt(data[0]);
            // Removes the first and last characters, the quotes, leaving Credito.
            String label = data[1].substring(1, data[1].length() - 1);
            // options[i] still holds the original text with its parentheses, because only the loop
            // variable was reassigned; i advances in step with the for-each.
            items.add(new MenuItem(value, label, null, options[i++]));
        }

        final CRetorno retorno = new CRetorno();
        final Semaphore sem = new Semaphore(0);

        MenuResult result = new MenuResult() {
            @Override
            public void success(MenuItem item) {
                LOGGER.debug("onShowMenu [success] - " + item);
                // The answer is the 1-based position of the chosen item in items, not its parsed
                // value: picking the second entry gives 2 even if its value is 7. List.indexOf
                // matches by equals, so an item not found in the list yields 0.
                retorno.setIntRetorno(items.indexOf(item) + 1);
                retorno.setResultado(0);
                sem.release();
            }

            @Override
            public void canceled() {
                retorno.setIntRetorno(-1);
                retorno.setResultado(-1);
                LOGGER.debug("onShowMenu [canceled]");
                sem.release();
            }

            @Override
            public void returnLastStep() {
                retorno.setIntRetorno(-2);
                retorno.setResultado(-2);
                sem.release();
            }
        };
        LOGGER.debug(String.format("onShowMenu('%s', '%s', '%s')", header, items, maximum));
        // The header is passed without unAccent, and maximum is only forwarded; nothing here
        // checks the UI's choice against it.
        callbacks.onShowMenu(header, items, maximum, result);
        try {
            sem.acquire();
        } catch (InterruptedException e) {
            LOGGER.error(e.getMessage(), e);
            interrompido(retorno);
        }
        return retorno;
    }

    @Override
    public CRetorno selecionaOpcaoEx(String header, String menu, int maximum, String formato) {
        // Parsing matches selecionaOpcao plus a third field per option: "(1,'Credito',C1)" yields
        // value 1, label Credito and external code C1, with no quote stripping on the code.
        String m = menu.substring(menu.indexOf("("));
        final List<MenuItem> items = new ArrayList<>();
        String[] options = m.split("#");
        int i = 0;
        for (String option : options) {
            option = option.substring(1, option.length() - 1);
            String[] data = option.split(",");
            int value = Integer.parseInt(data[0]);
            String label = data[1].substring(1, data[1].length() - 1);
            // An option with only two fields makes data[2] throw ArrayIndexOutOfBoundsException.
            String externalCode = data[2];
            items.add(new MenuItem(value, label, externalCode, options[i++]));
        }

        final CRetorno retorno = new CRetorno();
        final Semaphore sem = new Semaphore(0);

        MenuResult result = new MenuResult() {
            @Override
            public void success(MenuItem item) {
                LOGGER.debug("onShowMenu [success] - " + item);
                retorno.setIntRetorno(items.indexOf(item) + 1);
                retorno.setResultado(0);
                // stringRetorno takes the external code of the MenuItem object the UI passed back,
                // alongside its position in intRetorno.
                retorno.setStringRetorno(item.getExternalCode());
                sem.release();
            }

            @Override
            public void canceled() {
                retorno.setIntRetorno(-1);
                retorno.setResultado(-1);
                LOGGER.debug("onShowMenu [canceled]");
                sem.release();
            }

            @Override
            public void returnLastStep() {
                retorno.setIntRetorno(-2);
                retorno.setResultado(-2);
                sem.release();
            }
        };
        LOGGER.debug(String.format("onShowMenu('%s', '%s', '%s')", header, items, maximum));
        callbacks.onShowMenu(header, items, maximum, result);
        try {
            sem.acquire();
        } catch (InterruptedException e) {
            LOGGER.error(e.getMessage(), e);
            interrompido(retorno);
        }
        return retorno;
    }

    @Override
    public CRetorno entraValor(String msg, String summary, String minimum, String maximum) {
        // Each plain and identified pair below differs only in the identifier, with 0 used for the
        // plain variant.
        return processaEntraValor(0, msg, summary, minimum, maximum);
    }

    @Override
    public CRetorno entraValorIdentificado(int identifier, String msg, String summary, String minimum, String maximum) {
        return processaEntraValor(identifier, msg, summary, minimum, maximum);
    }

    @Override
    public CRetorno entraValorEx(String msg, String summary, String minimum, String maximum, String pontoDecimal) {
        return processaEntraValorEx(0, msg, summary, minimum, maximum, pontoDecimal);
    }

    @Override
    public CRetorno entraValorExIdentificado(int identifier, String msg, String summary, String minimum, String maximum,
                                             String pontoDecimal) {
        return processaEntraValorEx(identifier, msg, summary, minimum, maximum, pontoDecimal);
    }

    @Override
    public CRetorno entraNumero(String msg, String summary, String minimum, String maximum, int minLength, int maxLength, int moeda) {
        return processaEntraNumero(0, msg, summary, minimum, maximum, minLength, maxLength, moeda);
    }

    @Override
    public CRetorno entraNumeroIdentificado(int identifier, String msg, String summary, String minimum, String maximum, int minLength, int maxLength, int moeda) {
        return processaEntraNumero(identifier, msg, summary, minimum, maximum, minLength, maxLength, moeda);
    }

    @Override
    public CRetorno entraString(String msg, int maiusculas, String summary, int minimum, int maximum, int coletaSecreta) {
        return processaEntraString(0, msg, maiusculas, summary, minimum, maximum, coletaSecreta);
    }

    @Override
    public CRetorno entraStringIdentificado(int identifier, String msg, int maiusculas, String summary, int minimum, int maximum, int coletaSecreta) {
        return processaEntraString(identifier, msg, maiusculas, summary, minimum, maximum, coletaSecreta);
    }

    @Override
    public CRetorno entraMascara(boolean numerico, int decimals, int min, int max, boolean adequarTela, String titulo, String tituloTabela, String mascara, boolean visualizarSenha) {
        final CRetorno retorno = new CRetorno();
        final Semaphore sem = new Semaphore(0);

        Result result = new Result() {
            @Override
            public void success(String data) {
                retorno.setIntRetorno(0);
                retorno.setResultado(0);
                String s = Mask.unmask(data);
                retorno.setStringRetorno(s);
                LOGGER.debug("onMaskInput [success]");
                sem.release();
            }

            @Override
            public void canceled() {
                retorno.setIntRetorno(-1);
                retorno.setResultado(-1);
                LOGGER.debug("onMaskInput [canceled]");
                sem.release();
            }

            @Override
            public void returnLastStep() {
                retorno.setIntRetorno(-2);
                retorno.setResultado(-2);
                sem.release();
            }
        };

        LOGGER.debug(String.format("onMaskInput('%s', '%s', '%s', '%s', '%s')", adequarTela, titulo, tituloTabela, mascara, visualizarSenha));
        // numerico, decimals, min and max are not forwarded to onMaskInput; only the display
        // arguments reach the UI.
        callbacks.onMaskInput(adequarTela, titulo, tituloTabela, mascara, visualizarSenha, result);

        try {
            sem.acquire();
        } catch (InterruptedException e) {
            LOGGER.error(e.getMessage(), e);
            interrompido(retorno);
        }
        return retorno;
    }

    @Override
    public CRetorno entraMascaraIdentificado(int identifier, boolean numerico, int decimals, int min, int max,
                                             boolean adequarTela, String titulo, String tituloTabela, String mascara,
                                             boolean visualizarSenha) {

        // An exception from onMaskInputIdentified is caught and logged without its message or
        // stack trace, leaving retorno null so the finally block takes the fallback path as well.
        CRetorno retorno = null;
        try {
            LOGGER.debug(String.format("entraMascaraIdentificado"));
            retorno = callbacks.onMaskInputIdentified(identifier, adequarTela, titulo, tituloTabela, mascara, visualizarSenha);
        } catch (Exception e) {
            LOGGER.error("[entraMascaraIdentificado] null");
        } finally {
            // Falls back to the plain mask input when the identified input gave no result
            if (retorno == null) {
                retorno = entraMascara(numerico, decimals, min, max, adequarTela, titulo, tituloTabela, mascara, visualizarSenha);
            }
        }
        return retorno;
    }

    @Override
    public int operacaoCancelada() {
        // Pass-through; the meaning of the int is decided by the UICallback.
        return callbacks.getCanceledStatus();
    }

    @Override
    public int setaOperacaoCancelada(boolean canceled) {
        LOGGER.debug(String.format("setCanceled('%s')", canceled));
        // Returns whatever int the UI gives back for the change.
        return callbacks.setCanceled(canceled);
    }

    @Override
    public void displayQRCode(String title, String operation, String tlv) {
        LOGGER.debug(String.format("onShowQRCode('%s', '%s', '%s')", title, operation, tlv));
        final List<Tag> tags = new ArrayList<>();
        // A null tlv, or one shorter than 3 characters, yields an empty tag list, and the UI is
        // still called with it.
        if (tlv != null && tlv.length() >= 3) {
            // Each tag is a 3-digit length followed by that many characters
            int start = 0;
            int nextStart;
            do {
                int ini = start;
                int fim = start + 3;
                // Example: "003abc002de" reads length 3, tag "abc", next start 6; then length 2,
                // tag "de", start 11, which equals the length and ends the loop.
                nextStart = Integer.parseInt(tlv.substring(ini, fim));

                ini = fim;
                fim = ini + nextStart;
                // A length running past the end, or a trailing fragment under 3 characters, makes
                // substring throw StringIndexOutOfBoundsException; a non-digit length makes
                // parseInt throw NumberFormatException. Either way the exception escapes before
                // onShowQRCode.
                Tag item = new Tag(tlv.substring(ini, fim));
                tags.add(item);

                start = fim;
            } while (start < tlv.length());
        }
        callbacks.onShowQRCode(title, operation, tags);
    }

    @Override
    public String entraDados(int operacao) {
        LOGGER.debug(String.format(Locale.getDefault(), "onDataEntry(%d)", operacao));
        // The UI's answer is returned unchanged, null included.
        String dados = callbacks.onDataEntry(operacao);
        return dados;
    }

    @Override
    public boolean initRenvaFenService() {
        LOGGER.debug("initRenvaFenService()");
        boolean initialized = callbacks.initRenvaFenService();
        return initialized;
    }

    @Override
    public void setaInfoTransacaoCorrente(int operacao, String dado) {
        LOGGER.debug("setaInfoTransacaoCorrente()");
        callbacks.setCurrentTransactionInfo(operacao, dado);
    }

    /**
     * Shared by entraData and entraDataIdentificado; the date text is normalised inside success,
     * on the answering thread, before the waiting thread reads it.
     */
    public CRetorno processaEntraData(final int identifier, final String msg, String summary) {
        final CRetorno retorno = new CRetorno();
        final Semaphore sem = new Semaphore(0);
        Result result = new Result() {
            @Override
            public void success(String data) {
                retorno.setIntRetorno(0);
                retorno.setResultado(0);
                // Null or empty input becomes the placeholder "  /  /  ", and data is reassigned
                // so the log shows the placeholder too.
                if (data == null || data.length() == 0) {
                    retorno.setStringRetorno("  /  /  ");
                    data = "  /  /  ";
                } else if (data.contains("/")) {
                    retorno.setStringRetorno(data);
                } else {
                    // Exactly six characters are split into pairs, so "010224" becomes "01/02/24";
                    // any other length without a slash is returned unchanged.
                    if (data.length() == 6) {
                        data = data.substring(0, 2) + "/" + data.substring(2, 4) + "/" + data.substring(4, 6);
                        retorno.setStringRetorno(data);
                    } else {
                        retorno.setStringRetorno(data);
                    }
                }
                LOGGER.debug(String.format("onInput ['%s']", data));
                sem.release();
            }

            @Override
            public void canceled() {
                retorno.setIntRetorno(-1);
                retorno.setResultado(-1);
                LOGGER.debug("onInput [canceled]");
                sem.release();
            }

            @Override
            public void returnLastStep() {
                retorno.setIntRetorno(-2);
                retorno.setResultado(-2);
                sem.release();
            }
        };
        InputModel model = new InputModel<>(InputModel.Type.DATE, msg, summary, identifier);
        LOGGER.debug(String.format("onInput('%s')", model));
        callbacks.onInput(model, result);
        try {
            sem.acquire();
        } catch (InterruptedException e) {
            LOGGER.error(e.getMessage(), e);
            interrompido(retorno);
        }
        return retorno;
    }

    private CRetorno processaEntraValor(final int identifier, final String msg, final String summary, final String minimum, final String maximum) {
        final CRetorno retorno = new CRetorno();
        final Semaphore sem = new Semaphore(0);
        Result result = new Result() {
            @Override
            public void success(String data) {
                retorno.setIntRetorno(0);
                retorno.setResultado(0);
                retorno.setStringRetorno(data);
                LOGGER.debug(String.format("onInput ['%s']", data));
                sem.release();
            }

            @Override
            public void canceled() {
                retorno.setIntRetorno(-1);
                retorno.setResultado(-1);
                LOGGER.debug("onInput [canceled]");
                sem.release();
            }

            @Override
            public void returnLastStep() {
                retorno.setIntRetorno(-2);
                retorno.setResultado(-2);
                sem.release();
            }
        };
        // Shared by entraValor and entraValorIdentificado, which differ only in the identifier.
        InputModel model = new InputModel<>(InputModel.Type.AMOUNT, msg, summary, identifier);
        // Null or blank bounds are skipped. A bound is read in hundredths, so "1500" becomes 15.00
        // through movePointLeft(2); non-numeric text throws NumberFormatException before the UI is
        // called.
        if (minimum != null && !minimum.trim().isEmpty()) {
            model.setMinValue(new BigDecimal(minimum).movePointLeft(2));
        }
        if (maximum != null && !maximum.trim().isEmpty()) {
            model.setMaxValue(new BigDecimal(maximum).movePointLeft(2));
        }
        LOGGER.debug(String.format("onInput('%s')", model));
        callbacks.onInput(model, result);
        try {
            sem.acquire();
        } catch (InterruptedException e) {
            LOGGER.error(e.getMessage(), e);
            interrompido(retorno);
        }
        return retorno;
    }

    private CRetorno processaEntraValorEx(final int identifier, final String msg, final String summary,
                                          final String minimum, final String maximum, final String pontoDecimal) {
        final CRetorno retorno = new CRetorno();
        final Semaphore sem = new Semaphore(0);
        Result result = new Result() {
            @Override
            public void success(String data) {
                retorno.setIntRetorno(0);
                retorno.setResultado(0);
                retorno.setStringRetorno(data);
                LOGGER.debug(String.format("onInput ['%s']", data));
                sem.release();
            }

            @Override
            public void canceled() {
                retorno.setIntRetorno(-1);
                retorno.setResultado(-1);
                LOGGER.debug("onInput [canceled]");
                sem.release();
            }

            @Override
            public void returnLastStep() {
                retorno.setIntRetorno(-2);
                retorno.setResultado(-2);
                sem.release();
            }
        };
        // Bounds are handled as in processaEntraValor, but the AMOUNT_DECIMALS model can also
        // receive a decimal count.
        InputModel model = new InputModel<>(InputModel.Type.AMOUNT_DECIMALS, msg, summary, identifier);
        if (minimum != null && !minimum.trim().isEmpty()) {
            model.setMinValue(new BigDecimal(minimum).movePointLeft(2));
        }
        if (maximum != null && !maximum.trim().isEmpty()) {
            model.setMaxValue(new BigDecimal(maximum).movePointLeft(2));
        }
        if (pontoDecimal != null && !pontoDecimal.trim().isEmpty()) {
            // The count is parsed as an int; a null or blank pontoDecimal leaves setAmountDecimals
            // uncalled.
            model.setAmountDecimals(Integer.valueOf(pontoDecimal));
        }
        LOGGER.debug(String.format("onInput('%s')", model));
        callbacks.onInput(model, result);
        try {
            sem.acquire();
        } catch (InterruptedException e) {
            LOGGER.error(e.getMessage(), e);
            interrompido(retorno);
        }
        return retorno;
    }

    private CRetorno processaEntraNumero(final int identifier, final String msg, final String summary,
                                         final String minimum, final String maximum, final int minLength,
                                         final int maxLength, int moeda) {
        final CRetorno retorno = new CRetorno();
        final Semaphore sem = new Semaphore(0);
        Result result = new Result() {
            @Override
            public void success(String data) {
                retorno.setIntRetorno(0);
                retorno.setResultado(0);
                retorno.setStringRetorno(data);
                LOGGER.debug(String.format("onInput ['%s']", data));
                sem.release();
            }

            @Override
            public void canceled() {
                retorno.setIntRetorno(-1);
                retorno.setResultado(-1);
                LOGGER.debug("onInput [canceled]");
                sem.release();
            }

            @Override
            public void returnLastStep() {
                retorno.setIntRetorno(-2);
                retorno.setResultado(-2);
                sem.release();
            }
        };
        // minLength and maxLength go to the constructor, while minimum and maximum are parsed as
        // Integer value bounds, not scaled by 100 like amounts.
        InputModel model = new InputModel<>(InputModel.Type.NUMBER, msg, summary, minLength, maxLength, identifier);
        // moeda is passed to setExact as the raw int, with no mapping.
        model.setExact(moeda);
        // Only null or empty skips a bound; unlike the amount paths, the text is not trimmed
        // before Integer.valueOf.
        if (minimum != null && !minimum.isEmpty()) {
            model.setMinValue(Integer.valueOf(minimum));
        }
        if (maximum != null && !maximum.isEmpty()) {
            model.setMaxValue(Integer.valueOf(maximum));
        }
        LOGGER.debug(String.format("onInput('%s')", model));
        callbacks.onInput(model, result);
        try {
            sem.acquire();
        } catch (InterruptedException e) {
            LOGGER.error(e.getMessage(), e);
            interrompido(retorno);
        }
        return retorno;
    }

    private CRetorno processaEntraString(final int identifier, final String msg, final int maiusculas, final String summary, final int minimum, final int maximum, final int coletaSecreta) {
        final CRetorno retorno = new CRetorno();
        final Semaphore sem = new Semaphore(0);
        Result result = new Result() {
            @Override
            public void success(String data) {
                retorno.setIntRetorno(0);
                retorno.setResultado(0);
                retorno.setStringRetorno(data);
                // For a secret entry the typed text is kept out of the log; only the exact value 1
                // counts, and any other number logs the text.
                if (coletaSecreta == 1) {
                    LOGGER.debug("onInput [success]");
                } else {
                    LOGGER.debug(String.format("onInput ['%s']", data));
                }
                sem.release();
            }

            @Override
            public void canceled() {
                retorno.setIntRetorno(-1);
                retorno.setResultado(-1);
                LOGGER.debug("onInput [canceled]");
                sem.release();
            }

            @Override
            public void returnLastStep() {
                retorno.setIntRetorno(-2);
                retorno.setResultado(-2);
                sem.release();
            }
        };
        InputModel model = new InputModel<>(InputModel.Type.TEXT, msg, summary, minimum, maximum, identifier);
        // Both flags are on only when their argument is exactly 1; 0 or any other value turns them
        // off.
        model.setClearLabel(maiusculas == 1);
        model.setSecret(coletaSecreta == 1);
        LOGGER.debug(String.format("onInput('%s')", model));
        callbacks.onInput(model, result);

        try {
            sem.acquire();
        } catch (InterruptedException e) {
            LOGGER.error(e.getMessage(), e);
            interrompido(retorno);
        }
        return retorno;
    }

    /**
     * An interrupted wait answers as a cancel and keeps the thread's interrupt status.
     */
    private static void interrompido(CRetorno retorno) {
        retorno.setIntRetorno(-1);
        retorno.setResultado(-1);
        Thread.currentThread().interrupt();
    }
}
