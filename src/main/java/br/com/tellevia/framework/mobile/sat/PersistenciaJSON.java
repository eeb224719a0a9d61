/*
 * Saves and restores the sale object by reflection: paraJson walks an object's instance fields
 * into a JSONObject, deJson rebuilds an instance from one, and carrega and salva move that JSON
 * through the file. The static arquivo is the one piece of shared state: carrega sets it, and
 * salva does nothing until carrega has run at least once in the process. excluiPersistencia
 * removes the file but leaves arquivo set.
 */
package br.com.tellevia.framework.mobile.sat;

import android.content.Context;

import br.com.tellevia.framework.mobile.exception.TelleviaCheckedException;
import br.com.tellevia.framework.mobile.log.TelleviaLogger;
import br.com.tellevia.framework.mobile.sat.elementosCFe.InfCFe;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The sale in progress kept as JSON (InfCFe.json in the app's files folder), field by field, so a
 * SatNativo made later goes on with it. carrega names the file that each step then rewrites.
 */
public class PersistenciaJSON {

    private static File arquivo;

    /**
     * Any failure, whether a missing or unreadable file, bad JSON or a field that cannot be set,
     * ends in the same -99 error, so callers cannot tell them apart.
     */
    public static InfCFe carrega(Context ctx) throws TelleviaCheckedException {
        arquivo = new File(ctx.getFilesDir(), "InfCFe.json");
        try {
            String json = new String(Files.readAllBytes(arquivo.toPath()), StandardCharsets.UTF_8);
            return (InfCFe) deJson(new JSONObject(json), InfCFe.class);
        } catch (Exception e) {
            throw new TelleviaCheckedException(-99, "Erro encontrado: Nenhum CFe salvo.");
        }
    }

    public static void salva(InfCFe infCFe) {
        if (arquivo == null)
            return;
        try {
            // Files.write creates or truncates the file, so each call replaces the whole sale, and
            // a salva after excluiPersistencia writes the file again.
            Files.write(arquivo.toPath(), paraJson(infCFe).toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            TelleviaLogger.getReference().log(16, "PersistenciaJSON", e.toString());
        }
    }

    public static void excluiPersistencia(Context ctx) {
        new File(ctx.getFilesDir(), "InfCFe.json").delete();
    }

    /**
     * Private fields count too, so InfCFe's sale state and tax objects are kept; null fields are
     * left out of the JSON, and any other object is walked recursively as a nested JSONObject.
     */
    private static JSONObject paraJson(Object objeto) throws Exception {
        JSONObject json = new JSONObject();
        for (Field campo : objeto.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(campo.getModifiers()))
                continue;
            campo.setAccessible(true);
            Object valor = campo.get(objeto);
            if (valor instanceof List) {
                JSONArray lista = new JSONArray();
                for (Object item : (List<?>) valor)
                    lista.put(paraJson(item));
                json.put(campo.getName(), lista);
            } else if (valor instanceof String || valor instanceof Number || valor instanceof Boolean) {
                json.put(campo.getName(), valor);
            } else if (valor != null) {
                json.put(campo.getName(), paraJson(valor));
            }
        }
        return json;
    }

    private static Object deJson(JSONObject json, Class<?> tipo) throws Exception {
        // Each type restored needs a no-argument constructor; fields missing from the JSON keep
        // what the constructor or field initializer gave them.
        Constructor<?> construtor = tipo.getDeclaredConstructor();
        construtor.setAccessible(true);
        Object objeto = construtor.newInstance();
        for (Field campo : tipo.getDeclaredFields()) {
            if (Modifier.isStatic(campo.getModifiers()) || !json.has(campo.getName()))
                continue;
            campo.setAccessible(true);
            Object valor = json.get(campo.getName());
            if (valor instanceof JSONArray) {
                // The list element type comes from the field's generic declaration, so a list
                // field must be declared as List<X>, and each array entry must be a JSON object.
                Class<?> tipoItem = (Class<?>) ((ParameterizedType) campo.getGenericType()).getActualTypeArguments()[0];
                List<Object> lista = new ArrayList<Object>();
                for (int i = 0; i < ((JSONArray) valor).length(); i++)
                    lista.add(deJson(((JSONArray) valor).getJSONObject(i), tipoItem));
                campo.set(objeto, lista);
            } else if (valor instanceof JSONObject) {
                campo.set(objeto, deJson((JSONObject) valor, campo.getType()));
            } else {
                campo.set(objeto, valor);
            }
        }
        return objeto;
    }
}
