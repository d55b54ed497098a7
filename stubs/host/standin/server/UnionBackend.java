// Stand-in for the union backend (GAPS 2.8): verifies channel logins and creates orders, in memory.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * POST /union/login (puid, ptoken, pdata, pid) answers {"code":0,"token":...} for a user the
 * channel backend holds, whose ptoken is a token the channel issued to that user; POST /union/order
 * (the order's fields, payExtData) answers
 * {"code":0,"orderId":...,"paydata":{orderNo,goodsId,amount,price}} with the price in fen.
 * Other answers: {"code":n,"msg":...}.
 */
public final class UnionBackend implements HttpHandler {

    public static final UnionBackend INSTANCE = new UnionBackend();

    /** Union token -> the channel user id it was issued for. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Order id -> the fields the order was created with. */
    public final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();

    private final AtomicInteger lastOrder = new AtomicInteger(10000);

    private UnionBackend() {
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String path = exchange.getRequestURI().getPath();
        String answer;
        if (path.endsWith("/login")) {
            answer = login(form);
        } else if (path.endsWith("/order")) {
            answer = order(form);
        } else {
            answer = "{\"code\":404,\"msg\":\"no such call\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String login(Map<String, String> form) {
        String puid = form.get("puid");
        if (isEmpty(puid) || isEmpty(form.get("ptoken"))) {
            return "{\"code\":1,\"msg\":\"puid and ptoken required\"}";
        }
        // The channel token is checked by calling SdkBackend in this same JVM, where a separate
        // union server would have to ask the channel backend over the network.
        if (!SdkBackend.INSTANCE.holds(puid, form.get("ptoken"))) {
            return "{\"code\":3,\"msg\":\"no such channel user\"}";
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, puid);
        return "{\"code\":0,\"token\":\"" + token + "\"}";
    }

    private String order(Map<String, String> form) {
        long price;
        try {
            price = Math.round(Double.parseDouble(form.get("realPayMoney")) * 100);
        } catch (RuntimeException e) {
            price = 0;
        }
        if (price <= 0) {
            return "{\"code\":2,\"msg\":\"realPayMoney must be positive\"}";
        }
        String productId = form.get("productId");
        String goodsId = !isEmpty(productId) && productId.matches("\\d{1,9}") ? productId : "0";
        String orderId = "U" + lastOrder.incrementAndGet();
        orders.put(orderId, form);
        return "{\"code\":0,\"orderId\":\"" + orderId + "\",\"paydata\":{\"orderNo\":\"" + orderId
                + "\",\"goodsId\":" + goodsId + ",\"amount\":1,\"price\":" + price + "}}";
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
