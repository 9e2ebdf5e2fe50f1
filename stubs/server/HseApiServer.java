/*
 * Stands in for the HSE backend the app talks to (the server behind ConfigURl.base), which cannot
 * be had: the V1 calls under "api/" (login and access, master data, daily score card,
 * observations, dashboard counts, report pages), the chart pages under "demo/hseapp/api/" and the
 * V2 calls under "demo/hsev2/resthsev2/v1/" (audits, NCRs, positive points, areas of improvement,
 * inspections). Only the JDK is used. The state lives in memory, loaded from seed.txt beside this
 * file (or the file named by -Dhse.seed), and every answer is computed from it and the request.
 *
 * Run from the repository root:  java stubs/server/HseApiServer.java [port]   (default 8089)
 * It listens on 127.0.0.1 and prints the base URL to give the app as -Dhse.base=... .
 * Tests use start(0), baseUrl(), reset() and stop().
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HseApiServer implements HttpHandler {

    private static final String V2 = "demo/hsev2/resthsev2/v1/", CHARTS = "demo/hseapp/api/", V1 = "api/";
    private static final List<String> CLASSIFICATIONS =
            Arrays.asList("High risk activities", "Medium risk activities", "Low risk activities");
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern PART_FILE = Pattern.compile("filename=\"([^\"]*)\"");

    /** Seed record kinds: the kind, then its field names in file order (the first is its id). */
    private static final String[][] KINDS = {
            {"user", "user_id", "username", "password", "name", "role_id", "verified", "pro_pic",
                    "create_o", "close_o", "create_s", "view_report", "edit_o_date"},
            {"site", "sites_id", "sites_name", "users"},
            {"area", "sites_wbs_areas_id", "sites_id", "sites_wbs_areas_name"},
            {"incharge", "user_id", "sites_wbs_areas_id"},
            {"engineer", "user_id", "sites_wbs_areas_id", "sites_in_charge_id"},
            {"vendor", "vendor_id", "vendor_code"},
            {"obscode", "abservation_id", "abservation_code", "broad_category_name", "abservation_desc", "risk_level_id"},
            {"risk", "risk_level_id", "risk_level", "risk_mark"},
            {"credit", "credits_id", "credit_category", "credit_max_score"},
            {"deduction", "deductions_id", "deductions"},
            {"audit", "audit_id", "audit_name", "Auditor", "Auditee", "status", "auditor_id"},
            {"element", "audit_element_id", "audit_element"},
            {"subelement", "audit_sub_elements_id", "audit_element_id", "audit_sub_element", "maximum_score"},
            {"hazard", "classification_of_hazard_id", "classification_of_hazard"},
            {"clause", "m_clauseof_ohsas_id", "clauseof_ohsas_type"},
            {"inspection", "inspection_id", "inspection_category", "inspection_category_id", "sites_id",
                    "inspection_team", "compliance_by", "inspection_date", "status_id"},
            {"item", "inspection_application_id", "inspection_id", "checklist_item", "result"}};

    private final HttpServer http;
    private final File seed;
    private final Map<String, List<Map<String, String>>> db = new HashMap<String, List<Map<String, String>>>();
    private final Map<String, Integer> next = new HashMap<String, Integer>();
    private final Random random = new SecureRandom();

    private static final class Reply {
        final int status;
        final String type, body;

        Reply(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private HseApiServer(int port, File seed) throws IOException {
        this.seed = seed;
        load();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
    }

    /** Starts a server on 127.0.0.1 (port 0 = a free one), loaded from the seed file. */
    public static HseApiServer start(int port) {
        try {
            HseApiServer s = new HseApiServer(port, new File(System.getProperty("hse.seed", "stubs/server/seed.txt")));
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The root to give the app as hse.base, e.g. "http://127.0.0.1:8089/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Drops every change and reloads the seed state. */
    public synchronized void reset() {
        load();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        HseApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("HSE API stand-in listening at " + s.baseUrl());
        System.out.println("Start the app with -Dhse.base=" + s.baseUrl());
    }

    // ---------------------------------------------------------------- state

    private void load() {
        db.clear();
        next.put("report", 1001);
        next.put("observation", 5001);
        next.put("summary", 7001);
        next.put("ncr", 8001);
        next.put("point", 9001);
        List<String> lines;
        try {
            lines = Files.readAllLines(seed.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read the seed file " + seed.getAbsolutePath(), e);
        }
        for (String line : lines) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) continue;
            String[] v = line.split("\\|", -1);
            String[] kind = null;
            for (String[] k : KINDS) if (k[0].equals(v[0].trim())) kind = k;
            if (kind == null) throw new IllegalStateException("Unknown seed line: " + line);
            Map<String, String> r = new LinkedHashMap<String, String>();
            for (int i = 1; i < kind.length; i++) {
                String s = i < v.length ? v[i].trim() : "-";
                r.put(kind[i], s.equals("-") ? null : s);
            }
            t(kind[0]).add(r);
        }
        for (Map<String, String> a : t("audit")) a.put("provisions", "");
    }

    private List<Map<String, String>> t(String kind) {
        List<Map<String, String>> l = db.get(kind);
        if (l == null) db.put(kind, l = new ArrayList<Map<String, String>>());
        return l;
    }

    private Map<String, String> find(String kind, String field, String value) {
        if (value == null) return null;
        for (Map<String, String> r : t(kind)) if (value.trim().equals(r.get(field))) return r;
        return null;
    }

    private List<Map<String, String>> where(String kind, String field, String value) {
        List<Map<String, String>> l = new ArrayList<Map<String, String>>();
        for (Map<String, String> r : t(kind)) if (value != null && value.trim().equals(r.get(field))) l.add(r);
        return l;
    }

    private String newId(String kind) {
        int n = next.get(kind);
        next.put(kind, n + 1);
        return String.valueOf(n);
    }

    private static Map<String, String> rec(String... kv) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, String> pick(Map<String, String> src, String... keys) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (String k : keys) m.put(k, src.get(k));
        return m;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty() || s.trim().equalsIgnoreCase("null");
    }

    private static String or(String s, String fallback) {
        return blank(s) ? fallback : s.trim();
    }

    private static boolean isNum(String s) {
        try {
            Double.parseDouble(s.trim());
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static double num(String s) {
        return s != null && isNum(s) ? Double.parseDouble(s.trim()) : 0;
    }

    private static String fmt(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    private static String[] list(String s) {
        if (s == null) return new String[0];
        String[] a = s.split(",", -1);
        for (int i = 0; i < a.length; i++) a[i] = a[i].trim();
        return a;
    }

    /** A date as "yyyy-MM-dd" from "d-M-yyyy" or "yyyy-MM-dd" (a time after it is ignored); null for none or bad. */
    static String day(String s) {
        if (blank(s)) return null;
        s = s.trim().split("[ T]")[0];
        String f = s.matches("\\d{4}-\\d{1,2}-\\d{1,2}") ? "yyyy-MM-dd" : s.matches("\\d{1,2}-\\d{1,2}-\\d{4}") ? "d-M-yyyy" : null;
        if (f == null) return null;
        try {
            return new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat(f).parse(s));
        } catch (ParseException e) {
            return null;
        }
    }

    private static boolean within(String d, String from, String to) {
        return d != null && (from == null || d.compareTo(from) >= 0) && (to == null || d.compareTo(to) <= 0);
    }

    /** "H:M" or "HH:MM:SS" as "HH:MM:SS". */
    private static String hms(String s) {
        String[] a = s == null ? new String[0] : s.trim().split(":");
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            String p = i < a.length ? a[i].trim() : "";
            if (!p.matches("\\d{1,2}")) p = "00";
            b.append(i > 0 ? ":" : "").append(p.length() == 1 ? "0" + p : p);
        }
        return b.toString();
    }

    private String userName(String id) {
        Map<String, String> u = find("user", "user_id", id);
        return u != null ? u.get("name") : blank(id) ? "-" : id;
    }

    private String siteName(String id) {
        Map<String, String> s = find("site", "sites_id", id);
        return s != null ? s.get("sites_name") : blank(id) ? "All sites" : "Site " + id;
    }

    // ---------------------------------------------------------------- HTTP

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            Map<String, String> p = params(ex);
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            synchronized (this) {
                r = route(path, p);
            }
        } catch (IOException | RuntimeException e) {
            r = new Reply(500, "text/plain", "Server error: " + e);
        }
        byte[] b = r.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", r.type + "; charset=utf-8");
        ex.sendResponseHeaders(r.status, b.length == 0 ? -1 : b.length);
        OutputStream os = ex.getResponseBody();
        os.write(b);
        os.close();
    }

    /** Query string and form body (url-encoded or multipart) as one map; body values win. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        form(ex.getRequestURI().getRawQuery(), p);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            String boundary = "--" + type.replaceFirst("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
            String body = new String(buf.toByteArray(), StandardCharsets.ISO_8859_1);
            for (String part : body.split(Pattern.quote(boundary))) {
                int h = part.indexOf("\r\n\r\n");
                Matcher name = PART_NAME.matcher(h < 0 ? "" : part.substring(0, h));
                if (!name.find()) continue;
                Matcher file = PART_FILE.matcher(part.substring(0, h));
                String value = part.substring(h + 4).replaceFirst("\r\n$", "");
                p.put(name.group(1), file.find() ? file.group(1)
                        : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        } else {
            form(new String(buf.toByteArray(), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            p.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private Reply route(String path, Map<String, String> p) {
        String low = path.toLowerCase(Locale.ROOT);
        for (String area : new String[]{V2, CHARTS, V1}) {
            if (!low.startsWith(area)) continue;
            List<String> s = new ArrayList<String>();
            for (String seg : path.substring(area.length()).split("/")) if (!seg.isEmpty()) s.add(seg);
            String key = s.size() >= 2 ? (s.get(0) + "/" + s.get(1)).toLowerCase(Locale.ROOT) : "";
            List<String> args = s.size() > 2 ? s.subList(2, s.size()) : new ArrayList<String>();
            Reply r = area.equals(V2) ? v2(key, args, p) : v1(key, args, p);
            if (r != null) return r;
        }
        return new Reply(404, "text/plain", "No such endpoint: /" + path);
    }

    private static String arg(List<String> args, int i) {
        return i < args.size() ? args.get(i) : null;
    }

    // ---------------------------------------------------------------- JSON

    private static Reply json(int status, Object value) {
        StringBuilder b = new StringBuilder();
        write(b, value);
        return new Reply(status, "application/json", b.toString());
    }

    private static void write(StringBuilder b, Object v) {
        if (v == null) {
            b.append("null");
        } else if (v instanceof Map) {
            b.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) b.append(',');
                first = false;
                write(b, String.valueOf(e.getKey()));
                b.append(':');
                write(b, e.getValue());
            }
            b.append('}');
        } else if (v instanceof List) {
            b.append('[');
            for (int i = 0; i < ((List<?>) v).size(); i++) {
                if (i > 0) b.append(',');
                write(b, ((List<?>) v).get(i));
            }
            b.append(']');
        } else {
            b.append('"');
            for (char c : v.toString().toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c == '\n') b.append("\\n");
                else if (c == '\r') b.append("\\r");
                else if (c == '\t') b.append("\\t");
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }

    /** V1 envelope: a one-object array {code, message, data?, extra fields...}. */
    private static Reply v1(int status, String code, String message, Object data, String... extra) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("code", code);
        m.put("message", message);
        if (data != null) m.put("data", data);
        for (int i = 0; i + 1 < extra.length; i += 2) m.put(extra[i], extra[i + 1]);
        return json(status, Collections.singletonList(m));
    }

    private static Reply ok(String message, Object data, String... extra) {
        return v1(200, "success", message, data, extra);
    }

    private static Reply failed(String message) {
        return v1(200, "failed", message, null);
    }

    private static Reply rows(List<Map<String, String>> rows) {
        return rows.isEmpty() ? v1(200, "failed", "No records found", rows) : ok("Records found", rows);
    }

    /** V2 error: [{message, data}] with the given status. */
    private static Reply bad(int status, String message) {
        return json(status, Collections.singletonList(rec("message", message, "data", message)));
    }

    /** V2 list: bare array, or 404 when empty. */
    private static Reply list2(List<Map<String, String>> rows) {
        return rows.isEmpty() ? bad(404, "No records found") : json(200, rows);
    }

    private static Reply done(String message, String... extra) {
        Map<String, String> m = rec(extra);
        Map<String, String> r = rec("message", message);
        r.putAll(m);
        return json(200, Collections.singletonList(r));
    }

    // ---------------------------------------------------------------- V1

    private Reply v1(String key, List<String> args, Map<String, String> p) {
        switch (key) {
            case "auth/login": return login(p);
            case "auth/requestaccess": {
                Map<String, String> u = find("user", "username", p.get("username"));
                if (u == null) return failed("No user with that username");
                String otp = String.format("%04d", random.nextInt(10000));
                u.put("otp", otp);
                return ok("A verification code has been sent to the registered mobile number of " + u.get("name") + ".",
                        null, "user_id", u.get("user_id"), "otp", otp);
            }
            case "auth/checkverificationcode": {
                Map<String, String> u = find("user", "user_id", p.get("user_id"));
                if (u == null || u.get("otp") == null || !u.get("otp").equals(p.get("otp"))) return failed("Invalid OTP");
                u.put("verified", "1");
                u.remove("otp");
                return ok("Access granted. You can log in now.", null);
            }
            case "sites_list/sites_get": {
                List<Map<String, String>> l = new ArrayList<Map<String, String>>();
                for (Map<String, String> s : t("site"))
                    if (p.get("user_id") != null && Arrays.asList(list(s.get("users"))).contains(p.get("user_id").trim()))
                        l.add(pick(s, "sites_id", "sites_name"));
                return rows(l);
            }
            case "sites_area_list/sites_area_get": {
                List<Map<String, String>> l = new ArrayList<Map<String, String>>();
                for (Map<String, String> a : where("area", "sites_id", p.get("sites_id")))
                    l.add(pick(a, "sites_wbs_areas_id", "sites_wbs_areas_name"));
                return rows(l);
            }
            case "section_incharge_list/section_incharge_get": {
                Map<String, String> area = find("area", "sites_wbs_areas_id", p.get("sites_wbs_areas_id"));
                List<Map<String, String>> l = new ArrayList<Map<String, String>>();
                if (area != null && (blank(p.get("sites_id")) || area.get("sites_id").equals(p.get("sites_id").trim())))
                    for (Map<String, String> i : where("incharge", "sites_wbs_areas_id", area.get("sites_wbs_areas_id")))
                        l.add(rec("user_id", i.get("user_id"), "section_engineer", userName(i.get("user_id"))));
                return rows(l);
            }
            case "site_engineer_list/site_area_based_site_engineer_get": return engineers(p);
            case "abservation_code_list/abservation_code_get": {
                List<Map<String, String>> l = new ArrayList<Map<String, String>>();
                for (Map<String, String> c : t("obscode")) l.add(new LinkedHashMap<String, String>(c));
                return rows(l);
            }
            case "vendor_list/vendor_get": {
                List<Map<String, String>> l = new ArrayList<Map<String, String>>();
                for (Map<String, String> v : t("vendor")) l.add(new LinkedHashMap<String, String>(v));
                return rows(l);
            }
            case "daily_hse_report/daily_hse_report_submit": return dailyReport(p);
            case "risk_level/risk_level_get": return riskLevels(arg(args, 0));
            case "risk_level/risk_level_score_submit": return riskSubmit(p);
            case "credits/credits_get": return credits(arg(args, 0));
            case "credits/credits_score": return creditsSubmit(p);
            case "deduction/deduction_get": return deductions(arg(args, 0));
            case "deduction/deduction_score_submit": return deductionsSubmit(p);
            case "observation/new_observation": return newObservation(p);
            case "observation_list/observation_list": return observationList(args, p);
            case "observation/observation_edit": {
                Map<String, String> o = find("observation", "ua_uc_observation_id", p.get("ua_uc_observation_id"));
                if (o == null) return v1(404, "failed", "Observation not found", null);
                for (String k : new String[]{"risk_factor", "workers_exposed", "total_deduction", "is_repeat", "repeated"})
                    if (!blank(p.get(k))) o.put(k, p.get(k).trim());
                if (!blank(p.get("time_limit"))) o.put("time_limit", hms(p.get("time_limit")));
                if (day(p.get("date")) != null) o.put("created_on", day(p.get("date")) + o.get("created_on").substring(10));
                return ok("Observation updated", null);
            }
            case "observation/observation_status_update": {
                Map<String, String> o = find("observation", "ua_uc_observation_id", p.get("ua_uc_observation_id"));
                if (o == null) return failed("Observation not found");
                if (!blank(p.get("observation_status_id"))) o.put("observation_status_id", p.get("observation_status_id").trim());
                if (!blank(p.get("is_viewed"))) o.put("is_viewed", p.get("is_viewed").trim());
                o.put("updated_by", p.get("user_id"));
                return ok("Observation status updated", null);
            }
            case "observation/observation_remarks": {
                Map<String, String> o = find("observation", "ua_uc_observation_id", p.get("ua_uc_observation_id"));
                if (blank(p.get("remarks"))) return failed("Please enter the remarks");
                if (o == null) return failed("Observation not found");
                o.put("closing_remarks", p.get("remarks").trim());
                o.put("closed_by", p.get("user_id"));
                return ok("Remarks saved", null);
            }
            case "dashboard/countshse": {
                int all = 0, fresh = 0, open = 0, close = 0;
                for (Map<String, String> o : observations(p.get("sites_id"), p.get("from_date"), p.get("to_date"))) {
                    all++;
                    String st = o.get("observation_status_id"), seen = o.get("is_viewed");
                    if ("1".equals(st) && "0".equals(seen)) fresh++;
                    if ("1".equals(st) && "1".equals(seen)) open++;
                    if ("3".equals(st)) close++;
                }
                return json(200, Collections.singletonList(rec("overall", "" + all, "new", "" + fresh, "open", "" + open, "close", "" + close)));
            }
            case "report/get_engineerwise_report": return observationReport(0, arg(args, 0), arg(args, 1), arg(args, 2));
            case "report/get_vendor_report": return observationReport(1, arg(args, 2), arg(args, 0), arg(args, 1));
            case "report/get_incharge_report": return observationReport(2, arg(args, 2), arg(args, 0), arg(args, 1));
            case "report/getinchargescorereport": return scoreReport(true, arg(args, 2), arg(args, 0), arg(args, 1));
            case "report/getengineerwisescorereport": return scoreReport(false, arg(args, 2), arg(args, 0), arg(args, 1));
            default: return null;
        }
    }

    private Reply login(Map<String, String> p) {
        Map<String, String> u = find("user", "username", p.get("username"));
        if (u == null || !u.get("password").equals(p.get("password"))) return failed("Invalid username or password");
        if (!"1".equals(u.get("verified"))) return failed("Access not verified. Request access first.");
        Map<String, String> d = pick(u, "user_id", "name", "role_id", "create_o", "close_o", "create_s", "view_report", "pro_pic", "edit_o_date");
        return ok("Login successful", d);
    }

    private Reply engineers(Map<String, String> p) {
        String site = p.get("sites_id"), incharge = p.get("sites_in_charge_id"), area = p.get("sites_wbs_areas_id");
        List<Map<String, String>> l = new ArrayList<Map<String, String>>();
        List<String> seen = new ArrayList<String>();
        for (Map<String, String> e : t("engineer")) {
            Map<String, String> a = find("area", "sites_wbs_areas_id", e.get("sites_wbs_areas_id"));
            if (!blank(site) && (a == null || !a.get("sites_id").equals(site.trim()))) continue;
            if (!blank(incharge) && !incharge.trim().equals(e.get("sites_in_charge_id"))) continue;
            if (!blank(area) && !area.trim().equals(e.get("sites_wbs_areas_id"))) continue;
            if (seen.contains(e.get("user_id"))) continue;
            seen.add(e.get("user_id"));
            l.add(rec("user_id", e.get("user_id"), "sites_engineer", userName(e.get("user_id")),
                    "sites_in_charge_id", e.get("sites_in_charge_id")));
        }
        return rows(l);
    }

    private Reply dailyReport(Map<String, String> p) {
        String site = p.get("sites_id"), area = p.get("sites_wbs_areas_id"), eng = p.get("sites_engineers_id"),
                sup = p.get("hse_supervisior_id"), raw = blank(p.get("datetime")) ? p.get("date") : p.get("datetime");
        if (blank(site) || blank(area) || blank(eng) || blank(sup) || blank(raw)) return failed("All fields are required");
        String date = day(raw);
        if (date == null) return failed("Invalid date");
        Map<String, String> a = find("area", "sites_wbs_areas_id", area);
        if (a == null || !a.get("sites_id").equals(site.trim())) return failed("Unknown site or area");
        for (Map<String, String> r : t("report"))
            if (r.get("sites_id").equals(site.trim()) && r.get("sites_wbs_areas_id").equals(area.trim())
                    && r.get("sites_engineers_id").equals(eng.trim()) && r.get("hse_supervisior_id").equals(sup.trim())
                    && r.get("date").equals(date))
                return ok("Daily report loaded", rec("daily_hse_report_id", r.get("daily_hse_report_id")));
        Map<String, String> r = rec("daily_hse_report_id", newId("report"), "sites_id", site.trim(),
                "sites_wbs_areas_id", area.trim(), "sites_engineers_id", eng.trim(), "hse_supervisior_id", sup.trim(), "date", date);
        t("report").add(r);
        return ok("Daily report created", rec("daily_hse_report_id", r.get("daily_hse_report_id")));
    }

    /** A daily report by its own id, or the report of an observation with that id. */
    private Map<String, String> reportFor(String id) {
        Map<String, String> r = find("report", "daily_hse_report_id", id);
        Map<String, String> o = find("observation", "ua_uc_observation_id", id);
        return r != null ? r : o != null ? find("report", "daily_hse_report_id", o.get("daily_hse_report_id")) : null;
    }

    private List<Map<String, String>> risksByMark() {
        List<Map<String, String>> l = new ArrayList<Map<String, String>>(t("risk"));
        Collections.sort(l, (x, y) -> Double.compare(num(y.get("risk_mark")), num(x.get("risk_mark"))));
        return l;
    }

    private Reply riskLevels(String id) {
        Map<String, String> r = reportFor(id);
        List<Map<String, String>> l = new ArrayList<Map<String, String>>();
        for (Map<String, String> k : risksByMark()) {
            Map<String, String> row = pick(k, "risk_level_id", "risk_level", "risk_mark");
            String rid = k.get("risk_level_id");
            row.put("exposed_worker", r == null ? null : r.get("a_ew_" + rid));
            row.put("score", r == null ? null : r.get("a_score_" + rid));
            row.put("total_risk_score", r == null ? null : r.get("a_total"));
            l.add(row);
        }
        return ok("Risk levels", l);
    }

    private Reply riskSubmit(Map<String, String> p) {
        Map<String, String> r = find("report", "daily_hse_report_id", p.get("daily_hse_report_id"));
        if (r == null) return failed("Unknown daily report");
        String[] ids = list(p.get("risk_level_id")), ew = list(p.get("exposed_worker")), rf = list(p.get("risk_factor"));
        if (ids.length == 0 || ew.length != ids.length || rf.length != ids.length) return failed("The risk lists must have one entry per risk level");
        for (String id : ids) if (find("risk", "risk_level_id", id) == null) return failed("Unknown risk level " + id);
        double total = 0;
        for (int i = 0; i < ids.length; i++) {
            double score = num(ew[i]) * num(rf[i]);
            r.put("a_ew_" + ids[i], fmt(num(ew[i])));
            r.put("a_score_" + ids[i], fmt(score));
            total += score;
        }
        r.put("a_total", fmt(total));
        return ok("Section A saved", null, "total_risk_score", fmt(total));
    }

    private Reply credits(String id) {
        Map<String, String> r = reportFor(id);
        List<Map<String, String>> l = new ArrayList<Map<String, String>>();
        for (Map<String, String> c : t("credit")) {
            Map<String, String> row = pick(c, "credits_id", "credit_category", "credit_max_score");
            row.put("total_score", r == null ? null : r.get("b_" + c.get("credits_id")));
            row.put("total_credit_score", r == null ? null : r.get("b_total"));
            l.add(row);
        }
        return ok("Credits", l);
    }

    private Reply creditsSubmit(Map<String, String> p) {
        Map<String, String> r = find("report", "daily_hse_report_id", p.get("daily_hse_report_id"));
        if (r == null) return failed("Unknown daily report");
        String[] ids = list(p.get("credits_id")), ts = list(p.get("total_score"));
        if (ids.length == 0 || ts.length != ids.length) return failed("The credit lists must have one entry per credit");
        for (int i = 0; i < ids.length; i++) {
            Map<String, String> c = find("credit", "credits_id", ids[i]);
            if (c == null) return failed("Unknown credit " + ids[i]);
            if (num(ts[i]) > num(c.get("credit_max_score")))
                return failed(c.get("credit_category") + ": the score " + ts[i] + " is above its maximum of " + c.get("credit_max_score"));
        }
        double total = 0;
        for (int i = 0; i < ids.length; i++) {
            r.put("b_" + ids[i], fmt(num(ts[i])));
            total += num(ts[i]);
        }
        r.put("b_total", fmt(total));
        return ok("Section B saved", null, "total_credit_score", fmt(total));
    }

    private double observationDeductions(Map<String, String> r) {
        double d = 0;
        for (Map<String, String> o : where("observation", "daily_hse_report_id", r.get("daily_hse_report_id")))
            d += num(o.get("total_deduction"));
        return d;
    }

    private Reply deductions(String id) {
        Map<String, String> r = reportFor(id);
        boolean saved = r != null && "1".equals(r.get("c_saved"));
        List<Map<String, String>> l = new ArrayList<Map<String, String>>();
        for (Map<String, String> d : t("deduction")) {
            Map<String, String> row = pick(d, "deductions_id", "deductions");
            row.put("total_score", saved ? r.get("c_" + d.get("deductions_id"))
                    : r != null && l.isEmpty() ? fmt(observationDeductions(r)) : null);
            l.add(row);
        }
        return ok("Deductions", l);
    }

    private Reply deductionsSubmit(Map<String, String> p) {
        Map<String, String> r = find("report", "daily_hse_report_id", p.get("daily_hse_report_id"));
        if (r == null) return failed("Unknown daily report");
        String[] ids = list(p.get("deductions_id")), ts = list(p.get("total_score"));
        if (ids.length == 0 || ts.length != ids.length) return failed("The deduction lists must have one entry per deduction");
        for (String id : ids) if (find("deduction", "deductions_id", id) == null) return failed("Unknown deduction " + id);
        for (int i = 0; i < ids.length; i++) r.put("c_" + ids[i], fmt(num(ts[i])));
        r.put("c_saved", "1");
        r.put("fatal", "1".equals(or(p.get("fatal"), "0")) ? "1" : "0");
        return ok("Section C saved", null);
    }

    /** Section C if saved, else the report's observation deductions; used by the score charts. */
    private double reportDeductions(Map<String, String> r) {
        if (!"1".equals(r.get("c_saved"))) return observationDeductions(r);
        double d = 0;
        for (Map<String, String> x : t("deduction")) d += num(r.get("c_" + x.get("deductions_id")));
        return d;
    }

    // ---------------------------------------------------------------- observations

    private Reply newObservation(Map<String, String> p) {
        Map<String, String> r = find("report", "daily_hse_report_id", p.get("daily_hse_report_id"));
        if (r == null) return v1(400, "failed", "Unknown daily report; create the daily report first", null);
        String date = day(p.get("datetime"));
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        String images = or(p.get("images"), "");
        Map<String, String> o = rec("ua_uc_observation_id", newId("observation"),
                "daily_hse_report_id", r.get("daily_hse_report_id"),
                "abservation_code", or(p.get("abservation_code"), ""),
                "vendor_id", or(p.get("vendor_id"), ""),
                "workers_exposed", or(p.get("workers_exposed"), "0"),
                "risk_factor", or(p.get("risk_factor"), "0"),
                "total_deduction", or(p.get("total_deduction"), "0"),
                "time_limit", hms(p.get("time_limit")),
                "observation_status_id", "1",
                "created_on", (date != null ? date : now.substring(0, 10)) + now.substring(10),
                "created_by", or(p.get("login_user_id"), ""),
                "is_viewed", "0",
                "is_repeat", or(p.get("is_repeat"), "0"),
                "repeated", or(p.get("repeated"), "0"),
                "section_incharge_id", or(p.get("section_incharge_id"), ""),
                "observation_remarks", or(p.get("observation_remarks"), ""),
                "images", String.valueOf(images.isEmpty() ? 0 : list(images).length));
        o.put("closing_remarks", null);
        t("observation").add(o);
        return ok("Observation created", null, "ua_uc_observation_id", o.get("ua_uc_observation_id"));
    }

    /** Observations of a site (blank = all) whose created_on day lies within the dates (blank/"null" = open). */
    private List<Map<String, String>> observations(String site, String from, String to) {
        String f = day(from), u = day(to);
        List<Map<String, String>> l = new ArrayList<Map<String, String>>();
        for (Map<String, String> o : t("observation")) {
            Map<String, String> r = find("report", "daily_hse_report_id", o.get("daily_hse_report_id"));
            if (!blank(site) && (r == null || !site.trim().equals(r.get("sites_id")))) continue;
            if (within(o.get("created_on").substring(0, 10), f, u)) l.add(o);
        }
        return l;
    }

    private Map<String, String> observationRow(Map<String, String> o, boolean full) {
        Map<String, String> r = find("report", "daily_hse_report_id", o.get("daily_hse_report_id"));
        Map<String, String> v = find("vendor", "vendor_id", o.get("vendor_id"));
        Map<String, String> row = pick(o, "ua_uc_observation_id", "daily_hse_report_id", "abservation_code", "workers_exposed",
                "risk_factor", "total_deduction", "time_limit", "observation_status_id", "created_on", "created_by", "is_viewed");
        row.put("vendor_code", v == null ? "" : v.get("vendor_code"));
        row.put("Supervisor", r == null ? "" : userName(r.get("hse_supervisior_id")));
        row.put("siteEngineer", r == null ? "" : userName(r.get("sites_engineers_id")));
        row.put("is_repeat", o.get("is_repeat"));
        row.put("repeated", o.get("repeated"));
        if (full) {
            row.put("observation_remarks", o.get("observation_remarks"));
            row.put("closing_remarks", o.get("closing_remarks"));
        }
        return row;
    }

    private Reply observationList(List<String> args, Map<String, String> p) {
        if (!args.isEmpty()) {
            Map<String, String> o = find("observation", "ua_uc_observation_id", args.get(0));
            if (o == null) return v1(200, "failed", "Observation not found", new ArrayList<Object>());
            return ok("Observation", Collections.singletonList(observationRow(o, true)));
        }
        String status = p.get("observation_status_id"), viewed = p.get("is_viewed");
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        for (Map<String, String> o : observations(p.get("sites_id"), p.get("from_date"), p.get("to_date")))
            if ((blank(status) || status.trim().equals(o.get("observation_status_id")))
                    && (blank(viewed) || viewed.trim().equals(o.get("is_viewed"))))
                found.add(o);
        Collections.sort(found, (x, y) -> {
            int c = y.get("created_on").compareTo(x.get("created_on"));
            return c != 0 ? c : Integer.parseInt(y.get("ua_uc_observation_id")) - Integer.parseInt(x.get("ua_uc_observation_id"));
        });
        List<Map<String, String>> l = new ArrayList<Map<String, String>>();
        for (Map<String, String> o : found) l.add(observationRow(o, false));
        return ok(l.isEmpty() ? "No observations found" : "Observations", l);
    }

    // ---------------------------------------------------------------- report pages

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Reply page(int status, String title, String sub, String[] head, List<String[]> rows, String empty) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>").append(esc(title))
                .append("</title><style>body{font-family:sans-serif;margin:8px}table{border-collapse:collapse;width:100%}"
                        + "th,td{border:1px solid #999;padding:4px;text-align:left}th{background:#eee}</style></head><body><h3>")
                .append(esc(title)).append("</h3><p>").append(esc(sub)).append("</p><table><tr>");
        for (String h : head) b.append("<th>").append(esc(h)).append("</th>");
        b.append("</tr>");
        if (rows.isEmpty()) b.append("<tr><td colspan=\"").append(head.length).append("\">").append(esc(empty)).append("</td></tr>");
        for (String[] r : rows) {
            b.append("<tr>");
            for (String c : r) b.append("<td>").append(esc(c)).append("</td>");
            b.append("</tr>");
        }
        return new Reply(status, "text/html", b.append("</table></body></html>").toString());
    }

    private static String period(String from, String to) {
        String f = day(from), u = day(to);
        return f == null && u == null ? "all dates" : f == null ? "up to " + u : u == null ? "from " + f : f + " to " + u;
    }

    /** Per engineer (0), vendor (1) or section incharge (2): observations, open, closed, total deduction. */
    private Reply observationReport(int by, String site, String from, String to) {
        String[] what = {"Engineer", "Vendor", "Section incharge"};
        TreeMap<String, double[]> g = new TreeMap<String, double[]>();
        for (Map<String, String> o : observations(site, from, to)) {
            Map<String, String> r = find("report", "daily_hse_report_id", o.get("daily_hse_report_id"));
            Map<String, String> v = find("vendor", "vendor_id", o.get("vendor_id"));
            String name = by == 0 ? userName(r == null ? null : r.get("sites_engineers_id"))
                    : by == 1 ? (v == null ? "-" : v.get("vendor_code")) : userName(o.get("section_incharge_id"));
            double[] c = g.get(name);
            if (c == null) g.put(name, c = new double[4]);
            c[0]++;
            if ("1".equals(o.get("observation_status_id"))) c[1]++;
            if ("3".equals(o.get("observation_status_id"))) c[2]++;
            c[3] += num(o.get("total_deduction"));
        }
        return table(what[by] + "-wise observation report", siteName(site) + ", " + period(from, to),
                new String[]{what[by], "Observations", "Open", "Closed", "Total deduction"}, g, "No observations in this period");
    }

    /** Per section incharge or engineer: the daily scores (credits minus deductions, 0 on a fatal day) summed. */
    private Reply scoreReport(boolean incharge, String site, String from, String to) {
        String f = day(from), u = day(to);
        TreeMap<String, double[]> g = new TreeMap<String, double[]>();
        for (Map<String, String> r : t("report")) {
            if (!blank(site) && !site.trim().equals(r.get("sites_id")) || !within(r.get("date"), f, u)) continue;
            Map<String, String> i = find("incharge", "sites_wbs_areas_id", r.get("sites_wbs_areas_id"));
            String name = userName(incharge ? (i == null ? null : i.get("user_id")) : r.get("sites_engineers_id"));
            double credit = num(r.get("b_total")), ded = reportDeductions(r);
            double[] c = g.get(name);
            if (c == null) g.put(name, c = new double[4]);
            c[0]++;
            c[1] += credit;
            c[2] += ded;
            c[3] += "1".equals(r.get("fatal")) ? 0 : credit - ded;
        }
        String who = incharge ? "Section incharge" : "Engineer";
        return table(who + "-wise score report", siteName(site) + ", " + period(from, to),
                new String[]{who, "Daily reports", "Credit score", "Deductions", "Score"}, g, "No score cards in this period");
    }

    private static Reply table(String title, String sub, String[] head, TreeMap<String, double[]> g, String empty) {
        List<String[]> rows = new ArrayList<String[]>();
        double[] sum = new double[4];
        for (Map.Entry<String, double[]> e : g.entrySet()) {
            double[] c = e.getValue();
            rows.add(new String[]{e.getKey(), fmt(c[0]), fmt(c[1]), fmt(c[2]), fmt(c[3])});
            for (int i = 0; i < 4; i++) sum[i] += c[i];
        }
        if (!rows.isEmpty()) rows.add(new String[]{"Total", fmt(sum[0]), fmt(sum[1]), fmt(sum[2]), fmt(sum[3])});
        return page(200, title, sub, head, rows, empty);
    }

    // ---------------------------------------------------------------- V2

    private Reply v2(String key, List<String> args, Map<String, String> p) {
        switch (key) {
            case "audit/getaudits": {
                List<Map<String, String>> l = new ArrayList<Map<String, String>>();
                for (Map<String, String> a : t("audit")) l.add(pick(a, "audit_id", "audit_name", "Auditor", "Auditee", "status"));
                return list2(l);
            }
            case "elementlist/getelementlist": {
                List<Map<String, String>> l = new ArrayList<Map<String, String>>();
                for (Map<String, String> e : t("element")) l.add(pick(e, "audit_element_id", "audit_element"));
                return list2(l);
            }
            case "audit/getidbasedaudits": {
                Map<String, String> a = find("audit", "audit_id", p.get("audit_id"));
                return a == null ? bad(404, "Audit not found") : json(200, Collections.singletonList(pick(a, "audit_id", "status")));
            }
            case "sub_element/getsubelement": {
                Map<String, String> a = find("audit", "audit_id", p.get("audit_id"));
                if (a == null) return bad(404, "Audit not found");
                List<Map<String, String>> l = new ArrayList<Map<String, String>>();
                for (Map<String, String> s : where("subelement", "audit_element_id", p.get("element_id"))) {
                    Map<String, String> sum = summaryOf(a, s);
                    Map<String, String> row = pick(s, "audit_sub_elements_id", "audit_sub_element", "maximum_score");
                    row.put("audit_summary_id", sum == null ? null : sum.get("audit_summary_id"));
                    row.put("score_award", sum == null ? null : sum.get("score_award"));
                    l.add(row);
                }
                return list2(l);
            }
            case "sub_element/editauditsummary": return markNotApplicable(p);
            case "sub_element/getsubelementidbase": {
                Map<String, String> a = find("audit", "audit_id", p.get("audit_id"));
                Map<String, String> s = find("subelement", "audit_sub_elements_id", p.get("audit_sub_elements_id"));
                if (a == null || s == null) return bad(404, "Sub-element not found");
                Map<String, String> sum = summaryOf(a, s);
                Map<String, String> h = sum == null ? null : find("hazard", "classification_of_hazard_id", sum.get("hazard"));
                Map<String, String> row = pick(s, "audit_sub_element", "maximum_score");
                row.put("score_award", sum == null ? null : sum.get("score_award"));
                row.put("remarks", sum == null ? null : sum.get("remarks"));
                row.put("is_aoi", sum == null ? "0" : sum.get("is_aoi"));
                row.put("Classification_of_hazard", h == null ? null : h.get("classification_of_hazard").toLowerCase(Locale.ROOT));
                return json(200, Collections.singletonList(row));
            }
            case "sub_element/auditscore": return auditScore(p);
            case "audit/getclasshazard": {
                List<Map<String, String>> l = new ArrayList<Map<String, String>>();
                for (Map<String, String> h : t("hazard")) l.add(new LinkedHashMap<String, String>(h));
                return list2(l);
            }
            case "audit/getauditsummary": {
                List<Map<String, String>> l = new ArrayList<Map<String, String>>();
                for (Map<String, String> s : where("summary", "audit_id", p.get("audit_id"))) {
                    if ("1".equals(s.get("na"))) continue;
                    Map<String, String> sub = find("subelement", "audit_sub_elements_id", s.get("audit_sub_elements_id"));
                    l.add(rec("audit_sub_element", sub.get("audit_sub_element"), "maximum_score", s.get("maximum_score"),
                            "score_award", s.get("score_award")));
                }
                return list2(l);
            }
            case "audit/getprovisions": {
                Map<String, String> a = find("audit", "audit_id", p.get("audit_id"));
                return a == null ? bad(404, "Audit not found") : json(200, Collections.singletonList(pick(a, "audit_id", "provisions")));
            }
            case "audit/provideprovisions": {
                Map<String, String> a = find("audit", "audit_id", p.get("audit_id"));
                if (a == null) return bad(400, "Unknown audit");
                if (blank(p.get("provisions"))) return bad(400, "Please enter the provisions");
                a.put("provisions", p.get("provisions").trim());
                a.put("provisions_by", p.get("created_by"));
                a.put("status", "10");
                return done("Provisions saved");
            }
            case "clauseof_ohsas/get_clauseof_ohsas": {
                List<Map<String, String>> l = new ArrayList<Map<String, String>>();
                for (Map<String, String> c : t("clause")) l.add(new LinkedHashMap<String, String>(c));
                return list2(l);
            }
            case "createncr/insertncr": {
                if (blank(p.get("what_is_nc")) || blank(p.get("audit_id"))) return bad(400, "Please enter the non-conformance");
                if (find("audit", "audit_id", p.get("audit_id")) == null) return bad(400, "Unknown audit");
                String upload = or(p.get("upload_path"), "");
                Map<String, String> n = rec("ncr_id", newId("ncr"), "audit_id", p.get("audit_id").trim(),
                        "what_is_nc", p.get("what_is_nc").trim(), "date_action", or(day(p.get("date_action")), or(p.get("date_action"), "")),
                        "created_by", or(p.get("cteated_by"), ""), "upload", "1".equals(p.get("is_image")) && !upload.isEmpty()
                                ? "image (" + upload.length() + " characters of base64)" : upload,
                        "cor_prev_action", or(p.get("cor_prev_action"), ""), "legal_other_req", or(p.get("legal_other_req"), ""),
                        "completion_date", or(day(p.get("completion_date")), or(p.get("completion_date"), "")),
                        "m_clauseof_ohsas_id", p.get("m_clauseof_ohsas_id"),
                        "classification_of_hazard_id", p.get("classification_of_hazard_id"), "status", "1");
                t("ncr").add(n);
                return done("NCR created", "ncr_id", n.get("ncr_id"));
            }
            case "createncr/getncr": {
                List<Map<String, String>> l = new ArrayList<Map<String, String>>();
                for (Map<String, String> n : where("ncr", "audit_id", p.get("audit_id"))) l.add(pick(n, "ncr_id", "what_is_nc", "status"));
                return list2(l);
            }
            case "createncr/ncractiontaken":
                return actionTaken(find("ncr", "ncr_id", p.get("ncr_id")), "status", "NCR", p);
            case "createncr/ncrstatusupdate":
                return statusUpdate(find("ncr", "ncr_id", p.get("ncr_id")), "status", p.get("status"), "NCR");
            case "positivepoints/getpositivepoints": {
                List<Map<String, String>> l = new ArrayList<Map<String, String>>();
                for (Map<String, String> x : where("point", "audit_id", p.get("audit_id")))
                    l.add(pick(x, "positive_point_id", "postive_point", "ClassificationType"));
                return list2(l);
            }
            case "positivepoints/insertpositivepoint":
            case "positivepoints/updatepositivepoint": {
                boolean insert = key.endsWith("insertpositivepoint");
                Map<String, String> x = insert ? null : find("point", "positive_point_id", p.get("positive_point_id"));
                if (insert ? find("audit", "audit_id", p.get("audit_id")) == null : x == null)
                    return bad(400, insert ? "Unknown audit" : "Unknown positive point");
                if (blank(p.get("postive_point"))) return bad(400, "Please enter the positive point");
                if (!CLASSIFICATIONS.contains(or(p.get("ClassificationType"), ""))) return bad(400, "Please choose a classification");
                if (insert) {
                    x = rec("positive_point_id", newId("point"), "audit_id", p.get("audit_id").trim(), "created_by", p.get("created_by"));
                    t("point").add(x);
                }
                x.put("postive_point", p.get("postive_point").trim());
                x.put("ClassificationType", p.get("ClassificationType").trim());
                return done(insert ? "Positive point added" : "Positive point updated", "positive_point_id", x.get("positive_point_id"));
            }
            case "areaofimprovement/getaoi": {
                List<Map<String, String>> l = new ArrayList<Map<String, String>>();
                for (Map<String, String> s : where("summary", "audit_id", p.get("audit_id")))
                    if ("1".equals(s.get("is_aoi"))) l.add(pick(s, "audit_summary_id", "remarks", "aoi_status", "created_by"));
                return list2(l);
            }
            case "areaofimprovement/aoiactiontaken":
                return actionTaken(aoi(p.get("audit_summary_id")), "aoi_status", "area of improvement", p);
            case "areaofimprovement/aoistatusupdate":
                return statusUpdate(aoi(p.get("audit_summary_id")), "aoi_status", p.get("aoi_status"), "area of improvement");
            case "inspection/getinspection": {
                List<Map<String, String>> l = new ArrayList<Map<String, String>>();
                for (Map<String, String> i : t("inspection")) {
                    Map<String, String> row = pick(i, "inspection_id", "inspection_category", "inspection_category_id");
                    row.put("sites_name", siteName(i.get("sites_id")));
                    row.putAll(pick(i, "inspection_team", "compliance_by", "inspection_date", "status_id"));
                    l.add(row);
                }
                return list2(l);
            }
            case "unstatisfactory/getunsatisfactory": {
                if (find("inspection", "inspection_id", p.get("inspection_id")) == null) return bad(404, "Inspection not found");
                List<Map<String, String>> l = new ArrayList<Map<String, String>>();
                for (Map<String, String> it : unsatisfactory(p.get("inspection_id")))
                    l.add(rec("inspection_application_id", it.get("inspection_application_id"), "checklist_item", it.get("checklist_item"),
                            "action_taken", or(it.get("action_taken"), ""), "status", it.get("action_taken") == null ? "1" : "2"));
                return list2(l);
            }
            case "unstatisfactory/createactiontaken": return inspectionAction(p);
            case "inspection/inspectionapplication": return inspectionPage(p.get("inspection_id"));
            default: return null;
        }
    }

    private Map<String, String> summaryOf(Map<String, String> audit, Map<String, String> sub) {
        for (Map<String, String> s : where("summary", "audit_id", audit.get("audit_id")))
            if (sub.get("audit_sub_elements_id").equals(s.get("audit_sub_elements_id"))) return s;
        return null;
    }

    /** "1" once every sub-element has a summary, "3" once any is scored, else "0"; "10" (completed) stays. */
    private void updateAuditStatus(Map<String, String> a) {
        if ("10".equals(a.get("status"))) return;
        List<Map<String, String>> sums = where("summary", "audit_id", a.get("audit_id"));
        boolean scored = false;
        for (Map<String, String> s : sums) scored |= !"1".equals(s.get("na"));
        a.put("status", !t("subelement").isEmpty() && sums.size() >= t("subelement").size() ? "1" : scored ? "3" : "0");
    }

    private Reply markNotApplicable(Map<String, String> p) {
        Map<String, String> a = find("audit", "audit_id", p.get("audit_id"));
        Map<String, String> sub = find("subelement", "audit_sub_elements_id", p.get("audit_sub_elements_id"));
        if (a == null || sub == null) return bad(400, "Unknown audit or sub-element");
        Map<String, String> s = summaryOf(a, sub);
        if ("1".equals(p.get("status_id"))) {
            if (s == null) {
                s = rec("audit_summary_id", newId("summary"), "audit_id", a.get("audit_id"),
                        "audit_sub_elements_id", sub.get("audit_sub_elements_id"), "created_by", a.get("auditor_id"));
                t("summary").add(s);
            }
            s.putAll(rec("maximum_score", sub.get("maximum_score"), "score_award", "0", "is_aoi", "0", "na", "1"));
        } else if ("0".equals(p.get("status_id"))) {
            if (s != null && "1".equals(s.get("na"))) t("summary").remove(s);
        } else {
            return bad(400, "status_id must be 1 (not applicable) or 0");
        }
        updateAuditStatus(a);
        return json(200, Collections.singletonList(rec("message", "updated")));
    }

    private Reply auditScore(Map<String, String> p) {
        Map<String, String> a = find("audit", "audit_id", p.get("audit_id"));
        Map<String, String> sub = find("subelement", "audit_sub_elements_id", p.get("audit_sub_elements_id"));
        if (a == null || sub == null) return bad(400, "Unknown audit or sub-element");
        String award = p.get("score_award");
        if (blank(award) || !isNum(award) || num(award) < 0) return bad(400, "Please enter a valid score");
        if (num(award) > num(sub.get("maximum_score")))
            return bad(400, "The score cannot be more than the maximum score " + sub.get("maximum_score"));
        Map<String, String> s = summaryOf(a, sub);
        if (!blank(p.get("audit_summary_id"))) {
            Map<String, String> given = find("summary", "audit_summary_id", p.get("audit_summary_id"));
            if (given == null || given != s) return bad(400, "Unknown audit summary");
        }
        if (s == null) {
            s = rec("audit_summary_id", newId("summary"), "audit_id", a.get("audit_id"),
                    "audit_sub_elements_id", sub.get("audit_sub_elements_id"), "created_by", a.get("auditor_id"));
            t("summary").add(s);
        }
        boolean aoi = "1".equals(or(p.get("is_aoi"), "0"));
        if (aoi && !"1".equals(s.get("is_aoi"))) s.put("aoi_status", "1");
        // The awarded score is kept as an integer column keeps it: rounded to a whole number.
        s.putAll(rec("maximum_score", sub.get("maximum_score"), "score_award", String.valueOf(Math.round(num(award))), "remarks", or(p.get("remarks"), ""),
                "is_aoi", aoi ? "1" : "0", "hazard", blank(p.get("Classification_of_hazard")) ? null : p.get("Classification_of_hazard").trim(),
                "na", "0"));
        updateAuditStatus(a);
        return done("Score saved", "audit_summary_id", s.get("audit_summary_id"), "status", a.get("status"));
    }

    private Map<String, String> aoi(String summaryId) {
        Map<String, String> s = find("summary", "audit_summary_id", summaryId);
        return s != null && "1".equals(s.get("is_aoi")) ? s : null;
    }

    /** NCR or area of improvement: store the action, status "2". */
    private Reply actionTaken(Map<String, String> x, String statusField, String what, Map<String, String> p) {
        if (x == null) return bad(400, "Unknown " + what);
        if (blank(p.get("action_taken"))) return bad(400, "Please enter the action taken");
        x.put("action_taken", p.get("action_taken").trim());
        x.put("action_by", p.get("created_by"));
        x.put(statusField, "2");
        return done("Action taken saved");
    }

    /** NCR or area of improvement: close ("10") or reopen ("3"), only from status "2". */
    private Reply statusUpdate(Map<String, String> x, String statusField, String status, String what) {
        if (x == null) return bad(400, "Unknown " + what);
        if (!"10".equals(or(status, "")) && !"3".equals(or(status, ""))) return bad(400, "Choose close or reopen");
        if (!"2".equals(x.get(statusField))) return bad(400, "Only an " + what + " with an action taken can be closed or reopened");
        x.put(statusField, status.trim());
        return done("Status updated");
    }

    private List<Map<String, String>> unsatisfactory(String inspectionId) {
        List<Map<String, String>> l = new ArrayList<Map<String, String>>();
        for (Map<String, String> it : where("item", "inspection_id", inspectionId))
            if ("unsatisfactory".equalsIgnoreCase(it.get("result"))) l.add(it);
        return l;
    }

    private Reply inspectionAction(Map<String, String> p) {
        Map<String, String> it = find("item", "inspection_application_id", p.get("inspection_application_id"));
        if (it == null || !"unsatisfactory".equalsIgnoreCase(it.get("result"))) return bad(400, "Unknown unsatisfactory checklist item");
        if (blank(p.get("action_taken"))) return bad(400, "Please enter the action taken");
        String file = or(p.get("file_upload"), "");
        it.put("action_taken", p.get("action_taken").trim());
        it.put("action_by", p.get("created_by"));
        it.put("file_upload", file.length() > 255 ? "image (" + file.length() + " characters of base64)" : file);
        Map<String, String> ins = find("inspection", "inspection_id", it.get("inspection_id"));
        boolean all = true;
        for (Map<String, String> u : unsatisfactory(it.get("inspection_id"))) all &= u.get("action_taken") != null;
        ins.put("status_id", all ? "10" : "3");
        return done("Action taken saved", "status_id", ins.get("status_id"));
    }

    private Reply inspectionPage(String id) {
        Map<String, String> ins = find("inspection", "inspection_id", id);
        if (ins == null) return page(404, "Inspection not found", "No inspection " + or(id, ""), new String[]{"Checklist item"},
                new ArrayList<String[]>(), "Nothing to show");
        List<String[]> rows = new ArrayList<String[]>();
        int n = 0;
        for (Map<String, String> it : where("item", "inspection_id", ins.get("inspection_id")))
            rows.add(new String[]{String.valueOf(++n), it.get("checklist_item"), it.get("result"), or(it.get("action_taken"), "-")});
        return page(200, ins.get("inspection_category") + " inspection", siteName(ins.get("sites_id")) + ", "
                        + ins.get("inspection_date") + ", by " + ins.get("inspection_team") + ", compliance by " + ins.get("compliance_by"),
                new String[]{"#", "Checklist item", "Result", "Action taken"}, rows, "No checklist items");
    }
}
