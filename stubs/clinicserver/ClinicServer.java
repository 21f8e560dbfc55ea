/*
 * Stand-in for the clinic's server, which is not this program's: a small JDK HttpServer on this
 * machine that keeps the workers and documents it is given and answers the app's requests from
 * them: the workers of a clinic and branch, a document's data by GUID, deletion by GUIDs.
 */
package clinicserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ClinicServer {
    /** The port of the app's server_url setting. */
    public static final int PORT = 8089;
    private static ClinicServer instance;

    /** Workers by clinic id, as the server sends them. */
    public final Map<Integer, JsonArray> workers = new ConcurrentHashMap<>();
    /** Documents' data in Base64 by GUID. */
    public final Map<String, String> documents = new ConcurrentHashMap<>();

    public static synchronized ClinicServer start() throws IOException {
        if (instance == null) {
            instance = new ClinicServer();
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            server.createContext("/", instance::handle);
            server.start();
        }
        return instance;
    }

    public synchronized void addWorker(int clinicId, String workerJson) {
        workers.computeIfAbsent(clinicId, id -> new JsonArray()).add(JsonParser.parseString(workerJson));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        String path = exchange.getRequestURI().getPath();
        JsonObject answer = new JsonObject();
        int status = 200;
        if (path.endsWith("/get_workers") && workers.containsKey(request.get("medorgId").getAsInt())) {
            JsonPrimitive branchId = request.getAsJsonPrimitive("branchId");
            JsonArray list = new JsonArray();
            for (JsonElement worker : workers.get(request.get("medorgId").getAsInt())) {
                if (branchId.getAsInt() == 0 || worker.getAsJsonObject().getAsJsonArray("branchIDs").contains(branchId)) {
                    list.add(worker);
                }
            }
            answer.add("workers", list);
        } else if (path.endsWith("/get_transfer_data") && documents.containsKey(request.get("dataGUID").getAsString())) {
            answer.addProperty("data", documents.get(request.get("dataGUID").getAsString()));
        } else if (path.endsWith("/delete_transfer_data")) {
            for (JsonElement guid : request.getAsJsonArray("dataGUIDs")) {
                documents.remove(guid.getAsString());
            }
        } else {
            status = 404;
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
