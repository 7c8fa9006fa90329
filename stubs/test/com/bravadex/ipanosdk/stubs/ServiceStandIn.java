package com.bravadex.ipanosdk.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the web service at http://service.example. Sign-in (POST /app/signin) is a plain
 * stand-in for one account, whose password arrives as the SHA-1 hex of password + "PASSWORD_SALT";
 * it answers a token it makes and remembers. Upload (POST /tokenitem/upload, multipart) keeps the
 * files of each picture under the group's uuid and the picture's name, and answers the group's key
 * with the last picture.
 */
public class ServiceStandIn extends HttpStandIn {
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
    private final String username;
    private final String passwordHash;
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<>());
    /** Each file received, under "uuid/name/filename". */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** The key of each finished group, under its uuid. */
    public final Map<String, String> keys = new ConcurrentHashMap<>();
    /** "name islast" of each upload, in order. */
    public final List<String> uploads = Collections.synchronizedList(new ArrayList<>());

    public ServiceStandIn(String username, String password) throws Exception {
        this.username = username;
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest((password + "PASSWORD_SALT").getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        passwordHash = hex.toString();
    }

    @Override
    protected void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String json;
        if (path.equals("/app/signin")) {
            Map<String, String> form = params(new String(body, StandardCharsets.UTF_8));
            if (username.equals(form.get("username")) && passwordHash.equals(form.get("password"))) {
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                json = "{\"code\":0,\"token\":\"" + token + "\"}";
            } else {
                json = "{\"code\":1,\"msg\":\"wrong username or password\"}";
            }
        } else if (path.equals("/tokenitem/upload")) {
            json = upload(exchange.getRequestHeaders().getFirst("Content-Type"), body);
        } else {
            reply(exchange, 404, new byte[0]);
            return;
        }
        reply(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    private String upload(String contentType, byte[] body) {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
        Map<String, String> fields = new HashMap<>();
        Map<String, byte[]> parts = new HashMap<>();
        // ISO-8859-1 keeps every byte as one char, so file contents come back unchanged.
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = NAME.matcher(headers);
            Matcher filename = FILENAME.matcher(headers);
            name.find();
            if (filename.find()) {
                parts.put(filename.group(1), content);
            } else {
                fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
        if (!tokens.contains(fields.get("token"))) {
            return "{\"code\":2,\"msg\":\"invalid token\"}";
        }
        String uuid = fields.get("uuid");
        for (Map.Entry<String, byte[]> file : parts.entrySet()) {
            files.put(uuid + "/" + fields.get("name") + "/" + file.getKey(), file.getValue());
        }
        uploads.add(fields.get("name") + " " + fields.get("islast"));
        if (!"1".equals(fields.get("islast"))) {
            return "{\"code\":0,\"msg\":\"ok\"}";
        }
        String key = UUID.randomUUID().toString().substring(0, 8);
        keys.put(uuid, key);
        return "{\"code\":0,\"msg\":\"ok\",\"key\":\"" + key + "\"}";
    }
}
