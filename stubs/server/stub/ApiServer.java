/*
 * Stand-in for the app's API server (http(s)://api.server.example/appv1/...), its web/file host
 * (http://app.example/...) and the CDN (https://cdn.example/...), which cannot be reached here.
 * One small JDK HttpServer that keeps users, captchas and tokens in memory and does the real
 * checks; the SMS gateway's part is to print each code and keep the last one per mobile for
 * lastCaptcha(). Both file hosts serve the files folder. The account routes (user/...) carry
 * mobiles, passwords and codes, so they answer only over https.
 *
 * The app is pointed at it with settings, not a code change: the JVM's http.proxyHost and
 * http.proxyPort (and an empty http.nonProxyHosts) name this server, which then routes by Host
 * and path. For https, https.proxyHost and https.proxyPort name the https proxy port
 * (httpsPort(): PORT + 1 when PORT is given), which takes the CONNECT to cdn.example:443 or
 * api.server.example:443 and tunnels it to an HttpsServer with a certificate made at start for
 * both names; javax.net.ssl.trustStore (trustStore(), type PKCS12, password
 * trustStorePassword()) is the device's trust store that holds it. Start it alone with:
 *   java stubs/server/stub/ApiServer.java PORT [FILES_DIR [URLS_SIGN_KEY]]
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {
    static final String API_HOST = "api.server.example";
    static final String WEB_HOST = "app.example";
    static final String WEB_ROOT = "http://" + WEB_HOST;
    static final String CDN_HOST = "cdn.example";

    private final HttpServer server;
    private final ExecutorService executor;
    private final HttpsServer tlsServer;
    private final ServerSocket proxySocket;
    private final File trustStore;
    private final String trustStorePassword;
    private final File filesDir;
    private final String urlsSignKey;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    private final Map<String, String> lastCaptchas = new ConcurrentHashMap<>();

    // Settings: the domains get-urls hands out and the latest version.
    private volatile List<String> mainDomains = List.of("http://main1.example", "http://main2.example");
    private volatile List<String> inviteDomains = List.of("http://invite1.example");
    private volatile List<String> shareDomains = List.of("http://share1.example");
    private volatile int versionCode = 1;
    private volatile String versionFile = "";
    private volatile String versionRemark = "";
    private volatile boolean versionMustUpdate;

    public ApiServer(int port, File filesDir, String urlsSignKey) throws IOException {
        this.filesDir = filesDir;
        this.urlsSignKey = urlsSignKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        proxySocket = new ServerSocket(port == 0 ? 0 : port + 1, 50, InetAddress.getLoopbackAddress());
        trustStore = new File(Files.createTempDirectory("https-stand-in").toFile(), "stand-in.p12");
        trustStore.getParentFile().deleteOnExit();
        trustStore.deleteOnExit();
        byte[] password = new byte[12];
        random.nextBytes(password);
        trustStorePassword = hex(password);
        tlsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(makeCertificate()));
        tlsServer.createContext("/", this::handle);
        tlsServer.setExecutor(executor);
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        File files = new File(args.length > 1 ? args[1] : ".");
        String key = args.length > 2 ? args[2] : "YOUR_URLS_SIGN_KEY";
        ApiServer server = new ApiServer(port, files, key).start();
        System.out.println("API stand-in on 127.0.0.1:" + port + ", files from " + files.getAbsolutePath());
        System.out.println("https stand-in: -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + server.httpsPort()
                + " -Djavax.net.ssl.trustStore=" + server.trustStore() + " -Djavax.net.ssl.trustStorePassword="
                + server.trustStorePassword() + " -Djavax.net.ssl.trustStoreType=PKCS12");
    }

    public ApiServer start() {
        server.start();
        tlsServer.start();
        Thread accept = new Thread(this::acceptProxy, "https-proxy-stand-in");
        accept.setDaemon(true);
        accept.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        tlsServer.stop(0);
        try {
            proxySocket.close();
        } catch (IOException ignored) {
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public int httpsPort() {
        return proxySocket.getLocalPort();
    }

    public String trustStore() {
        return trustStore.getAbsolutePath();
    }

    public String trustStorePassword() {
        return trustStorePassword;
    }

    public String lastCaptcha(String mobile) {
        return lastCaptchas.get(mobile);
    }

    public void setDomains(List<String> main, List<String> invite, List<String> share) {
        mainDomains = main;
        inviteDomains = invite;
        shareDomains = share;
    }

    /** The latest version: its code, the file under the files folder that holds the APK, its notes. */
    public void setLatestVersion(int code, String file, String remark, boolean mustUpdate) {
        versionCode = code;
        versionFile = file;
        versionRemark = remark;
        versionMustUpdate = mustUpdate;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            boolean tls = exchange instanceof HttpsExchange;
            if (API_HOST.equals(host) && path.startsWith("/appv1/")) {
                Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
                if ("POST".equals(exchange.getRequestMethod())) {
                    params.putAll(parseQuery(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                }
                String route = path.substring("/appv1/".length());
                String json = route.startsWith("user/") && !tls ? fail(1007, "请使用 https 连接") : api(route, params);
                if (json == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
                }
            } else if ((tls ? CDN_HOST : WEB_HOST).equals(host) && "GET".equals(exchange.getRequestMethod())) {
                byte[] file = served(path);
                if (file == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/octet-stream", file);
                }
            } else {
                send(exchange, 404, "text/plain", ("unknown host " + host).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    /** The file at path under the files folder, which both file hosts serve, or null where there is none. */
    private byte[] served(String path) throws IOException {
        File file = new File(filesDir, path);
        return path.contains("..") || !file.isFile() ? null : Files.readAllBytes(file.toPath());
    }

    /** A key pair and self-signed certificate for cdn.example and api.server.example, made by the JDK's keytool. */
    private SSLContext makeCertificate() throws IOException {
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA",
                "-dname", "CN=" + CDN_HOST, "-ext", "SAN=dns:" + CDN_HOST + ",dns:" + API_HOST, "-validity", "2", "-storetype", "PKCS12",
                "-storepass", trustStorePassword, "-keystore", trustStore.getPath()).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(trustStore)) {
                keyStore.load(in, trustStorePassword.toCharArray());
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, trustStorePassword.toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            return tls;
        } catch (InterruptedException | GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private void acceptProxy() {
        while (!proxySocket.isClosed()) {
            try {
                Socket socket = proxySocket.accept();
                executor.execute(() -> tunnel(socket));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** One proxy tunnel: CONNECT cdn.example:443 or api.server.example:443, piped to the HttpsServer. */
    private void tunnel(Socket socket) {
        try (Socket client = socket) {
            String[] connect = requestLine(client.getInputStream());
            OutputStream out = client.getOutputStream();
            if (!"CONNECT".equals(connect[0]) || !List.of(CDN_HOST + ":443", API_HOST + ":443").contains(connect[1])) {
                out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            try (Socket tls = new Socket(InetAddress.getLoopbackAddress(), tlsServer.getAddress().getPort())) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                executor.execute(() -> pipe(tls, client));
                pipe(client, tls);
            }
        } catch (IOException e) {
            System.out.println("[https stand-in] " + e);
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // the other side closed the tunnel
        }
    }

    /** Reads a request's head up to its blank line and gives its request line's method and target. */
    private static String[] requestLine(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        int c;
        while ((head.length() < 4 || !head.substring(head.length() - 4).equals("\r\n\r\n")) && (c = in.read()) != -1) {
            head.append((char) c);
        }
        String[] parts = head.toString().split(" ");
        return parts.length < 2 ? new String[] {"", "/"} : parts;
    }

    private String api(String route, Map<String, String> p) throws IOException {
        String mobile = p.getOrDefault("mobile", "");
        switch (route) {
            case "user/signupcaptcha":
                if (!sha1(mobile).equals(p.get("sign"))) {
                    return fail(1001, "签名错误");
                }
                if (passwords.containsKey(mobile)) {
                    return fail(1002, "该手机号已注册");
                }
                return ok("验证码已发送", sendCaptcha("signup", mobile));
            case "user/passcaptcha":
                if (!sha1(mobile).equals(p.get("sign"))) {
                    return fail(1001, "签名错误");
                }
                if (!passwords.containsKey(mobile)) {
                    return fail(1003, "该手机号未注册");
                }
                return ok("验证码已发送", sendCaptcha("reset", mobile));
            case "user/signup":
                if (passwords.containsKey(mobile)) {
                    return fail(1002, "该手机号已注册");
                }
                if (isEmpty(p.get("password"))) {
                    return fail(1004, "密码不能为空");
                }
                if (!useCaptcha("signup", mobile, p.get("sms_captcha"))) {
                    return fail(1005, "验证码错误");
                }
                passwords.put(mobile, p.get("password"));
                return ok("注册成功", loginData());
            case "user/login":
                String password = passwords.get(mobile);
                if (password == null || !password.equals(p.get("password"))) {
                    return fail(1006, "手机号或密码错误");
                }
                return ok("登录成功", loginData());
            case "user/reset-password":
                if (!passwords.containsKey(mobile)) {
                    return fail(1003, "该手机号未注册");
                }
                if (isEmpty(p.get("password"))) {
                    return fail(1004, "密码不能为空");
                }
                if (!useCaptcha("reset", mobile, p.get("sms_captcha"))) {
                    return fail(1005, "验证码错误");
                }
                passwords.put(mobile, p.get("password"));
                return ok("密码已重置", loginData());
            case "post/get-urls":
                String hour = new SimpleDateFormat("yyyyMMddHH").format(new Date());
                if (!sha1(hour + urlsSignKey).equals(p.get("sign"))) {
                    return fail(1001, "签名错误");
                }
                return ok("", "{\"main\":" + names(mainDomains) + ",\"invite\":" + names(inviteDomains)
                        + ",\"share\":" + names(shareDomains) + "}");
            case "version/new":
                File apk = new File(filesDir, versionFile);
                String md5 = apk.isFile() ? md5(Files.readAllBytes(apk.toPath())) : "";
                String url = versionFile.isEmpty() ? "" : WEB_ROOT + "/" + versionFile;
                return ok("", "{\"code\":" + versionCode + ",\"path\":" + quote(url) + ",\"remark\":"
                        + quote(versionRemark) + ",\"md5\":" + quote(md5) + ",\"must_update\":"
                        + (versionMustUpdate ? 1 : 0) + "}");
            default:
                return null;
        }
    }

    private String sendCaptcha(String purpose, String mobile) {
        String code = String.valueOf(random.nextInt(9000) + 1000);
        captchas.put(purpose + ":" + mobile, code);
        lastCaptchas.put(mobile, code);
        System.out.println("[SMS stand-in] to " + mobile + ": " + code);
        return "{}";
    }

    private boolean useCaptcha(String purpose, String mobile, String code) {
        return code != null && captchas.remove(purpose + ":" + mobile, code);
    }

    private String loginData() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return "{\"accessToken\":" + quote(hex(bytes)) + ",\"url\":" + quote(WEB_ROOT + "/site/applogin") + "}";
    }

    private static String ok(String info, String data) {
        return "{\"code\":0,\"info\":" + quote(info) + ",\"data\":" + data + "}";
    }

    private static String fail(int code, String info) {
        return "{\"code\":" + code + ",\"info\":" + quote(info) + ",\"data\":null}";
    }

    private static String names(List<String> domains) {
        StringBuilder sb = new StringBuilder("[");
        for (String domain : domains) {
            sb.append(sb.length() > 1 ? "," : "").append("{\"name\":").append(quote(domain)).append('}');
        }
        return sb.append(']').toString();
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String sha1(String s) {
        return hex(digest("SHA1", s.getBytes(StandardCharsets.UTF_8)));
    }

    static String md5(byte[] data) {
        return hex(digest("MD5", data));
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
