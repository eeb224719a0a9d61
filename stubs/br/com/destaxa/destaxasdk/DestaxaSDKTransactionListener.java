package br.com.destaxa.destaxasdk;

import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the Destaxa TEF SDK's listener of an operation's events (see DestaxaSDK).
 */
public interface DestaxaSDKTransactionListener {

    void onAbort(int codigo);

    void onBeforeDone();

    void onBegin();

    void onConfig();

    void onDisplayPinpadMessage(List<String> linhas);

    void onDynamicFieldError(String mensagem);

    void onEnd();

    void onProgress(String mensagem);

    void onProgress(String titulo, String mensagem);

    boolean onRequestDynamicField(HashMap<String, String> campo);

    void onSetKeyboard();

    void onShowPinpad(boolean mostrar);

    void onTransactionDone(HashMap<String, String> dados);
}
