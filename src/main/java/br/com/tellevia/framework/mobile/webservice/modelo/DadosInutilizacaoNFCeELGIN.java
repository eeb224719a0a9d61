/*
 * Maps a year, justification, series and number range to English keys and serializes them with
 * org.json as UTF-8 JSON. The year stays a JSON string, while series, initial_number and
 * final_number are ints and become JSON numbers. No check is made that the range is ordered.
 */
package br.com.tellevia.framework.mobile.webservice.modelo;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** Discard (inutilização) of a range of NFC-e numbers, sent to the Elgin NFC-e service. */
public class DadosInutilizacaoNFCeELGIN {

    private final Map<String, Object> campos = new LinkedHashMap<>();

    public DadosInutilizacaoNFCeELGIN(String ano, String justificativa, int serie, int numeroInicial, int numeroFinal) {
        campos.put("year", ano);
        campos.put("justification", justificativa);
        campos.put("series", serie);
        campos.put("initial_number", numeroInicial);
        campos.put("final_number", numeroFinal);
    }

    public byte[] toJsonByteArray() {
        return new JSONObject(campos).toString().getBytes(StandardCharsets.UTF_8);
    }
}
