/*
 * Gathers cnpj, maquina and modeloImp under those same keys. toJsonByteArray serializes them with
 * org.json into UTF-8 JSON bytes, building a fresh JSONObject from the map on each call.
 */
package br.com.tellevia.framework.mobile.webservice.modelo;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** Service check sent to the IT web service. */
public class DadosConsulta {

    private final Map<String, Object> campos = new LinkedHashMap<>();

    public DadosConsulta(String cnpj, String maquina, String modeloImp) {
        campos.put("cnpj", cnpj);
        campos.put("maquina", maquina);
        campos.put("modeloImp", modeloImp);
    }

    public byte[] toJsonByteArray() {
        return new JSONObject(campos).toString().getBytes(StandardCharsets.UTF_8);
    }
}
