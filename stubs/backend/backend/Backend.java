/*
 * Stand-in for the app's backend server, which can't be had here: a JDK HttpsServer on
 * 127.0.0.1:8889 under /jxpx/, for the tests and the start example only. Its key is the one in the
 * trust store that the build makes for oa.example (javax.net.ssl.trustStore). It answers what the
 * app posts, computed from the request: pay orders, balance buys, Alipay checks, the server time,
 * the files of its folder, and multipart uploads stored in that folder.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

    /** comboId -> name, price in yuan */
    private static final Map<String, String[]> COMBOS = Map.of(
            "1", new String[] {"Java 入门", "99.00"},
            "2", new String[] {"Android 进阶", "199.00"},
            "3", new String[] {"全栈套餐", "499.00"});
    private static final BigDecimal OPENING_BALANCE = new BigDecimal("300.00");

    public static class Order {
        public String studentId;
        public String comboId;
        public String prepayId;
        public String sign;
        public boolean paid;
    }

    /** The order that the last pay-info request opened. */
    public volatile Order lastOrder;
    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final Map<String, BigDecimal> balances = new ConcurrentHashMap<>();
    private final AtomicInteger orderCounter = new AtomicInteger(1000);
    private final Random random = new Random();
    private final Gson gson = new Gson();
    private final File folder;
    private final HttpsServer server;

    private Backend(File folder) throws IOException {
        this.folder = folder;
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8889), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/jxpx/", this::handle);
        server.start();
    }

    /** Starts the backend; it serves and stores files in folder. */
    public static Backend start(File folder) throws IOException {
        return new Backend(folder);
    }

    public void stop() {
        server.stop(0);
    }

    private static SSLContext tls() throws IOException {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/jxpx/".length());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = exchange.getRequestBody().readAllBytes();
        int status = 200;
        String answer;
        if (type != null && type.startsWith("multipart/form-data")) {
            answer = store(type.substring(type.indexOf("boundary=") + 9), body);
        } else {
            Map<String, String> params = form(new String(body, StandardCharsets.UTF_8));
            switch (path) {
                case "androidManager/getWeiXinPayInfo.action":
                    answer = payInfo(params);
                    break;
                case "androidManager/buyCourseByBYTZH.action":
                    answer = buyByBalance(params);
                    break;
                case "androidManager/updateOrderBaseZfb.action":
                    answer = updateOrderBaseZfb(params);
                    break;
                case "app/getServerTime.action":
                    answer = gson.toJson(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                    break;
                default:
                    File file = new File(folder, path);
                    if (!file.isFile()) {
                        status = 404;
                        answer = "not found: " + path;
                        break;
                    }
                    send(exchange, 200, Files.readAllBytes(file.toPath()));
                    return;
            }
        }
        send(exchange, status, answer.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private String payInfo(Map<String, String> params) {
        String[] combo = COMBOS.get(params.get("_comboId"));
        if (combo == null) {
            return "no such combo: " + params.get("_comboId");
        }
        Order order = new Order();
        order.studentId = params.get("_studentId");
        order.comboId = params.get("_comboId");
        String orderNum = String.valueOf(orderCounter.incrementAndGet());
        orders.put(orderNum, order);
        lastOrder = order;
        Map<String, String> info = new LinkedHashMap<>();
        if ("wx".equals(params.get("_payType"))) {
            order.prepayId = "wx" + orderNum + Integer.toHexString(random.nextInt());
            info.put("appId", "YOUR_WX_APP_ID");
            info.put("partnerId", "YOUR_MCH_ID");
            info.put("prepayId", order.prepayId);
            info.put("nonceStr", Long.toHexString(random.nextLong()));
            info.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
        } else {
            info.put("partner", "YOUR_ALIPAY_PARTNER_ID");
            info.put("seller_id", "seller@mail.example");
            info.put("out_trade_no", orderNum);
            info.put("subject", combo[0]);
            info.put("body", combo[0] + " for student " + order.studentId);
            info.put("total_fee", combo[1]);
            info.put("notify_url", "https://oa.example:8889/jxpx/androidManager/notifyZfb.action");
            info.put("service", "mobile.securitypay.pay");
            info.put("payment_type", "1");
            info.put("_input_charset", "utf-8");
            info.put("it_b_pay", "30m");
            info.put("return_url", "m.alipay.com");
            info.put("sign_type", "MD5");
        }
        order.sign = md5(String.join("&", info.values()));
        info.put("sign", order.sign);
        return gson.toJson(info);
    }

    private String buyByBalance(Map<String, String> params) {
        String[] combo = COMBOS.get(params.get("_comboId"));
        JsonObject answer = new JsonObject();
        if (combo == null) {
            answer.addProperty("msg", "没有该套餐: " + params.get("_comboId"));
            return answer.toString();
        }
        String student = params.get("_studentId");
        BigDecimal balance = balances.getOrDefault(student, OPENING_BALANCE);
        BigDecimal price = new BigDecimal(combo[1]);
        if (balance.compareTo(price) < 0) {
            answer.addProperty("msg", "余额不足，余额 " + balance);
        } else {
            balances.put(student, balance.subtract(price));
            answer.addProperty("msg", "已购买 " + combo[0] + "，余额 " + balance.subtract(price));
        }
        return answer.toString();
    }

    private String updateOrderBaseZfb(Map<String, String> params) {
        String orderNum = params.getOrDefault("_orderNum", "").replace("\"", "");
        String result = params.getOrDefault("_alipayResult", "");
        Order order = orders.get(orderNum);
        JsonObject answer = new JsonObject();
        if (order != null && result.contains("out_trade_no=\"" + orderNum + "\"") && result.contains("success=\"true\"")) {
            order.paid = true;
            answer.addProperty("msg", "订单 " + orderNum + " 已支付");
        } else {
            answer.addProperty("msg", "订单 " + orderNum + " 未支付");
        }
        return answer.toString();
    }

    /** Stores each part of a multipart body, files in the folder, and answers what it stored. */
    private String store(String boundary, byte[] body) throws IOException {
        Map<String, String> params = new HashMap<>();
        Map<String, Integer> files = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            byte[] content = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName == null) {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            } else {
                Files.write(new File(folder, new File(fileName).getName()).toPath(), content);
                files.put(fileName, content.length);
            }
        }
        Map<String, Object> stored = new HashMap<>();
        stored.put("params", params);
        stored.put("files", files);
        return gson.toJson(stored);
    }

    private static String attribute(String headers, String name) {
        int start = headers.indexOf(" " + name + "=\"");
        if (start < 0) {
            return null;
        }
        start += name.length() + 3;
        return new String(headers.substring(start, headers.indexOf('"', start)).getBytes(StandardCharsets.ISO_8859_1),
                StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
