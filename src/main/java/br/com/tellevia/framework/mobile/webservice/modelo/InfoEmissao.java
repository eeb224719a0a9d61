/*
 * Maps twelve emission details, from cnpj to modeloImp, to keys named like the constructor
 * parameters, and serializes them with org.json as UTF-8 JSON bytes. Every value is a String, so
 * values that look numeric, such as tipo "7" or tpAmb, are sent as JSON strings.
 */
package br.com.tellevia.framework.mobile.webservice.modelo;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Report of one emission to the IT web service; tipo: 1 NF-e, 2 event, 3 query, 7 CF-e,
 * 8 CF-e cancel.
 */
public class InfoEmissao {

    private final Map<String, Object> campos = new LinkedHashMap<>();

    public InfoEmissao(String cnpj, String xNome, String codigoEmi, String dhEmi, String tpAmb, String tipo, String serie,
                       String status, String maquina, String usuario, String tipoPem, String modeloImp) {
        campos.put("cnpj", cnpj);
        campos.put("xNome", xNome);
        campos.put("codigoEmi", codigoEmi);
        campos.put("dhEmi", dhEmi);
        campos.put("tpAmb", tpAmb);
        campos.put("tipo", tipo);
        campos.put("serie", serie);
        campos.put("status", status);
        campos.put("maquina", maquina);
        campos.put("usuario", usuario);
        campos.put("tipoPem", tipoPem);
        campos.put("modeloImp", modeloImp);
    }

    /**
     * The map is filled only in the constructor, so repeated calls give the same content.
     */
    public byte[] toJsonByteArray() {
        return new JSONObject(campos).toString().getBytes(StandardCharsets.UTF_8);
    }
}
