/*
 * Keeps each user's chat in memory under the user query parameter and picks the action from the
 * last path segment: auto_reply rereads the JSON file on every request, messages and reply store
 * copies of the posted object or array with new ids and times (reply marks them as support
 * answers), history gives the last 20 messages below the before id (all of them when before is 0
 * or less) and records the chat's newest id as read, unread counts support answers above that id,
 * close sets it from lastMsgId, and any other segment gets 404.
 */
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the feedback (support chat) server, on this machine. It keeps each user's messages
 * while it runs, answers history and the unread count from them, and gives the auto replies and
 * questions of its data file (stubs/feedback/auto_reply.json). POST reply is the support side: it
 * adds an answer to a user's chat, and only such answers count as unread. The app is pointed at it by storing its url() as server_url
 * in the "feedback" preferences.
 */
public class FeedbackServer {
    private static final ObjectMapper json = new ObjectMapper();
    private final HttpServer http;
    private final File autoReplies;
    private final Map<String, List<ObjectNode>> chats = new HashMap<>();
    private final Map<String, Long> lastRead = new HashMap<>();
    /** The ids of what the support side sent through reply; only those count as unread. */
    private final Set<Long> supportReplies = new HashSet<>();
    private long nextId = 1;

    public FeedbackServer(File autoReplies, int port) throws IOException {
        this.autoReplies = autoReplies;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The support side: answers in the user's chat. */
    public synchronized void reply(String user, String content) {
        ObjectNode message = json.createObjectNode().put("content", content);
        store(user, message, true);
    }

    private ObjectNode store(String user, ObjectNode message, boolean fromSupport) {
        message.put("msgId", nextId++);
        message.put("time", System.currentTimeMillis());
        if (fromSupport) {
            message.put("fromMe", false);
            message.put("type", 10001);
            supportReplies.add(message.get("msgId").asLong());
        }
        chats.computeIfAbsent(user, u -> new ArrayList<>()).add(message);
        return message;
    }

    /** The messages the user's chat holds, oldest first. */
    public synchronized List<ObjectNode> messages(String user) {
        return new ArrayList<>(chats.computeIfAbsent(user, u -> new ArrayList<>()));
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        String user = query.getOrDefault("user", "");
        List<ObjectNode> chat = chats.computeIfAbsent(user, u -> new ArrayList<>());
        JsonNode body = "POST".equals(exchange.getRequestMethod())
                ? json.readTree(exchange.getRequestBody()) : null;
        String path = exchange.getRequestURI().getPath();
        Object answer;
        switch (path.substring(path.lastIndexOf('/') + 1)) {
            case "auto_reply":
                answer = json.readTree(Files.readAllBytes(autoReplies.toPath()));
                break;
            case "messages":
            case "reply": {
                ArrayNode stored = json.createArrayNode();
                for (JsonNode node : body.isArray() ? body : json.createArrayNode().add(body)) {
                    stored.add(store(user, ((ObjectNode) node).deepCopy(), path.endsWith("reply")));
                }
                answer = stored;
                break;
            }
            case "history": {
                long before = Long.parseLong(query.getOrDefault("before", "0"));
                List<ObjectNode> older = new ArrayList<>();
                for (ObjectNode message : chat) {
                    if (before <= 0 || message.get("msgId").asLong() < before) {
                        older.add(message);
                    }
                }
                int from = Math.max(0, older.size() - 20);
                if (!chat.isEmpty()) {
                    lastRead.put(user, chat.get(chat.size() - 1).get("msgId").asLong());
                }
                ObjectNode history = json.createObjectNode();
                history.put("hasMore", from > 0);
                history.set("messages", json.valueToTree(older.subList(from, older.size())));
                answer = history;
                break;
            }
            case "unread": {
                long read = lastRead.getOrDefault(user, 0L);
                int count = 0;
                for (ObjectNode message : chat) {
                    long id = message.get("msgId").asLong();
                    if (supportReplies.contains(id) && id > read) {
                        count++;
                    }
                }
                answer = json.createObjectNode().put("count", count);
                break;
            }
            case "close":
                lastRead.put(user, body.get("lastMsgId").asLong());
                answer = json.createObjectNode().put("ok", true);
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] bytes = json.writeValueAsBytes(answer);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Serves on port args[0] (default 8090) until stopped. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        FeedbackServer server = new FeedbackServer(new File("stubs/feedback/auto_reply.json"), port);
        System.out.println("Feedback stand-in at " + server.url());
    }
}
