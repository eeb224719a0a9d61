package br.com.destaxa.destaxasdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the Destaxa TEF SDK's holder of a dynamic-field request: the options offered are the
 * request's "automacao_coleta_opcao" entry, split at ';'.
 */
public class DestaxaSDKDynamicField {
    private HashMap<String, String> request = new HashMap<>();

    public void saveRequest(HashMap<String, String> request) {
        this.request = request;
    }

    public List<String> getOptions() {
        String opcoes = request.get("automacao_coleta_opcao");
        return opcoes == null ? new ArrayList<>() : Arrays.asList(opcoes.split(";"));
    }
}
