// Stand-in for the servers cps.example and update.example: HTTPS on 127.0.0.1:443 in the test JVM, which
// takes the hosts file and the certificate stand-in.p12 beside it (pom.xml).
package example;

import com.sun.net.httpserver.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServers {
    public static final File APK = new File("stubs/servers/smallgame.apk");
    /** Each request's path ("path") and parameters. */
    public static final List<Map<String, String>> RECEIVED = new CopyOnWriteArrayList<>();
    public static final Properties LATEST = new Properties();
    private static HttpsServer server;

    public static void start() throws Exception {
        LATEST.load(new FileReader(new File("stubs/servers/latest.properties"), UTF_8));
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", StandInServers::handle);
        server.start();
    }

    public static void stop() {
        server.stop(0);
    }

    public static Map<String, String> received(String path) {
        return RECEIVED.stream().filter(request -> request.get("path").equals(path)).findFirst().orElse(null);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> request = new LinkedHashMap<>();
        String path = exchange.getRequestURI().getPath(), query = exchange.getRequestURI().getRawQuery();
        request.put("path", path);
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] nameValue = pair.split("=", 2);
            request.put(nameValue[0], URLDecoder.decode(nameValue[1], UTF_8));
        }
        RECEIVED.add(request);
        byte[] body;
        if (path.equals("/Gameapi/getApkConfig")) {
            body = json(Map.of("code", 200, "data", apkConfig(request.get("version"))));
        } else if (path.equals("/" + APK.getName())) {
            body = Files.readAllBytes(APK.toPath());
        } else {
            body = json(Map.of("code", 200, "msg", "ok", "data", "report " + RECEIVED.size()));
        }
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static byte[] json(Map<String, Object> map) {
        return new JSONObject(map).toString().getBytes(UTF_8);
    }

    private static String apkConfig(String version) throws IOException {
        String latest = LATEST.getProperty("version");
        byte[] config = json(Map.of("sfgx", latest.equals(version) ? "no" : "xyx", "msg", LATEST.getProperty("msg"),
                "size", APK.length() + "B", "xzdz", LATEST.getProperty("xzdz"), "version", latest));
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(LATEST.getProperty("key").getBytes(UTF_8), 16), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(config));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
