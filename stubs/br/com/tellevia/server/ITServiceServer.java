// Stand-in for the IT web service that ITServiceWs checks the service licence with and reports
// emissions to, a licence server: it keeps each request body in requests and always refuses, with
// HTTP 423 (blocked).
package br.com.tellevia.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ITServiceServer extends LoopbackServer {
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    @Override
    protected void answer(HttpExchange exchange, String body) throws IOException {
        requests.add(body);
        reply(exchange, 423, "application/json", "{\"status\":\"blocked\"}");
    }
}
