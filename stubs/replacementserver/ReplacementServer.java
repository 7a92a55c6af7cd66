// Replacement for the app's server (which can't be had), written from the app's calls.
package replacementserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.imageio.ImageIO;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * HTTPS server on 127.0.0.1:443 answering the app's form POSTs (method + data) at every
 * ng_service.cfm / server_service.cfm path, the receipt image GETs (viewimage.cfm) and the
 * single-sign-on pages. State lives in memory, first filled from data.json; reset() reloads it.
 */
public class ReplacementServer {

    static final String DATA_FILE = "stubs/replacementserver/data.json";
    static final String KEYSTORE = "target/replacement-server.jks";
    static final char[] PASSWORD = "torvivel".toCharArray();
    /** JVM-wide name of the running server, so another class loader (Robolectric sandbox) finds it. */
    static final String MBEAN = "replacementserver:type=Reset";
    static final String USERS_MBEAN = "replacementserver:type=Users";

    static final String[] PROFILE_KEYS = {"user_level", "active_vat_percentage", "user_default_country",
            "user_default_currency", "user_id", "user_uid", "kgzplan", "name", "petrol_rate", "diesel_rate",
            "integration_status", "integration_partner_name", "km_rate", "mile_rate", "is_businessuser",
            "company_id", "company_name", "timezone", "receipt_deletion_day"};
    static final String[] SETTING_KEYS = {"active_vat_percentage", "receipt_deletion_day", "petrol_rate",
            "diesel_rate", "km_rate", "mile_rate"};
    /** Expense fields a client may set through add_expense / update_expense. */
    static final String[] CLIENT_EXPENSE_KEYS = {"store_name", "amount", "date_purchase", "user_folder",
            "folder_name", "currency_id", "category_id", "is_processed", "is_approved", "active_vat_percentage",
            "vat_percentage", "vat_qualified", "net_expense", "vat_amount", "payment_method", "item_name",
            "description", "bank_account_id", "is_fuel", "fuel_type", "fuel_rate", "fuel_quantity", "fuel_amount",
            "is_paid", "project_id", "image_name"};
    static final String[] EXPENSE_KEYS = {"created_on", "modified_on", "receipt_uid", "receipt_key", "store_name",
            "amount", "date_purchase", "user_folder", "currency_id", "category_id", "is_processed", "is_deleted",
            "is_synced", "is_approved", "active_vat_percentage", "vat_percentage", "vat_qualified", "net_expense",
            "vat_amount", "payment_method", "comments", "folder_name", "item_name", "bank_account_id", "is_fuel",
            "fuel_type", "fuel_rate", "fuel_quantity", "fuel_amount", "is_paid", "project_id", "approved_by_name"};
    static final String[] ITEM_KEYS = {"item_name", "amount", "currency_id", "vat_qualified", "vat_percentage",
            "vat_amount", "net_expense"};
    static final String[] MILEAGE_KEYS = {"mileage_uid", "approved_by_name", "created_on", "mileage_id",
            "mileage_currency", "approved_on", "mileage_amount", "mileage_unit", "is_deleted", "mileage_date",
            "user_comment", "updated_on", "is_approved", "user_id", "mileage_distance", "mileage_rate", "comments"};
    static final String[] CLIENT_MILEAGE_KEYS = {"mileage_date", "mileage_unit", "mileage_rate",
            "mileage_distance", "mileage_amount", "user_comment", "mileage_currency"};

    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    private static HttpsServer server;

    // ---- state (guarded by LOCK) ----
    static final Object LOCK = new Object();
    static JSONObject db;                                   // the loaded data.json, changed in place
    static List<JSONObject> users;
    static Map<String, JSONObject> sessions;                // auth_key -> user
    static Map<String, String> ssoTickets;                  // one-time ticket -> auth_key
    static Map<String, byte[]> images;                      // receipt_uid -> image bytes
    static int nextId;

    // ------------------------------------------------------------------ API

    /** Starts the server on 127.0.0.1:443 once per JVM (also across class loaders). */
    public static synchronized void start() {
        try {
            MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
            ObjectName name = new ObjectName(MBEAN);
            if (server != null || mbs.isRegistered(name))
                return;
            reload();
            KeyStore ks = KeyStore.getInstance(new File(KEYSTORE), PASSWORD);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASSWORD);
            // The first provider's TLS: under Robolectric that is Conscrypt, whose EC parameters break
            // the JDK's own TLS classes once it is installed.
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, new SecureRandom());
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 50);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", ReplacementServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "replacement-server");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
            Runnable resetter = ReplacementServer::reload;
            mbs.registerMBean(new StandardMBean(resetter, Runnable.class), name);
            Function<Object, Object> userRecord = email -> {
                synchronized (LOCK) {
                    JSONObject u = userByEmail(String.valueOf(email));
                    return u == null ? null : u.toString();
                }
            };
            mbs.registerMBean(new StandardMBean(userRecord, Function.class), new ObjectName(USERS_MBEAN));
        } catch (Exception e) {
            throw new IllegalStateException("replacement server did not start", e);
        }
    }

    /** Reloads the data file: fresh state (users, expenses, sessions, images) for each test. */
    public static void reset() {
        try {
            MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
            ObjectName name = new ObjectName(MBEAN);
            if (server == null && mbs.isRegistered(name)) {
                mbs.invoke(name, "run", null, null);   // the server runs in another class loader
                return;
            }
        } catch (Exception e) {
            throw new IllegalStateException("replacement server reset failed", e);
        }
        reload();
    }

    /** The user's record as the server holds it now (JSON text, null for an unknown e-mail), from any class loader. */
    public static String user(String email) {
        try {
            return (String) ManagementFactory.getPlatformMBeanServer().invoke(new ObjectName(USERS_MBEAN), "apply",
                    new Object[]{email}, new String[]{Object.class.getName()});
        } catch (Exception e) {
            throw new IllegalStateException("replacement server lookup failed", e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Replacement server on https://127.0.0.1:443");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ data

    static void reload() {
        synchronized (LOCK) {
            try {
                db = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("cannot read " + DATA_FILE, e);
            }
            users = new ArrayList<>();
            sessions = new HashMap<>();
            ssoTickets = new HashMap<>();
            images = new HashMap<>();
            nextId = 100001;
            try {
                JSONArray u = db.getJSONArray("users");
                for (int i = 0; i < u.length(); i++) {
                    JSONObject user = u.getJSONObject(i);
                    users.add(user);
                    for (String k : new String[]{"bank_accounts", "expenses", "mileages", "folders"})
                        if (!user.has(k)) user.put(k, new JSONArray());
                    for (JSONObject e : list(user.getJSONArray("expenses"))) {
                        fillExpense(user, e, e.optString("date_purchase", now()));
                        images.put(e.getString("receipt_uid"), placeholderImage(nextId));
                    }
                    for (JSONObject m : list(user.getJSONArray("mileages")))
                        fillMileage(user, m, m.optString("mileage_date", now()));
                }
            } catch (JSONException e) {
                throw new IllegalStateException("bad " + DATA_FILE, e);
            }
        }
    }

    /** Gives a seeded or newly added expense every key the app reads, with server-side ids. */
    static void fillExpense(JSONObject user, JSONObject e, String stamp) throws JSONException {
        if (e.optString("receipt_uid").isEmpty()) e.put("receipt_uid", String.valueOf(nextId++));
        def(e, "receipt_key", stamp + (int) (Math.random() * 1000));
        def(e, "created_on", stamp);
        def(e, "modified_on", stamp);
        def(e, "store_name", "");
        def(e, "amount", "0.00");
        def(e, "date_purchase", stamp);
        def(e, "folder_name", e.optString("user_folder", ""));
        def(e, "user_folder", e.getString("folder_name"));
        def(e, "currency_id", user.getString("user_default_currency"));
        def(e, "category_id", "8");
        def(e, "is_processed", "1");
        e.put("is_deleted", "1".equals(e.optString("is_deleted")) ? "1" : "0");
        e.put("is_synced", "1");
        def(e, "is_approved", "0");
        def(e, "active_vat_percentage", user.getString("active_vat_percentage"));
        def(e, "vat_qualified", "0");
        def(e, "vat_percentage", "0.00");
        if (e.optString("vat_amount").isEmpty()) {
            double amount = num(e.getString("amount")), p = num(e.getString("vat_percentage"));
            double vat = "1".equals(e.getString("vat_qualified")) ? amount - amount / (1 + p / 100) : 0;
            e.put("vat_amount", money(vat));
            def(e, "net_expense", money(amount - vat));
        }
        def(e, "net_expense", e.getString("amount"));
        def(e, "payment_method", "1");
        def(e, "description", "");
        def(e, "comments", e.getString("description"));
        def(e, "item_name", "");
        def(e, "bank_account_id", "");
        def(e, "is_fuel", "0");
        def(e, "fuel_type", "P");
        def(e, "fuel_rate", "0");
        def(e, "fuel_quantity", "0");
        def(e, "fuel_amount", "0");
        def(e, "is_paid", "0");
        def(e, "project_id", "");
        def(e, "approved_by_name", "");
        def(e, "image_name", "img" + e.getString("receipt_key"));
        if (!e.has("line_items")) e.put("line_items", new JSONArray());
        for (JSONObject item : list(e.getJSONArray("line_items")))
            fillItem(e, item, e.getString("modified_on"));
        String folder = e.getString("folder_name");
        if (!folder.isEmpty() && !contains(user.getJSONArray("folders"), folder))
            user.getJSONArray("folders").put(folder);
    }

    static void fillItem(JSONObject expense, JSONObject item, String stamp) throws JSONException {
        if (item.optString("receipt_item_uid").isEmpty()) item.put("receipt_item_uid", String.valueOf(nextId++));
        def(item, "item_name", "");
        def(item, "amount", "0.00");
        def(item, "currency_id", expense.getString("currency_id"));
        def(item, "vat_qualified", "0");
        def(item, "vat_percentage", "0.00");
        if (item.optString("vat_amount").isEmpty()) {
            double amount = num(item.getString("amount")), p = num(item.getString("vat_percentage"));
            double vat = "1".equals(item.getString("vat_qualified")) ? amount - amount / (1 + p / 100) : 0;
            item.put("vat_amount", money(vat));
            def(item, "net_expense", money(amount - vat));
        }
        def(item, "net_expense", item.getString("amount"));
        item.put("is_deleted", "1".equals(item.optString("is_deleted")) ? "1" : "0");
        item.put("is_synced", "1");
        def(item, "created_on", stamp);
        def(item, "modified_on", stamp);
    }

    static void fillMileage(JSONObject user, JSONObject m, String stamp) throws JSONException {
        if (m.optString("mileage_uid").isEmpty()) {
            String id = String.valueOf(nextId++);
            m.put("mileage_uid", id);
            m.put("mileage_id", id);
        }
        def(m, "mileage_id", m.getString("mileage_uid"));
        m.put("user_id", user.getString("user_id"));
        def(m, "mileage_date", stamp);
        def(m, "mileage_unit", "K");
        def(m, "mileage_rate", user.getString("km_rate"));
        def(m, "mileage_distance", "0");
        def(m, "mileage_amount", "0");
        def(m, "mileage_currency", user.getString("user_default_currency"));
        def(m, "user_comment", "");
        def(m, "comments", "");
        def(m, "is_approved", "0");
        m.put("is_deleted", "1".equals(m.optString("is_deleted")) ? "1" : "0");
        def(m, "approved_by_name", "");
        def(m, "approved_on", "");
        def(m, "created_on", stamp);
        def(m, "updated_on", stamp);
    }

    // ------------------------------------------------------------------ HTTP

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String verb = ex.getRequestMethod();
            if (path.endsWith("_service.cfm") && "POST".equals(verb)) {
                Map<String, String> form = parseForm(readBody(ex), charsetOf(ex));
                JSONObject reply = new JSONObject();
                synchronized (LOCK) {
                    reply.put("root", call(form.getOrDefault("method", "").trim(), form.get("data")));
                }
                send(ex, 200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/viewimage.cfm") && "GET".equals(verb)) {
                image(ex);
            } else if (path.startsWith("/onelogin/")) {
                sso(ex, path, verb);
            } else if (path.endsWith("/forgotpassword.cfm")) {
                forgotPassword(ex, verb);
            } else {
                send(ex, 404, "text/plain; charset=UTF-8", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static byte[] readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    /** UrlEncodedFormEntity sends ISO-8859-1 unless a charset is named. */
    static String charsetOf(HttpExchange ex) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null) {
            int i = type.toLowerCase(Locale.ROOT).indexOf("charset=");
            if (i >= 0) return type.substring(i + 8).replace("\"", "").split(";")[0].trim();
        }
        return "ISO-8859-1";
    }

    static Map<String, String> parseForm(byte[] body, String charset) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, charset), URLDecoder.decode(v, charset));
        }
        return form;
    }

    static Map<String, String> query(HttpExchange ex) throws IOException {
        String q = ex.getRequestURI().getRawQuery();
        return q == null ? new LinkedHashMap<>() : parseForm(q.getBytes(StandardCharsets.ISO_8859_1), "UTF-8");
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ------------------------------------------------------------------ service calls

    static JSONObject call(String method, String dataText) throws JSONException {
        JSONObject root, data;
        try {
            root = new JSONObject(dataText == null ? "" : dataText).getJSONObject("root");
            data = root.optJSONObject("data");
            if (data == null) data = new JSONObject();
        } catch (JSONException e) {
            return reply(0, "The request could not be read");
        }
        switch (method) {
            case "get_server_url":
                if (userByEmail(data.optString("email_id")) == null)
                    return reply(0, "No account uses this e-mail address");
                return reply(1, "", new JSONObject().put("server_url", db.getString("server_url")));
            case "login":
                return login(data);
            case "onelogin_login":
                return oneLogin(data);
            case "register":
                return register(data);
        }
        JSONObject user = sessions.get(root.optString("auth_key", ""));
        if (user == null)
            return reply(-2, "Your session has expired, please log in again");
        switch (method) {
            case "get_user_expenses_mileage": return expensesAndMileage(user, data);
            case "get_user_bill": return userBill(user, data);
            case "get_base_table_data": return baseTables(user);
            case "get_countries": return reply(1, "", new JSONObject().put("countries", db.getJSONArray("countries")));
            case "get_company_user_receipts": return companyReceipts(user, data);
            case "get_latest_timesheets": return reply(1, "", new JSONObject().put("timesheet", new JSONArray()));
            case "get_client_project_data":
            case "get_project_list": return clientsAndProjects();
            case "get_mileage_list": return mileageList(user);
            case "add_expense": return addExpense(user, data);
            case "update_expense":
            case "update_bill": return updateExpense(user, data);
            case "upload_images": return uploadImages(user, data);
            case "convert_currency": return convertCurrency(data);
            case "manage_lineitem": return manageLineItem(user, data);
            case "approve_expense": return approveExpense(user, data);
            case "get_receipts_to_approve": return receiptsToApprove(user);
            case "update_settings": return updateSettings(user, data);
            case "rename_folder": return renameFolder(user, data);
            case "manage_mileage": return manageMileage(user, data);
            case "delete_mileage": return deleteMileage(user, data);
            case "update_gcm_key":
                user.put("gcm_key", data.optString("gcm_key"));
                return reply(1, "Notification key updated");
            default:
                return reply(0, "Unknown method " + method);
        }
    }

    // ---- sign-in

    static JSONObject login(JSONObject data) throws JSONException {
        JSONObject user = userByEmail(data.optString("email_id"));
        if (user == null || !user.getString("password").equals(data.optString("password")))
            return reply(0, "Incorrect email address or password");
        return reply(1, "Login successful", loginData(user, issueKey(user)));
    }

    static JSONObject oneLogin(JSONObject data) throws JSONException {
        String key = data.optString("auth_key");
        JSONObject user = sessions.get(key);
        if (user == null)
            return reply(-2, "Single sign-on failed, please sign in again");
        return reply(1, "Login successful", loginData(user, key));
    }

    static JSONObject register(JSONObject data) throws JSONException {
        String email = data.optString("email_id").trim(), password = data.optString("password");
        if (email.isEmpty() || password.length() < 8)
            return reply(0, "Please give an email address and a password of at least 8 characters");
        if (userByEmail(email) != null)
            return reply(0, "This email address is already registered");
        JSONObject user = new JSONObject(db.getJSONObject("new_user").toString());
        String id = String.valueOf(nextId++);
        user.put("user_id", id).put("user_uid", "usr" + id).put("email", email).put("password", password)
                .put("name", data.optString("name", email)).put("approver_id", "")
                .put("folders", new JSONArray()).put("expenses", new JSONArray()).put("mileages", new JSONArray());
        users.add(user);
        db.getJSONArray("users").put(user);
        return reply(1, "Registration successful", loginData(user, issueKey(user)));
    }

    /** One stable alphanumeric key per user until reset() (the app keeps it in several places). */
    static String issueKey(JSONObject user) {
        for (Map.Entry<String, JSONObject> s : sessions.entrySet())
            if (s.getValue() == user) return s.getKey();
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
        SecureRandom random = new SecureRandom();
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 32; i++) key.append(chars.charAt(random.nextInt(chars.length())));
        sessions.put(key.toString(), user);
        return key.toString();
    }

    static JSONObject profile(JSONObject user) throws JSONException {
        JSONObject p = new JSONObject();
        p.put("auth_key", keyOf(user));
        for (String k : PROFILE_KEYS) p.put(k, user.optString(k));
        p.put("userid", user.getString("user_id"));
        return p;
    }

    static JSONObject loginData(JSONObject user, String key) throws JSONException {
        JSONObject d = profile(user);
        d.put("auth_key", key);
        d.put("categories", db.getJSONArray("categories"));
        d.put("currencies", currencies());
        d.put("bank_accounts", user.getJSONArray("bank_accounts"));
        return d;
    }

    static JSONArray currencies() throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject c : list(db.getJSONArray("currencies")))
            out.put(new JSONObject().put("currency_iso", c.getString("currency_iso")));
        return out;
    }

    // ---- downloads

    static JSONObject expensesAndMileage(JSONObject user, JSONObject data) throws JSONException {
        String since = data.optString("last_updated_time", "");
        JSONObject d = profile(user);
        JSONArray mileages = new JSONArray();
        for (JSONObject m : list(user.getJSONArray("mileages")))
            if (changedSince(m.getString("updated_on"), since)) mileages.put(pick(m, MILEAGE_KEYS));
        d.put("mileages", mileages);
        JSONArray expenses = new JSONArray();
        for (JSONObject e : sortedExpenses(user))
            if (changedSince(e.getString("modified_on"), since)) {
                JSONObject out = pick(e, EXPENSE_KEYS);
                JSONArray items = new JSONArray();
                for (JSONObject item : list(e.getJSONArray("line_items"))) {
                    JSONObject i = pick(item, ITEM_KEYS);
                    i.put("receipt_item_uid", item.getString("receipt_item_uid")).put("is_deleted", item.getString("is_deleted"))
                            .put("is_synced", "1").put("created_on", item.getString("created_on"))
                            .put("modified_on", item.getString("modified_on"));
                    items.put(i);
                }
                out.put("line_items", items);
                expenses.put(out);
            }
        d.put("expenses", expenses);
        d.put("categories", db.getJSONArray("categories"));
        d.put("payment_methods", db.getJSONArray("payment_methods"));
        d.put("clients", db.getJSONArray("clients"));
        d.put("projects", db.getJSONArray("projects"));
        d.put("currencies", currencies());
        d.put("bank_accounts", user.getJSONArray("bank_accounts"));
        return reply(1, "", d);
    }

    /** get_user_bill / get_company_user_receipts record shape: receipt_id, modified_on_millis, item_array with receipt_item_id. */
    static JSONObject billRecord(JSONObject owner, JSONObject e) throws JSONException {
        JSONObject out = pick(e, EXPENSE_KEYS);
        out.remove("receipt_uid");
        out.put("receipt_id", e.getString("receipt_uid"));
        out.put("modified_on_millis", String.valueOf(millis(e.getString("modified_on"))));
        out.put("is_integrated", "0").put("integration_partner_name", "");
        out.put("user_default_currency", owner.getString("user_default_currency"));
        JSONObject approver = userById(owner.optString("approver_id"));
        out.put("admin_name", approver == null ? "" : approver.getString("name"));
        JSONArray items = new JSONArray();
        for (JSONObject item : list(e.getJSONArray("line_items"))) {
            JSONObject i = pick(item, ITEM_KEYS);
            i.put("receipt_item_id", item.getString("receipt_item_uid")).put("is_synced", "1")
                    .put("is_deleted", item.getString("is_deleted"));
            items.put(i);
        }
        out.put("item_array", items);
        return out;
    }

    static JSONObject userBill(JSONObject user, JSONObject data) throws JSONException {
        String since = data.optString("last_updated_time", "");
        JSONArray records = new JSONArray();
        for (JSONObject e : sortedExpenses(user))
            if (changedSince(e.getString("modified_on"), since)) records.put(billRecord(user, e));
        return reply(1, "", new JSONObject().put("expenses", records));
    }

    static JSONObject companyReceipts(JSONObject user, JSONObject data) throws JSONException {
        String since = data.optString("last_updated_time", "");
        String company = user.optString("company_id");
        JSONArray records = new JSONArray();
        if (!company.isEmpty())
            for (JSONObject owner : users)
                if (company.equals(owner.optString("company_id")))
                    for (JSONObject e : sortedExpenses(owner))
                        if (changedSince(e.getString("modified_on"), since)) {
                            JSONObject r = billRecord(owner, e);
                            r.remove("approved_by_name");
                            r.put("user_id", owner.getString("user_id")).put("email", owner.getString("email"))
                                    .put("name", owner.getString("name"));
                            records.put(r);
                        }
        return reply(1, "", new JSONObject().put("records", records));
    }

    static JSONObject baseTables(JSONObject user) throws JSONException {
        return reply(1, "", new JSONObject().put("categories", db.getJSONArray("categories"))
                .put("payment_methods", db.getJSONArray("payment_methods"))
                .put("bank_accounts", user.getJSONArray("bank_accounts")));
    }

    static JSONObject clientsAndProjects() throws JSONException {
        return reply(1, "", new JSONObject().put("clients", db.getJSONArray("clients"))
                .put("projects", db.getJSONArray("projects")));
    }

    static JSONObject mileageList(JSONObject user) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject m : list(user.getJSONArray("mileages")))
            if (!"1".equals(m.getString("is_deleted"))) out.put(pick(m, MILEAGE_KEYS));
        return reply(1, "", new JSONObject().put("mileages", out));
    }

    // ---- expenses

    static JSONObject addExpense(JSONObject user, JSONObject data) throws JSONException {
        String key = data.optString("receipt_key");
        if (key.isEmpty())
            return reply(0, "The expense has no receipt key");
        JSONObject e = expenseByKey(user, key);
        if (e == null) {
            e = new JSONObject();
            copy(data, e, CLIENT_EXPENSE_KEYS);
            e.put("receipt_key", key);
            e.put("is_deleted", data.optString("is_deleted"));   // only "1" means deleted
            if (e.optString("folder_name").isEmpty()) e.put("folder_name", e.optString("user_folder"));
            fillExpense(user, e, now());
            user.getJSONArray("expenses").put(e);
        }
        storeImage(e, data);
        return expenseReply(e, "Expense added successfully");
    }

    static JSONObject updateExpense(JSONObject user, JSONObject data) throws JSONException {
        JSONObject e = expenseByKey(user, data.optString("receipt_key"));
        if (e == null) e = expenseByUid(user, data.optString("receipt_uid"));
        if ("1".equals(data.optString("is_deleted"))) {
            if (e != null) {
                e.put("is_deleted", "1");
                e.put("modified_on", now());
            }
            return reply(1, "Expense deleted successfully", new JSONObject()
                    .put("receipt_uid", e != null ? e.getString("receipt_uid") : data.optString("receipt_uid"))
                    .put("integration_partner_name", "").put("is_integrated", "0").put("is_synced", "1"));
        }
        if (e == null) {
            if (data.optString("receipt_key").isEmpty())
                return reply(0, "Expense not found");
            return addExpense(user, data);
        }
        String approved = e.getString("is_approved"), comments = e.getString("comments");
        copy(data, e, CLIENT_EXPENSE_KEYS);
        if ("1".equals(approved)) e.put("is_approved", "1");     // an approved expense stays approved
        if (e.optString("folder_name").isEmpty()) e.put("folder_name", e.optString("user_folder"));
        e.put("is_deleted", "0");
        e.put("modified_on", now());
        fillExpense(user, e, now());
        e.put("comments", comments);                             // set from the description only when added
        storeImage(e, data);
        return expenseReply(e, "Expense updated successfully");
    }

    static JSONObject uploadImages(JSONObject user, JSONObject data) throws JSONException {
        JSONObject e = expenseByKey(user, data.optString("receipt_key"));
        if (e == null) e = expenseByUid(user, data.optString("receipt_uid"));
        if (e == null || !storeImage(e, data))
            return reply(0, e == null ? "Expense not found" : "No image received");
        e.put("modified_on", now());
        return expenseReply(e, "Image uploaded successfully");
    }

    static boolean storeImage(JSONObject e, JSONObject data) {
        String base64 = data.optString("image_original", "");
        if (base64.isEmpty()) return false;
        try {
            images.put(e.getString("receipt_uid"), Base64.getMimeDecoder().decode(base64));
            return true;
        } catch (IllegalArgumentException | JSONException ignored) {
            return false;
        }
    }

    static JSONObject expenseReply(JSONObject e, String message) throws JSONException {
        return reply(1, message, new JSONObject().put("receipt_uid", e.getString("receipt_uid"))
                .put("integration_partner_name", "").put("is_integrated", "0").put("is_synced", "1"));
    }

    static JSONObject manageLineItem(JSONObject user, JSONObject data) throws JSONException {
        JSONObject e = expenseByUid(user, data.optString("receipt_uid"));
        if (e == null || "1".equals(e.getString("is_deleted")))
            return reply(0, "Expense not found", null).put("receipt_item_id", "");
        String itemId = data.optString("receipt_item_uid");
        JSONObject item = null;
        for (JSONObject i : list(e.getJSONArray("line_items")))
            if (i.getString("receipt_item_uid").equals(itemId)) item = i;
        String stamp = now();
        String message;
        if ("1".equals(data.optString("is_deleted"))) {
            if (item == null)
                return reply(0, "Line item not found", null).put("receipt_item_id", itemId);
            item.put("is_deleted", "1").put("modified_on", stamp);
            message = "Line item deleted successfully";
        } else if (item == null) {
            if (!itemId.isEmpty())
                return reply(0, "Line item not found", null).put("receipt_item_id", itemId);
            item = new JSONObject();
            copy(data, item, ITEM_KEYS);
            fillItem(e, item, stamp);
            e.getJSONArray("line_items").put(item);
            message = "Line item added successfully";
        } else {
            copy(data, item, ITEM_KEYS);
            item.put("modified_on", stamp);
            message = "Line item updated successfully";
        }
        e.put("modified_on", stamp);
        return reply(1, message, null).put("receipt_item_id", item.getString("receipt_item_uid"));
    }

    static JSONObject renameFolder(JSONObject user, JSONObject data) throws JSONException {
        String from = data.optString("existing_folder_name"), to = data.optString("new_folder_name").trim();
        JSONArray folders = user.getJSONArray("folders");
        if (to.isEmpty())
            return reply(0, "Please enter a folder name");
        if (!contains(folders, from))
            return reply(0, "Folder " + from + " not found");
        if (!to.equals(from) && contains(folders, to))
            return reply(0, "A folder named " + to + " already exists");
        for (int i = 0; i < folders.length(); i++)
            if (folders.getString(i).equals(from)) folders.put(i, to);
        String stamp = now();
        for (JSONObject e : list(user.getJSONArray("expenses")))
            if (from.equals(e.getString("folder_name")) || from.equals(e.getString("user_folder"))) {
                e.put("folder_name", to).put("user_folder", to).put("modified_on", stamp);
            }
        return reply(1, "Folder renamed successfully");
    }

    // ---- approvals

    static JSONObject receiptsToApprove(JSONObject approver) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject owner : users) {
            if (!approver.getString("user_id").equals(owner.optString("approver_id"))) continue;
            for (JSONObject e : sortedExpenses(owner)) {
                if (!"3".equals(e.getString("is_approved")) || "1".equals(e.getString("is_deleted"))) continue;
                JSONObject r = pick(e, EXPENSE_KEYS);
                r.put("description", e.getString("description"));
                r.put("user_name", owner.getString("name"));
                r.put("category_name", nameOf(db.getJSONArray("categories"), "category_id", e.getString("category_id"), "category_name"));
                JSONObject project = find(db.getJSONArray("projects"), "project_id", e.getString("project_id"));
                r.put("project_name", project == null ? "" : project.getString("project_name"));
                r.put("client_name", project == null ? "" : nameOf(db.getJSONArray("clients"), "client_id", project.getString("client_id"), "client_name"));
                r.put("bank_account", nameOf(owner.getJSONArray("bank_accounts"), "bank_account_id", e.getString("bank_account_id"), "bank_account"));
                // approvals show the payment method by name
                r.put("payment_method", nameOf(db.getJSONArray("payment_methods"), "method_id", e.getString("payment_method"), "payment_method"));
                JSONArray items = new JSONArray();
                for (JSONObject item : list(e.getJSONArray("line_items"))) {
                    if ("1".equals(item.getString("is_deleted"))) continue;
                    JSONObject i = pick(item, ITEM_KEYS);
                    i.put("receipt_item_uid", item.getString("receipt_item_uid")).put("is_deleted", item.getString("is_deleted"))
                            .put("created_on", item.getString("created_on")).put("modified_on", item.getString("modified_on"));
                    items.put(i);
                }
                r.put("line_items", items);
                out.put(r);
            }
        }
        return reply(1, "", new JSONObject().put("expenses", out));
    }

    static JSONObject approveExpense(JSONObject approver, JSONObject data) throws JSONException {
        String decision = data.optString("is_approved");
        if (!"1".equals(decision) && !"2".equals(decision))
            return reply(0, "Please accept or reject the expense");
        List<String> uids = new ArrayList<>();
        Object given = data.opt("receipt_uid");
        if (given instanceof JSONArray)
            for (int i = 0; i < ((JSONArray) given).length(); i++) uids.add(((JSONArray) given).getString(i));
        else if (given != null) uids.add(given.toString());
        List<JSONObject> found = new ArrayList<>();
        for (String uid : uids) {
            JSONObject e = null;
            for (JSONObject owner : users)
                if (approver.getString("user_id").equals(owner.optString("approver_id"))) {
                    JSONObject x = expenseByUid(owner, uid);
                    if (x != null && !"1".equals(x.getString("is_deleted"))) e = x;
                }
            if (e == null)
                return reply(0, "Expense " + uid + " is not waiting for your approval");
            found.add(e);
        }
        if (found.isEmpty())
            return reply(0, "No expense given");
        String stamp = now(), comment = data.optString("comments").trim();
        for (JSONObject e : found) {
            e.put("is_approved", decision).put("approved_by_name", approver.getString("name")).put("modified_on", stamp);
            if (!comment.isEmpty()) e.put("comments", comment);
        }
        return reply(1, "1".equals(decision) ? "Expense approved" : "Expense rejected");
    }

    // ---- settings, mileage, currency

    static JSONObject updateSettings(JSONObject user, JSONObject data) throws JSONException {
        for (String k : SETTING_KEYS)
            if (data.has(k)) user.put(k, data.getString(k));
        return reply(1, "Settings updated successfully");
    }

    static JSONObject manageMileage(JSONObject user, JSONObject data) throws JSONException {
        String uid = data.optString("mileage_uid");
        JSONObject m = null;
        for (JSONObject x : list(user.getJSONArray("mileages")))
            if (x.getString("mileage_uid").equals(uid)) m = x;
        String stamp = now();
        if (m == null) {
            if (!uid.isEmpty())
                return reply(0, "Mileage not found");
            m = new JSONObject();
            copy(data, m, CLIENT_MILEAGE_KEYS);
            fillMileage(user, m, stamp);
            user.getJSONArray("mileages").put(m);
            return reply(1, "Mileage added successfully", new JSONObject().put("mileage_uid", m.getString("mileage_uid")));
        }
        copy(data, m, CLIENT_MILEAGE_KEYS);
        m.put("updated_on", stamp);
        return reply(1, "Mileage updated successfully", new JSONObject().put("mileage_uid", m.getString("mileage_uid")));
    }

    static JSONObject deleteMileage(JSONObject user, JSONObject data) throws JSONException {
        String uid = data.optString("mileage_uid");
        for (JSONObject m : list(user.getJSONArray("mileages")))
            if (m.getString("mileage_uid").equals(uid)) m.put("is_deleted", "1").put("updated_on", now());
        return reply(1, "Mileage deleted successfully");
    }

    static JSONObject convertCurrency(JSONObject data) throws JSONException {
        JSONObject from = find(db.getJSONArray("currencies"), "currency_iso", data.optString("from").trim());
        JSONObject to = find(db.getJSONArray("currencies"), "currency_iso", data.optString("to").trim());
        if (from == null || to == null)
            return reply(0, "Unknown currency", null).put("amount", "");
        double amount;
        try {
            amount = Double.parseDouble(data.optString("amount").replace(",", "").trim());
        } catch (NumberFormatException e) {
            return reply(0, "Invalid amount", null).put("amount", "");
        }
        // The app labels the answer with the user's currency, the "from" of its request (the label
        // before the picker), so the amount given in "to" (the picked currency) is turned into "from".
        double result = amount / to.getDouble("rate") * from.getDouble("rate");
        return reply(1, "", null).put("amount", money(result));
    }

    // ------------------------------------------------------------------ images and pages

    static void image(HttpExchange ex) throws IOException, JSONException {
        Map<String, String> q = query(ex);
        byte[] bytes = null;
        synchronized (LOCK) {
            JSONObject user = sessions.get(q.getOrDefault("auth_key", ""));
            String uid = q.getOrDefault("receipt_uid", "");
            if (user != null)
                for (JSONObject owner : users)
                    if (owner == user || user.getString("user_id").equals(owner.optString("approver_id")))
                        if (expenseByUid(owner, uid) != null) bytes = images.get(uid);
        }
        if (bytes == null) {
            send(ex, 404, "text/plain; charset=UTF-8", "No image".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if ("true".equals(q.get("isthumb"))) bytes = thumbnail(bytes);
        boolean jpeg = bytes.length > 1 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
        send(ex, 200, jpeg ? "image/jpeg" : "image/png", bytes);
    }

    static byte[] thumbnail(byte[] original) {
        try {
            BufferedImage in = ImageIO.read(new ByteArrayInputStream(original));
            if (in == null || in.getWidth() <= 150) return original;
            int w = 150, h = Math.max(1, in.getHeight() * w / in.getWidth());
            BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = out.createGraphics();
            g.drawImage(in.getScaledInstance(w, h, java.awt.Image.SCALE_SMOOTH), 0, 0, null);
            g.dispose();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(out, "png", bytes);
            return bytes.toByteArray();
        } catch (IOException | RuntimeException e) {
            return original;
        }
    }

    /** A plain solid receipt-sized PNG for the seeded expenses, a different colour each. */
    static byte[] placeholderImage(int seed) {
        try {
            BufferedImage img = new BufferedImage(275, 375, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor((seed * 0.13f) % 1f, 0.45f, 0.9f));
            g.fillRect(0, 0, 275, 375);
            g.dispose();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bytes);
            return bytes.toByteArray();
        } catch (IOException e) {
            return new byte[0];
        }
    }

    /** Single sign-on: sign-in form, then consume.cfm whose first div holds AUTHKEY|SERVER_URL. */
    static void sso(HttpExchange ex, String path, String verb) throws IOException, JSONException {
        if (path.endsWith("/consume.cfm")) {
            String key;
            synchronized (LOCK) {
                key = ssoTickets.remove(query(ex).getOrDefault("ticket", ""));
            }
            String div = key == null ? "-1" : key + "|" + db.getString("server_url");
            page(ex, 200, "<html><head><title>Signed in</title></head><body><div>" + div + "</div></body></html>");
            return;
        }
        String error = "";
        if ("POST".equals(verb)) {
            Map<String, String> form = parseForm(readBody(ex), "UTF-8");
            String ticket = null;
            synchronized (LOCK) {
                JSONObject user = userByEmail(form.getOrDefault("email", ""));
                if (user != null && user.getString("password").equals(form.getOrDefault("password", ""))) {
                    ticket = Long.toHexString(new SecureRandom().nextLong() & Long.MAX_VALUE);
                    ssoTickets.put(ticket, issueKey(user));
                }
            }
            if (ticket != null) {
                ex.getResponseHeaders().set("Location", "/onelogin/consume.cfm?ticket=" + ticket);
                send(ex, 302, "text/html; charset=UTF-8", new byte[0]);
                return;
            }
            error = "<p style=\"color:#b00020\">Incorrect email address or password</p>";
        }
        page(ex, 200, "<html><head><title>Company sign-in</title>"
                + "<meta name=\"viewport\" content=\"width=device-width\"></head><body>"
                + "<h2>Company sign-in</h2>" + error
                + "<form method=\"post\" action=\"" + path + "\">"
                + "<p><label>Email <input type=\"email\" name=\"email\"></label></p>"
                + "<p><label>Password <input type=\"password\" name=\"password\"></label></p>"
                + "<p><input type=\"submit\" value=\"Sign in\"></p></form></body></html>");
    }

    static void forgotPassword(HttpExchange ex, String verb) throws IOException {
        String body = "<form method=\"post\"><p><label>Email <input type=\"email\" name=\"email\"></label></p>"
                + "<p><input type=\"submit\" value=\"Send reset link\"></p></form>";
        if ("POST".equals(verb)) {
            readBody(ex);
            body = "<p>If the address belongs to an account, a reset link is on its way.</p>";
        }
        page(ex, 200, "<html><head><title>Forgot password</title></head><body><h2>Forgot password</h2>" + body + "</body></html>");
    }

    static void page(HttpExchange ex, int code, String html) throws IOException {
        send(ex, code, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ helpers

    static JSONObject reply(int status, String message) throws JSONException {
        return reply(status, message, null);
    }

    /** The "root" object {"status":s,"message":m[,"data":d]}; callers may add root-level keys (amount, receipt_item_id). */
    static JSONObject reply(int status, String message, JSONObject data) throws JSONException {
        JSONObject root = new JSONObject().put("status", status).put("message", message);
        if (data != null) root.put("data", data);
        return root;
    }

    static JSONObject userByEmail(String email) {
        for (JSONObject u : users)
            if (u.optString("email").equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    static JSONObject userById(String id) {
        for (JSONObject u : users)
            if (!id.isEmpty() && u.optString("user_id").equals(id)) return u;
        return null;
    }

    static String keyOf(JSONObject user) {
        for (Map.Entry<String, JSONObject> s : sessions.entrySet())
            if (s.getValue() == user) return s.getKey();
        return "";
    }

    static JSONObject expenseByKey(JSONObject user, String key) throws JSONException {
        if (key.isEmpty()) return null;
        return find(user.getJSONArray("expenses"), "receipt_key", key);
    }

    static JSONObject expenseByUid(JSONObject user, String uid) throws JSONException {
        if (uid.isEmpty() || "0".equals(uid)) return null;
        return find(user.getJSONArray("expenses"), "receipt_uid", uid);
    }

    static List<JSONObject> sortedExpenses(JSONObject user) throws JSONException {
        List<JSONObject> out = list(user.getJSONArray("expenses"));
        out.sort((a, b) -> a.optString("modified_on").compareTo(b.optString("modified_on")));
        return out;
    }

    static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (JSONObject o : list(array))
            if (o.optString(key).equals(value)) return o;
        return null;
    }

    static String nameOf(JSONArray array, String key, String value, String nameKey) throws JSONException {
        JSONObject o = find(array, key, value);
        return o == null ? "" : o.optString(nameKey);
    }

    static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) out.add(array.getJSONObject(i));
        return out;
    }

    static boolean contains(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++)
            if (array.getString(i).equals(value)) return true;
        return false;
    }

    static JSONObject pick(JSONObject from, String[] keys) throws JSONException {
        JSONObject out = new JSONObject();
        for (String k : keys) out.put(k, from.optString(k));
        return out;
    }

    /** Copies the given keys the request carries, as text (a JSON null / absent key is skipped). */
    static void copy(JSONObject from, JSONObject to, String[] keys) throws JSONException {
        for (String k : keys)
            if (from.has(k) && !from.isNull(k)) to.put(k, from.get(k).toString());
    }

    static void def(JSONObject o, String key, String value) throws JSONException {
        if (!o.has(key) || o.isNull(key) || o.optString(key).isEmpty() && !value.isEmpty())
            o.put(key, value);
    }

    static String now() {
        return LocalDateTime.now(ZoneOffset.UTC).format(STAMP);
    }

    static long millis(String stamp) {
        try {
            return LocalDateTime.parse(stamp, STAMP).toInstant(ZoneOffset.UTC).toEpochMilli();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** last_updated_time is a 14-digit stamp, or (after the app's bill download) milliseconds. */
    static boolean changedSince(String stamp, String since) {
        long s;
        try {
            s = Long.parseLong(since.trim());
        } catch (NumberFormatException e) {
            return true;
        }
        try {
            return s >= 10000000000000L ? Long.parseLong(stamp) > s : millis(stamp) > s;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s.replace(",", "").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String money(double d) {
        return String.format(Locale.ROOT, "%.2f", d);
    }
}
