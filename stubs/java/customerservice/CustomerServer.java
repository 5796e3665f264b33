// Small working replacement of the company's customer web service (shared/SERVER.md), which
// can't be had here. It serves GET <base>/customer/<call>?<parameters> on this machine, reads its
// records from a tab-separated data file (stubs/customer-data.tsv), computes every answer from
// those records and the request, keeps the changes that requests make while it runs, and prints
// one line per request.
// Start: java stubs/java/customerservice/CustomerServer.java [port] [data file]
package customerservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class CustomerServer {

    private static final String[] ACCOUNT_FIELDS = {"고객번호", "상호명", "설치일자", "상호전화", "납입방법", "월정료",
            "공급받는자번호", "사업자상호", "사업자대표자", "사업자주소", "업종", "업태", "전자담당자", "전자이메일", "전자휴대전화"};

    private final Map<String, List<Map<String, String>>> tables;
    private final String syscode;
    /** Push tokens by user id (registrationid_update_FromID_V1). */
    public final Map<String, String> registrations = new HashMap<>();
    /** Customer requests (customer_asnewinput), in the order they came. */
    public final List<Map<String, String>> requests = new ArrayList<>();
    /** Remote arm / release requests (remoterequest), in the order they came. */
    public final List<Map<String, String>> remoteRequests = new ArrayList<>();
    private HttpServer http;

    CustomerServer(Path data) throws IOException {
        tables = load(data);
        syscode = tables.get("회사").get(0).get("시스템코드");
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/customer-data.tsv");
        start(port, data);
        System.out.println("customer service on http://localhost:" + port + "/customer");
    }

    public static CustomerServer start(int port, Path data) throws IOException {
        CustomerServer server = new CustomerServer(data);
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.http.createContext("/customer/", server::handle);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** "@table<TAB>field..." starts a table; the lines after it are its rows; "#" starts a comment. */
    static Map<String, List<Map<String, String>>> load(Path file) throws IOException {
        Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
        String[] header = null;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] cells = line.split("\t", -1);
            if (cells[0].startsWith("@")) {
                header = cells;
                tables.put(cells[0].substring(1), new ArrayList<>());
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 1; i < header.length; i++) row.put(header[i], i - 1 < cells.length ? cells[i - 1].trim() : "");
            tables.get(header[0].substring(1)).add(row);
        }
        return tables;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring("/customer/".length());
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        Map<String, String> shown = new LinkedHashMap<>(q);
        shown.computeIfPresent("pass", (k, v) -> "****");
        System.out.println("customer service: " + call + " " + shown);
        int status = 200;
        String body;
        try {
            synchronized (this) {
                body = answer(call, q);
            }
        } catch (RuntimeException e) {
            status = 500;
            body = "<error>" + escape(String.valueOf(e.getMessage())) + "</error>";
        }
        if (body == null) {
            status = 404;
            body = "<error>no such call</error>";
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            q.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    String answer(String call, Map<String, String> q) {
        boolean company = syscode.equals(q.get("syscode"));
        String monnum = q.getOrDefault("monnum", "");
        switch (call) {
            case "login_customer":
                return table("리턴로그인마스터", rows("사용자", company, r -> r.get("아이디").equals(q.get("id"))
                        && r.get("암호").equals(q.get("pass"))), "사용자이름", "아이디");
            case "search_customer_list":
                return table("리턴관제마스터", rows("관제", company, r -> r.get("아이디").equals(q.get("id"))),
                        "관제관리번호", "관제상호", "경계상태", "관제실전화번호", "사용회선종류");
            case "registrationid_update_FromID_V1":
                if (!company || rows("사용자", true, r -> r.get("아이디").equals(q.get("userid"))).isEmpty()) return fail();
                registrations.put(q.get("userid"), q.get("RegistrationID"));
                return string(q.get("userid"));
            case "moncustsearch": {
                List<String> numbers = Arrays.asList(monnum.split("/"));
                return table("리턴관제마스터", rows("관제", company, r -> numbers.contains(r.get("관제관리번호"))), "관제관리번호", "관제상호");
            }
            case "search_monbasicinfo":
                return table("리턴관제마스터", ofSite("관제", company, monnum), "관제관리번호", "관제상호", "개통일자");
            case "search_mon_user":
                return table("리턴유저마스터", ofSite("유저", company, monnum),
                        "등록번호", "사용자명", "휴대전화", "계약자와관계", "직급", "비고");
            case "monsinho":
                return table("리턴신호마스터", signals(company, monnum, LocalDate.parse(q.get("day_start")), LocalDate.parse(q.get("day_end"))),
                        "수신일자", "수신시간", "신호명", "비고", "신호구분");
            case "mondvr":
                return table("리턴DVR마스터", ofSite("DVR", company, monnum),
                        "DVR형태", "DVR종류", "접속주소", "접속포트", "접속ID", "접속암호", "DVR종류코드");
            case "search_mon_cust_state": {
                List<Map<String, String>> states = new ArrayList<>();
                for (Map<String, String> r : ofSite("관제", company, monnum)) {
                    states.add(Map.of("현재상태", "true".equals(r.get("경계상태")) ? "경계" : "해제", "사용회선종류", r.get("사용회선종류")));
                }
                return table("리턴상태마스터", states, "현재상태", "사용회선종류");
            }
            case "remoterequest": {
                List<Map<String, String>> sites = ofSite("관제", company, monnum);
                String state = q.get("state");
                if (sites.isEmpty() || !("1".equals(state) || "0".equals(state))) return fail();
                sites.get(0).put("경계상태", "1".equals(state) ? "true" : "false");
                remoteRequests.add(q);
                return string(String.valueOf(remoteRequests.size()));
            }
            case "yongcustsearch": {
                String yongnum = q.getOrDefault("yongnum", "");
                List<String> numbers = Arrays.asList(yongnum.split("/"));
                return table("리턴고객마스터", rows("고객", company, r -> yongnum.isEmpty()
                        ? r.get("휴대전화").equals(q.get("phonecode")) : numbers.contains(r.get("고객번호"))), ACCOUNT_FIELDS);
            }
            case "yongchargesearch": {
                String check = q.getOrDefault("mi_check", "");
                return table("리턴매출마스터", rows("청구", company, r -> r.get("고객번호").equals(q.get("yongnum"))
                        && (check.isEmpty() || r.get("수금").equals(check))), "매출년월", "매출종류", "청구금액", "납입일자", "입금방법");
            }
            case "yongtaxsearch":
                return table("리턴계산서마스터", rows("계산서", company, r -> r.get("고객번호").equals(q.get("yongnum"))),
                        "발행일자", "상호", "합계금액", "품목");
            case "customer_asnewinput":
                if (rows("고객", company, r -> r.get("고객번호").equals(q.get("custnum"))).isEmpty()) return fail();
                requests.add(q);
                return string(String.valueOf(requests.size()));
            case "search_notice": {
                List<Map<String, String>> notices = rows("공지", company, r -> true);
                notices.sort(Comparator.comparing((Map<String, String> r) -> r.get("입력시간")).reversed());
                return table("리턴공지마스터", notices, "제목", "입력시간", "내용");
            }
            default:
                return null;
        }
    }

    /** The rows of a table that match; none where the company code is another one. */
    private List<Map<String, String>> rows(String table, boolean company, Predicate<Map<String, String>> match) {
        if (!company) return new ArrayList<>();
        return tables.get(table).stream().filter(match).collect(Collectors.toCollection(ArrayList::new));
    }

    /** The rows of a table that belong to the site. */
    private List<Map<String, String>> ofSite(String table, boolean company, String monnum) {
        return rows(table, company, r -> r.get("관제관리번호").equals(monnum));
    }

    /** Signals of a site within the days given, newest first; 일전 in the data is days before today. */
    private List<Map<String, String>> signals(boolean company, String monnum, LocalDate from, LocalDate to) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> r : ofSite("신호", company, monnum)) {
            LocalDate day = LocalDate.now().minusDays(Long.parseLong(r.get("일전")));
            if (day.isBefore(from) || day.isAfter(to)) continue;
            Map<String, String> signal = new HashMap<>(r);
            signal.put("수신일자", day + "T00:00:00");
            found.add(signal);
        }
        found.sort(Comparator.comparing((Map<String, String> r) -> r.get("수신일자") + r.get("수신시간")).reversed());
        return found;
    }

    static String table(String name, List<Map<String, String>> rows, String... fields) {
        StringBuilder xml = new StringBuilder("<DataSet xmlns=\"http://tempuri.org/\"><diffgr:diffgram"
                + " xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\" xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\">"
                + "<NewDataSet xmlns=\"\">");
        for (int i = 0; i < rows.size(); i++) {
            xml.append('<').append(name).append(" diffgr:id=\"").append(name).append(i + 1).append("\" msdata:rowOrder=\"").append(i).append("\">");
            for (String field : fields) {
                xml.append('<').append(field).append('>').append(escape(rows.get(i).getOrDefault(field, ""))).append("</").append(field).append('>');
            }
            xml.append("</").append(name).append('>');
        }
        return xml.append("</NewDataSet></diffgr:diffgram></DataSet>").toString();
    }

    static String string(String value) {
        return "<string xmlns=\"http://tempuri.org/\">" + escape(value) + "</string>";
    }

    static String fail() {
        return "<DataSet xmlns=\"http://tempuri.org/\" />";
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
