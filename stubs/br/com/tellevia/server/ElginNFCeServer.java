// Stand-in for the Elgin NFC-e cloud service that ElginNFCeServiceWs talks to (REST over HTTPS).
// POST /token (Basic client:secret, multipart grant_type=client_credentials) gives an access_token;
// the other calls need it as Bearer. POST /nfce/xml (multipart part "xml") authorises the NFC-e of
// the Id "NFe<key>" and answers its protocol_uuid; POST /nfce/discard (JSON year, justification,
// series, initial_number, final_number) discards a number range; POST /nfce/<key>/cancel (JSON
// protocol_uuid, justification) cancels an authorised NFC-e; GET /nfce/events lists what was done.
package br.com.tellevia.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ElginNFCeServer extends LoopbackServer {
    private static final Pattern KEY = Pattern.compile("Id=\"NFe(\\d{44})\"");
    private static final Pattern CANCEL = Pattern.compile("/nfce/(\\d{44})/cancel");

    private final String basic;
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, String> authorised = new HashMap<>();
    private final JSONArray events = new JSONArray();

    public ElginNFCeServer(String client, String secret) {
        basic = "Basic " + Base64.getEncoder().encodeToString((client + ":" + secret).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected synchronized void answer(HttpExchange exchange, String body) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        try {
            if (path.equals("/token")) {
                if (!auth.equals(basic) || !"client_credentials".equals(multipart(exchange, body).get("grant_type"))) {
                    json(exchange, 401, new JSONObject().put("error", "invalid_client"));
                    return;
                }
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                json(exchange, 200, new JSONObject().put("access_token", token).put("token_type", "bearer"));
            } else if (!auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
                json(exchange, 401, new JSONObject().put("error", "invalid_token"));
            } else if (path.equals("/nfce/xml")) {
                Matcher key = KEY.matcher(String.valueOf(multipart(exchange, body).get("xml")));
                if (!key.find()) {
                    json(exchange, 400, new JSONObject().put("error", "NFC-e without an access key"));
                    return;
                }
                String uuid = UUID.randomUUID().toString();
                // Authorises on the access key alone, so any body with an Id of 44 digits passes.
                // The XML's schema, signature and key check digit are not checked, all of which
                // real NFC-e authorisation validates.
                authorised.put(key.group(1), uuid);
                json(exchange, 200, logged(new JSONObject().put("type", "authorization").put("access_key", key.group(1))
                        .put("protocol_uuid", uuid)));
            } else if (path.equals("/nfce/discard")) {
                JSONObject in = new JSONObject(body);
                json(exchange, 200, logged(new JSONObject().put("type", "discard").put("series", in.getInt("series"))
                        .put("initial_number", in.getInt("initial_number")).put("final_number", in.getInt("final_number"))
                        .put("year", in.getString("year")).put("justification", in.getString("justification"))));
            } else if (CANCEL.matcher(path).matches()) {
                String key = path.split("/")[2];
                JSONObject in = new JSONObject(body);
                if (!in.getString("protocol_uuid").equals(authorised.get(key))) {
                    json(exchange, 404, new JSONObject().put("error", "No authorised NFC-e with that key and protocol"));
                    return;
                }
                authorised.remove(key);
                json(exchange, 200, logged(new JSONObject().put("type", "cancel").put("access_key", key)
                        .put("justification", in.getString("justification"))));
            } else if (path.equals("/nfce/events")) {
                reply(exchange, 200, "application/json", events.toString());
            } else {
                json(exchange, 404, new JSONObject().put("error", "not found"));
            }
        } catch (JSONException e) {
            reply(exchange, 400, "application/json", "{\"error\":" + JSONObject.quote(e.getMessage()) + "}");
        }
    }

    /** Lists the event in /nfce/events. */
    private JSONObject logged(JSONObject event) {
        events.put(event);
        return event;
    }

    private static void json(HttpExchange exchange, int status, JSONObject body) throws IOException {
        reply(exchange, status, "application/json", body.toString());
    }

    /** The fields of a multipart/form-data body by name. */
    private static Map<String, String> multipart(HttpExchange exchange, String body) {
        Map<String, String> parts = new HashMap<>();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (!type.contains("boundary="))
            return parts;
        for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
            int start = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (start >= 0 && name.find() && name.start() < start)
                parts.put(name.group(1), part.substring(start + 4, Math.max(start + 4, part.length() - 2)));
        }
        return parts;
    }
}
