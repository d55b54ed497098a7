// Stand-in for the channel SDK backend (GAPS 3.9): accounts, SMS codes, tokens, age info, role
// reports and order status, in memory.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.xutils.common.util.MD5;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Serves the addresses of com.ixvilia.common.ServerUrls under /sdk/. Params come from the query
 * and the form body alike.
 */
public final class SdkBackend implements HttpHandler {

    public static final SdkBackend INSTANCE = new SdkBackend();

    private static final Pattern PHONE = Pattern.compile("^1[3-9][0-9]{9}$");
    private static final int SMS_PER_DAY = 5;

    private static final class Account {
        String id;
        String name;
        String password;
        String phone;
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Integer> smsSent = new HashMap<>();
    private final Map<String, JSONObject> ages = new HashMap<>();
    private final Set<String> paidOrders = new HashSet<>();
    private final List<Map<String, String>> reports = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int lastId = 10000;
    private String gameSecret = "ukey-local";

    private SdkBackend() {
    }

    /** Creates an account (phone may be null) and answers its user id. */
    public synchronized String addAccount(String name, String password, String phone) {
        Account account = new Account();
        account.id = String.valueOf(++lastId);
        account.name = name;
        account.password = password;
        account.phone = phone;
        accounts.put(name, account);
        return account.id;
    }

    /** Whether this token was issued at a login of the account with this user id. */
    public synchronized boolean holds(String userId, String token) {
        Account account = tokens.get(token);
        return account != null && account.id.equals(userId);
    }

    /** The last SMS code sent to this phone, null if none is pending. */
    public synchronized String smsCode(String phone) {
        return codes.get(phone);
    }

    /** What age?uid= answers for this user from now on. */
    public synchronized void setAge(String uid, int ageScope, int monthPay, boolean holiday, boolean offTime) {
        try {
            ages.put(uid, new JSONObject().put("age_scope", ageScope).put("month_pay", monthPay)
                    .put("is_holiday", holiday ? 1 : 0).put("off_time", offTime));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void markPaid(String orderNo) {
        paidOrders.add(orderNo);
    }

    /** The key role reports are signed with: the game's UKEY, as the manifest gives it. */
    public synchronized void setGameSecret(String secret) {
        gameSecret = secret;
    }

    /** Each role report received: its params plus "valid" (the sign check). */
    public synchronized List<Map<String, String>> reports() {
        return new ArrayList<>(reports);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String path = exchange.getRequestURI().getPath().substring("/sdk/".length());
        String type = "application/json; charset=utf-8";
        String answer;
        try {
            if (path.equals("phone/exists")) {
                answer = phoneExists(params.get("login_phone"));
            } else if (path.equals("sms/send")) {
                answer = sendSms(params.get("phone"));
            } else if (path.equals("phone/register")) {
                answer = register(params);
            } else if (path.equals("login")) {
                Account account = accounts.get(params.get("username"));
                answer = account != null && account.password != null && account.password.equals(params.get("password"))
                        ? userJson(account, "1") : new JSONObject().put("status", "2").toString();
            } else if (path.equals("login/qq")) {
                answer = thirdParty("qq_", params.get("openid"), params.get("access_token"));
            } else if (path.equals("login/wechat")) {
                answer = thirdParty("wx_", params.get("code"), params.get("code"));
            } else if (path.equals("token")) {
                answer = token(exchange, params.get("token"));
                type = "text/plain; charset=utf-8";
            } else if (path.equals("age")) {
                JSONObject age = ages.get(params.get("uid"));
                answer = age != null ? age.toString()
                        : "{\"age_scope\":5,\"month_pay\":0,\"is_holiday\":0,\"off_time\":false}";
            } else if (path.equals("role")) {
                answer = role(params);
                type = "text/plain; charset=utf-8";
            } else if (path.equals("order/status")) {
                answer = paidOrders.contains(params.get("order_no")) ? "1" : "0";
                type = "text/plain; charset=utf-8";
            } else if (path.startsWith("page/") || path.startsWith("h5/") || path.equals("pay")) {
                answer = page(exchange, path);
                type = "text/html; charset=utf-8";
            } else {
                send(exchange, 404, "text/plain", "no such address");
                return;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        send(exchange, 200, type, answer);
    }

    private String phoneExists(String phone) throws JSONException {
        if (phone == null || !PHONE.matcher(phone).matches()) {
            return new JSONObject().put("status", "0").put("login_names", "").toString();
        }
        List<String> names = namesOf(phone);
        return names.isEmpty() ? new JSONObject().put("status", "2").put("login_names", phone).toString()
                : new JSONObject().put("status", "1").put("login_names", String.join(";", names)).toString();
    }

    private String sendSms(String phone) throws JSONException {
        if (phone == null || !PHONE.matcher(phone).matches()) {
            return new JSONObject().put("status", "0").put("error", "手机号格式错误").toString();
        }
        int sent = smsSent.getOrDefault(phone, 0);
        if (sent >= SMS_PER_DAY) {
            return new JSONObject().put("status", "0").put("error", "今日发送次数已用完").toString();
        }
        smsSent.put(phone, sent + 1);
        // No text message goes out here: the code only waits in codes, where tests read it through
        // smsCode(), while the real service texts it to the phone.
        codes.put(phone, String.format("%06d", random.nextInt(1000000)));
        return new JSONObject().put("status", "1").put("rm_times", String.valueOf(SMS_PER_DAY - sent - 1))
                .put("error", "验证码已发送").toString();
    }

    /** The right code logs in the phone's named account ("1") or creates it ("2"). */
    private String register(Map<String, String> params) throws JSONException {
        String phone = params.get("login_phone");
        String code = params.get("code");
        if (phone == null || code == null || !code.equals(codes.get(phone))) {
            return new JSONObject().put("status", "0").put("error", "验证码错误").toString();
        }
        String name = params.get("login_name");
        if (name == null || name.isEmpty()) {
            name = phone;
        }
        Account account = accounts.get(name);
        if (account != null && !phone.equals(account.phone)) {
            return new JSONObject().put("status", "0").put("error", "该账号未绑定此手机号").toString();
        }
        codes.remove(phone);
        if (account != null) {
            return userJson(account, "1");
        }
        addAccount(name, code, phone);
        return userJson(accounts.get(name), "2");
    }

    private String thirdParty(String prefix, String id, String credential) throws JSONException {
        if (id == null || id.isEmpty() || credential == null || credential.isEmpty()) {
            return new JSONObject().put("status", "0").put("error", "授权信息缺失").toString();
        }
        if (!accounts.containsKey(prefix + id)) {
            addAccount(prefix + id, null, null);
        }
        return userJson(accounts.get(prefix + id), "1");
    }

    private String token(HttpExchange exchange, String token) {
        Account account = token == null ? null : tokens.get(token);
        if (account == null) {
            return "false";
        }
        String session = newSecret();
        sessions.put(session, account);
        exchange.getResponseHeaders().add("Set-Cookie", "sdk_session=" + session + "; Path=/");
        return "success";
    }

    private String role(Map<String, String> params) {
        String basic = "gid=" + params.get("gid") + "&glevel=" + params.get("glevel") + "&rname=" + params.get("rname")
                + "&sid=" + params.get("sid") + "&uid=" + params.get("uid");
        boolean valid = MD5.md5(basic + gameSecret).equals(params.get("sign"));
        Map<String, String> report = new HashMap<>(params);
        report.put("valid", String.valueOf(valid));
        reports.add(report);
        return valid ? "success" : "fail";
    }

    private String page(HttpExchange exchange, String path) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        Account account = null;
        if (cookie != null && cookie.contains("sdk_session=")) {
            account = sessions.get(cookie.replaceAll(".*sdk_session=([0-9a-f]+).*", "$1"));
        }
        return "<html><head><meta charset=\"utf-8\"><title>" + path + "</title></head><body><h1>" + path
                + "</h1><p>" + (account == null ? "guest" : account.name) + "</p></body></html>";
    }

    private String userJson(Account account, String status) throws JSONException {
        String token = newSecret();
        tokens.put(token, account);
        return new JSONObject().put("status", status).put("user_id", account.id).put("token", token)
                .put("login_name", account.name).put("nickname", account.name).toString();
    }

    private List<String> namesOf(String phone) {
        List<String> names = new ArrayList<>();
        for (Account account : accounts.values()) {
            if (phone.equals(account.phone)) {
                names.add(account.name);
            }
        }
        return names;
    }

    private String newSecret() {
        return new BigInteger(128, random).toString(16);
    }

    private static void parse(String encoded, Map<String, String> into) {
        if (encoded == null) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String answer) throws IOException {
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
