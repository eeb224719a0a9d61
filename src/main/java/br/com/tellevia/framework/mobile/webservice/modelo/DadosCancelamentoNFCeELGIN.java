package br.com.tellevia.framework.mobile.webservice.modelo;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** Cancel of an authorised NFC-e by its protocol, sent to the Elgin NFC-e service. */
public class DadosCancelamentoNFCeELGIN {

    private final Map<String, Object> campos = new LinkedHashMap<>();

    public DadosCancelamentoNFCeELGIN(String protocolo, String justificativa) {
        campos.put("protocol_uuid", protocolo);
        campos.put("justification", justificativa);
    }

    public byte[] toJsonByteArray() {
        return new JSONObject(campos).toString().getBytes(StandardCharsets.UTF_8);
    }
}
