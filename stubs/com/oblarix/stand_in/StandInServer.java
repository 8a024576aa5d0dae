/*
 * Stand-in for the game's backend. The backend itself is not rebuilt: this is a small HTTP server
 * on 127.0.0.1 that lets the SDK's code run against it. It reads what the SDK sends (form fields
 * game, sign and data, where data is the AES of the params as GameParamDecrypt makes them, and
 * refuses a request whose sign does not match them), keeps
 * what it is given in memory (accounts and their passwords, issued tokens, SMS codes, gift
 * claims, orders, transfer orders, work orders, chat messages, bound accounts) and answers each
 * endpoint in the DataFrameEntity envelope {code, message, data}, where code 200 is success and
 * 400 an unknown token. Fixed catalogue data (gift packs, FAQ, pay channels...) comes from
 * catalogue.json beside this file, read from the class path or else from the source folder.
 * Billing is not rebuilt either: payments answer unpaid; only a test's subclass may override paid().
 */
package com.oblarix.stand_in;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Each request passes through handle(). read() gathers the query, form and multipart fields. It
 * decrypts data into params only when game equals gameId, and it marks the call readable only when
 * the recomputed sign matches. envelope() then runs the route: a thrown Failure becomes its code
 * and message, and any other RuntimeException becomes code 0. Routes answer JSON, pages answer
 * HTML, and /files/ serves uploads. The AES key and IV, here and in read(), are reversed or sliced
 * MD5 hex strings of gameId and gameKey.
 */
public class StandInServer {

    private static final int SUCCESS = 200;
    private static final int FAILED = 0;
    private static final int TOKEN_UNKNOWN = 400;
    /** Rows of /accountList: id and name, the name lowercased being the login type. */
    private static final String[][] BINDINGS = {{"1", "Facebook"}, {"2", "LINE"}, {"3", "Google"}, {"4", "Mobile"}, {"5", "Twitter"}};
    private static final Map<String, String> WORK_STATES = Map.of("0", "Waiting", "1", "In progress", "2", "Closed");

    private final String gameId;
    private final String gameKey;
    private final HttpServer server;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject catalogue = loadCatalogue();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Endpoint> routes = new HashMap<>();
    private final Map<String, Function<Call, String>> pages = new HashMap<>();

    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> votes = new HashMap<>();
    private final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
    private final List<WorkOrder> workOrders = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    /**
     * The counters start afresh with each instance. User ids begin at 100001, so the first tourist
     * is guest100001. nextNumber is shared by pay order numbers, transfer order numbers and upload
     * names.
     */
    private int nextUserId = 100001;
    private int nextWorkId = 1;
    private long nextChatId = 1000001;
    private int nextNumber = 1;

    public StandInServer(String gameId, String gameKey) throws IOException {
        this(gameId, gameKey, 0);
    }

    public StandInServer(String gameId, String gameKey, int port) throws IOException {
        this.gameId = gameId;
        this.gameKey = gameKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);

        routes.put("/api", this::api);
        routes.put("/config", c -> catalogue.get("config"));
        routes.put("/error", this::error);
        routes.put("/menuRed", this::menuRed);
        routes.put("/token", c -> authUser(c.me(), c.p("token")));
        routes.put("/login", this::login);
        routes.put("/register", this::register);
        routes.put("/sms", this::sms);
        routes.put("/mobile", this::mobile);
        routes.put("/resets", this::resets);
        routes.put("/tourist", this::tourist);
        routes.put("/loginthird", this::loginThird);
        routes.put("/apiNew", c -> catalogue.get("contacts"));
        routes.put("/role", this::role);
        routes.put("/payments", c -> c.member(map("list", catalogue.get("payments"))));
        routes.put("/pay", this::pay);
        routes.put("/payMain", c -> c.member(map("info", catalogue.get("transfer"))));
        routes.put("/payRate", this::payRate);
        routes.put("/payAddNew", this::payAddNew);
        routes.put("/transferPayList", c -> map("list", page(c.me().transfers, c, 10), "submitName", "Apply for top-up"));
        routes.put("/package", this::giftPacks);
        routes.put("/packageGameBanner", c -> map("list", catalogue.get("banners")));
        routes.put("/gift", this::claimGift);
        routes.put("/userMainCenter", this::userMainCenter);
        routes.put("/systemMessageList", c -> c.member(map("list", page(catalogue.getAsJsonArray("notices").asList(), c, 10))));
        routes.put("/editPwdInfo", c -> {
            Account a = c.me();
            return map("info", map("nick", a.user, "issetPwd", a.pass == null ? "0" : "1"));
        });
        routes.put("/editAccount", this::editAccount);
        routes.put("/editPwd", this::editPwd);
        routes.put("/accountList", this::accountList);
        routes.put("/accountThird", this::accountThird);
        routes.put("/bind", this::bindMobile);
        routes.put("/serviceMainList", c -> c.member(serviceList(true)));
        routes.put("/serviceMainListNew", c -> serviceList(false));
        routes.put("/serviceQuestionList", c -> map("list", page(catalogue.getAsJsonArray("questions").asList(), c, 10)));
        routes.put("/serviceQuestionSearch", this::questionSearch);
        routes.put("/serviceQuestionInfo", this::questionInfo);
        routes.put("/serviceQuestionInfoOperate", this::questionVote);
        routes.put("/imagesUpload", this::upload);
        routes.put("/serviceWorkOrderAdd", this::workOrderAdd);
        routes.put("/serviceWorkOrderList", this::workOrderList);
        routes.put("/serviceWorkOrderChatInfo", c -> map("info", orderInfo(c.workOrder())));
        routes.put("/serviceWorkOrderChatAdd", this::chatAdd);
        routes.put("/serviceWorkOrderChatListPre", c -> chatList(c, false));
        routes.put("/serviceWorkOrderChatListNext", c -> chatList(c, true));
        routes.put("/serviceWorkOrderChatState", this::chatState);

        for (Map.Entry<String, JsonElement> e : catalogue.getAsJsonObject("pages").entrySet()) {
            JsonArray titleAndText = e.getValue().getAsJsonArray();
            pages.put(e.getKey(), c -> html(titleAndText.get(0).getAsString(), titleAndText.get(1).getAsString(), ""));
        }
        pages.put("/website", this::website);
        pages.put("/payPage", this::payPage);
        pages.put("/conversion", c -> html("Payment", "Other payment methods are not available on this server. Status: unpaid, nothing was charged.",
                payResult(false, false)));
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The address the SDK's paths are appended to, without a trailing slash. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The base URL as the manifest's BaseUrl meta-data carries it (see TinsEquips.getBaseUrl). */
    public String encryptedBaseUrl() {
        String key = new StringBuilder(md5(gameId)).reverse().toString();
        String iv = new StringBuilder(md5(gameKey)).reverse().substring(12, 28);
        return HexFormat.of().formatHex(aes(Cipher.ENCRYPT_MODE, key, iv, getBaseUrl().getBytes(UTF_8)));
    }

    /** Whether orders are paid: never here (billing itself is not rebuilt); only a test's subclass says otherwise. */
    protected boolean paid() {
        return false;
    }

    /** The phone's inbox: the last SMS code issued to a number for a type (login, reset, bind). */
    public String issuedCode(String type, String mobile) {
        return codes.get(type + ":" + mobile);
    }

    /**
     * For tests only, in place of the service's agent (not rebuilt): the agent takes the work order
     * in hand, reads the player's messages and answers with a text message.
     */
    public void serviceReply(int workId, String text) {
        // An unknown workId throws NoSuchElementException. The reply is stored with isOnUserId
        // false, which marks it as coming from the service rather than the player.
        WorkOrder w = workOrders.stream().filter(o -> o.id == workId).findFirst().orElseThrow();
        w.state = "1";
        for (Map<String, Object> m : w.chats) {
            m.put("read", "1");
            m.put("readContent", "Read");
        }
        w.chats.add(map("chatId", String.valueOf(nextChatId++), "contenttype", "0", "content", text, "video", "",
                "isOnUserId", false, "serviceNick", "Service", "avatarImages", "", "title", "", "description", "",
                "questionId", "", "dateStr", now(), "read", "1", "readContent", ""));
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 3) {
            System.err.println("usage: StandInServer <port> <gameId> <gameKey>");
            System.exit(2);
        }
        StandInServer server = new StandInServer(args[1], args[2], Integer.parseInt(args[0]));
        server.start();
        System.out.println(server.getBaseUrl());
        System.out.println("BaseUrl meta-data: " + server.encryptedBaseUrl());
    }

    // ---------------------------------------------------------------- start and background

    private Object api(Call c) {
        JsonObject api = catalogue.getAsJsonObject("api").deepCopy();
        api.addProperty("url", getBaseUrl());
        return api;
    }

    private Object error(Call c) {
        // The report is checked, not kept: nothing reads it.
        if (c.p("error").isEmpty()) throw fail("The report is empty");
        return null;
    }

    private Object menuRed(Call c) {
        Account a = c.me();
        // Item 1 shows a dot while any catalogue gift is unclaimed: with 5 gifts and 2 claimed, 3
        // remain.
        int gifts = catalogue.getAsJsonArray("gifts").size() - a.gifts.size();
        return map("list", List.of(map("id", 1, "isMessage", gifts > 0 ? 1 : 0), map("id", 2, "isMessage", 0),
                map("id", 3, "isMessage", 0), map("id", 4, "isMessage", 0)));
    }

    private Object role(Call c) {
        // The token and the role are checked, not kept: nothing reads them.
        c.me();
        if (c.p("name").isEmpty() || c.p("server").isEmpty()) throw fail("The role needs a name and a server");
        return null;
    }

    // ---------------------------------------------------------------- login and account

    private Object login(Call c) {
        String user = c.p("user");
        if (user.isEmpty() || c.p("pass").isEmpty()) throw fail("Please enter your account and password");
        Account a = find(x -> user.equals(x.user));
        if (a == null) throw fail("This account does not exist");
        if (!c.p("pass").equals(a.pass)) throw fail("Wrong password");
        return signIn(a);
    }

    private Object register(Call c) {
        String user = c.p("user");
        if (user.isEmpty() || c.p("pass").isEmpty()) throw fail("Please enter your account and password");
        if (!c.p("pass").equals(c.p("verify"))) throw fail("The two passwords differ");
        if (find(x -> user.equals(x.user)) != null) throw fail("This account already exists");
        Account a = newAccount(user);
        a.pass = c.p("pass");
        return signIn(a);
    }

    private Object sms(Call c) {
        String mobile = c.p("user");
        String type = c.p("type");
        if (!List.of("login", "reset", "bind").contains(type)) throw fail("Unknown code type");
        if (mobile.isEmpty()) throw fail("Please enter your mobile number");
        Account owner = find(x -> mobile.equals(x.mobile));
        if ("reset".equals(type) && owner == null) throw fail("This mobile number is not bound to any account");
        if ("bind".equals(type) && owner != null && owner != c.me()) throw fail("This mobile number is bound to another account");
        // A new code replaces any earlier one for the same type and number. No code expires here,
        // and time 60 is only reported. The code is printed, not sent.
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(type + ":" + mobile, code);
        System.out.println("stand-in SMS to " + c.p("sms_area") + " " + mobile + ": " + code);
        return map("time", 60, "type", type);
    }

    private Object mobile(Call c) {
        String mobile = c.p("user");
        useCode("login", mobile, c.p("code"));
        Account a = find(x -> mobile.equals(x.mobile));
        if (a == null) {
            a = newAccount(mobile);
            a.mobile = mobile;
        }
        return signIn(a);
    }

    private Object resets(Call c) {
        String mobile = c.p("user");
        if (c.p("pass").isEmpty()) throw fail("Please enter a new password");
        useCode("reset", mobile, c.p("code"));
        Account a = find(x -> mobile.equals(x.mobile));
        if (a == null) throw fail("This mobile number is not bound to any account");
        a.pass = c.p("pass");
        revoke(a);
        return null;
    }

    private Object tourist(Call c) {
        // idfaOnly takes precedence over device. A known id returns its tourist account again.
        String device = c.p("idfaOnly").isEmpty() ? c.p("device") : c.p("idfaOnly");
        Account a = find(x -> device.equals(x.device));
        if (a == null) {
            a = newAccount("guest" + nextUserId);
            a.device = device;
        }
        return signIn(a);
    }

    private Object loginThird(Call c) {
        String type = c.p("login_type");
        String openId = c.p("openid_login_type");
        if (type.isEmpty() || openId.isEmpty()) throw fail("Sign-in failed");
        // The account is found only by the open id under this login type. A new account takes the
        // nickname, or type_user when none is given, through newAccount.
        Account a = find(x -> openId.equals(x.thirds.get(type)));
        if (a == null) {
            a = newAccount(c.p("nickname").isEmpty() ? type + "_user" : c.p("nickname"));
            a.thirds.put(type, openId);
        }
        return signIn(a);
    }

    private Object editAccount(Call c) {
        Account a = c.me();
        String nick = c.p("nick");
        if (a.pass == null) throw fail("Please set a password first");
        if (!a.pass.equals(c.p("pwd"))) throw fail("Wrong password");
        if (nick.isEmpty()) throw fail("Please enter the new account name");
        Account other = find(x -> nick.equals(x.user));
        if (other != null && other != a) throw fail("This account name is taken");
        a.user = nick;
        return null;
    }

    private Object editPwd(Call c) {
        Account a = c.me();
        String pass = c.p("new_pass");
        if (pass.isEmpty()) throw fail("Please enter a new password");
        if (!pass.equals(c.p("q_pass"))) throw fail("The two passwords differ");
        if (a.pass != null && !a.pass.equals(c.p("old_pass"))) throw fail("The original password is wrong");
        a.pass = pass;
        revoke(a);
        return null;
    }

    /** isLogin "1" marks a bound row: the SDK then sends type unbind for it, else bind. */
    private Object accountList(Call c) {
        Account a = c.me();
        List<Object> rows = new ArrayList<>();
        for (String[] b : BINDINGS) {
            // Mobile (id 4) counts as bound when a number is set. The other rows look up thirds by
            // the lowercased name, so LINE matches login type line.
            boolean bound = "4".equals(b[0]) ? !a.mobile.isEmpty() : a.thirds.containsKey(b[1].toLowerCase(Locale.ROOT));
            rows.add(map("id", b[0], "name", b[1], "isLogin", bound ? "1" : "0", "logIn", "", "noLogin", ""));
        }
        return map("list", rows, "questionList", catalogue.get("bindQuestions"));
    }

    private Object accountThird(Call c) {
        Account a = c.me();
        String type = c.p("login_type");
        String openId = c.p("openid_login_type");
        if ("bind".equals(c.p("type"))) {
            if (openId.isEmpty()) throw fail("Sign-in failed");
            Account owner = find(x -> openId.equals(x.thirds.get(type)));
            if (owner != null && owner != a) throw fail("This account is bound to another user");
            a.thirds.put(type, openId);
        } else {
            if (!a.thirds.containsKey(type)) throw fail("This account is not bound");
            // Unbinding is refused when this binding is the account's only way in: no password,
            // mobile number or device remains.
            if (a.pass == null && a.mobile.isEmpty() && a.device.isEmpty() && a.thirds.size() == 1) {
                throw fail("This is the only way to sign in to your account");
            }
            a.thirds.remove(type);
        }
        return null;
    }

    private Object bindMobile(Call c) {
        Account a = c.me();
        String mobile = c.p("user");
        useCode("bind", mobile, c.p("code"));
        Account owner = find(x -> mobile.equals(x.mobile));
        if (owner != null && owner != a) throw fail("This mobile number is bound to another account");
        a.mobile = mobile;
        return null;
    }

    // ---------------------------------------------------------------- payment

    private Object pay(Call c) {
        Account a = c.me();
        double money = number(c.p("money"));
        if (money <= 0) throw fail("Please enter a valid amount");
        String sn = "P" + nextNumber++;
        Map<String, Object> order = map("sn", sn, "userid", a.userid, "order", c.p("order"), "changeid", c.p("changeid"),
                "pay", c.p("pay"), "money", c.p("money"), "status", paid() ? "paid" : "unpaid", "date", now());
        // The order is stored before the yxpay check, so a refused yxpay payment still leaves an
        // unpaid order.
        orders.put(sn, order);
        if ("yxpay".equals(c.p("pay"))) {
            if (!paid()) throw fail("Payment not completed: billing is not available on this server");
            return map("mode", "yxpay", "sn", sn);
        }
        // The channel's mode (webview, browser or a pay app's) says how the SDK opens the pay page.
        JsonObject channel = byKey(catalogue.getAsJsonArray("payments"), "payType", c.p("pay"));
        String mode = channel != null && channel.has("mode") ? channel.get("mode").getAsString() : "webview";
        return map("mode", mode, "url", getBaseUrl() + "/payPage?sn=" + sn, "referer", getBaseUrl(), "sn", sn);
    }

    private Object payRate(Call c) {
        JsonObject type = byKey(accountTypes(), "currency", c.p("currency"));
        if (type == null) throw fail("Unknown currency");
        double money = number(c.p("money"));
        if (money <= 0) throw fail("Please enter a valid amount");
        return map("info", map("usdMoney", decimal(money / type.get("rate").getAsDouble()), "currencyUsd", "USD"));
    }

    private Object payAddNew(Call c) {
        Account a = c.me();
        JsonObject type = byKey(accountTypes(), "transfer_id", c.p("transfer_id"));
        if (type == null) throw fail("Please choose a receiving account");
        double total = 0;
        for (String entry : c.p("pay_id").split(",")) {
            String[] idCount = entry.trim().split(":");
            JsonObject item = byKey(type.getAsJsonArray("moneyList"), "pay_id", idCount[0]);
            if (item == null) throw fail("Please choose an amount");
            // For pay_id "3:2,5", item 3's money counts twice and item 5's once. An isCus item
            // adds the money field instead, once per entry, whatever the count.
            total += item.get("isCus").getAsBoolean() ? number(c.p("money"))
                    : number(item.get("money").getAsString()) * (idCount.length > 1 ? number(idCount[1]) : 1);
        }
        if (total <= 0) throw fail("Please choose an amount");
        if (c.p("pic").isEmpty()) throw fail("Please attach the transfer receipt");
        a.transfers.add(0, map("orderNum", "T" + nextNumber++, "date", now(), "account", type.get("name").getAsString(),
                "money", decimal(total) + " " + type.get("currency").getAsString(),
                "usdMoney", decimal(total / type.get("rate").getAsDouble()), "status", "0", "orderStatus", "Pending review",
                "pic", c.p("pic")));
        return null;
    }

    // ---------------------------------------------------------------- user centre

    private Object giftPacks(Call c) {
        Account a = c.me();
        JsonArray gifts = catalogue.getAsJsonArray("gifts");
        return map("gift", gifts, "user", map("yz", gifts.size() - a.gifts.size(), "vip", 0));
    }

    private Object claimGift(Call c) {
        Account a = c.me();
        JsonObject gift = byKey(catalogue.getAsJsonArray("gifts"), "id", c.p("id"));
        if (gift == null) throw fail("This gift does not exist");
        // Claiming the same gift again returns the code first generated for it.
        String code = a.gifts.computeIfAbsent(c.p("id"), id -> UUID.randomUUID().toString().substring(0, 8).toUpperCase(Locale.ROOT));
        return map("id", c.p("id"), "name", gift.get("name").getAsString(), "code", code,
                "info", gift.get("info").getAsString(), "methods", gift.get("methods").getAsString());
    }

    private Object userMainCenter(Call c) {
        Account a = c.me();
        return map("userid", a.userid, "user", a.user, "nick", a.user, "mobile", a.mobile, "vip", "0", "avatar", "",
                "isMessage", "0", "list", catalogue.get("profile"));
    }

    // ---------------------------------------------------------------- customer service

    /** Logged out, the rows that need an account (work orders and FAQ) are left out. */
    private Object serviceList(boolean loggedIn) {
        List<Object> rows = new ArrayList<>();
        for (JsonElement e : catalogue.getAsJsonArray("service")) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            row.addProperty("isMessage", "0");
            String id = row.get("id").getAsString();
            if (loggedIn || !(id.equals("1") || id.equals("2"))) rows.add(row);
        }
        return map("list", rows);
    }

    private Object questionSearch(Call c) {
        String word = c.p("keyword").toLowerCase(Locale.ROOT);
        if (word.isEmpty()) throw fail("Please enter a keyword");
        List<Object> found = new ArrayList<>();
        for (JsonElement q : catalogue.getAsJsonArray("questions")) {
            // The search matches against each question's whole JSON text, keys included.
            if (q.toString().toLowerCase(Locale.ROOT).contains(word)) found.add(q);
        }
        return map("list", found);
    }

    private Object questionInfo(Call c) {
        JsonObject q = question(c);
        String vote = votes.get(voter(c) + "/" + c.p("question_id"));
        return map("info", map("question_id", c.p("question_id"), "title", q.get("title").getAsString(),
                "content", q.get("content").getAsString(), "types", vote == null ? "0" : vote));
    }

    private Object questionVote(Call c) {
        question(c);
        if (!List.of("1", "2").contains(c.p("types"))) throw fail("Unknown rating");
        // Each voter can rate a question only once; a second rating is refused even when it gives
        // the same value.
        if (votes.putIfAbsent(voter(c) + "/" + c.p("question_id"), c.p("types")) != null) {
            throw fail("You have already rated this answer");
        }
        return null;
    }

    private Object upload(Call c) {
        c.me();
        if (c.file == null) throw fail("No file received");
        // The number prefix keeps uploads with the same name apart. Characters outside letters,
        // digits, dot, underscore and hyphen become underscores.
        String name = nextNumber++ + "-" + c.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(name, c.file);
        return map("url", getBaseUrl() + "/files/" + name);
    }

    private Object workOrderAdd(Call c) {
        Account a = c.me();
        if (c.p("content").isBlank()) throw fail("Please describe your problem");
        WorkOrder w = new WorkOrder(nextWorkId++, a, c.p("content"));
        for (String m : c.p("media").split(",")) {
            if (!m.isBlank()) w.media.add(m.trim());
        }
        workOrders.add(w);
        return map("info", map("work_id", w.id));
    }

    private Object workOrderList(Call c) {
        Account a = c.me();
        List<Object> rows = new ArrayList<>();
        for (WorkOrder w : workOrders) {
            if (w.owner != a) continue;
            rows.add(0, map("work_id", String.valueOf(w.id), "orderNum", w.orderNum, "date", w.date, "description", w.content,
                    "state", w.state, "stateName", WORK_STATES.get(w.state), "avatarImages", "", "noReadNum", 0));
        }
        return map("list", page(rows, c, c.number("pagesize", 10)));
    }

    private Map<String, Object> orderInfo(WorkOrder w) {
        // Only waiting orders with a lower id are counted as ahead.
        long ahead = workOrders.stream().filter(o -> o.id < w.id && "0".equals(o.state)).count();
        return map("work_id", String.valueOf(w.id), "content", w.content, "media", w.media, "state", w.state,
                "stateName", WORK_STATES.get(w.state), "date", w.date, "isServering", "1".equals(w.state) ? 1 : 0,
                "isServered", "2".equals(w.state) ? 0 : 1, "loopTime", "2",
                "queueContent", "0".equals(w.state) ? "Waiting for service, " + ahead + " ahead of you" : "");
    }

    /** contenttype 0 text, 1 image, 2 video; a video's content is its URL. */
    private Object chatAdd(Call c) {
        WorkOrder w = c.workOrder();
        String type = c.p("contenttype");
        if ("2".equals(w.state)) throw fail("This conversation has ended");
        if (c.p("content").isEmpty()) throw fail("Please enter a message");
        if (!List.of("0", "1", "2").contains(type)) throw fail("Unknown message type");
        Map<String, Object> m = map("chatId", String.valueOf(nextChatId++), "contenttype", type, "content", c.p("content"),
                "video", "2".equals(type) ? c.p("content") : "", "isOnUserId", true, "serviceNick", "", "avatarImages", "",
                "title", "", "description", "", "questionId", "", "dateStr", now(), "read", "0", "readContent", "Unread");
        w.chats.add(m);
        return map("list", List.of(m));
    }

    /** Next: the messages after chat_id, with readList for the noreadList ids now read; else the 20 before it. */
    private Object chatList(Call c, boolean next) {
        WorkOrder w = c.workOrder();
        // Take chats 1000001 to 1000030 with chat_id 1000025. Pre returns 1000005 to 1000024, the
        // last 20 before it; Next returns 1000026 to 1000030. An empty chat_id gives every message
        // for Next and the last 20 for Pre.
        long from = c.p("chat_id").isEmpty() ? (next ? 0 : Long.MAX_VALUE) : (long) number(c.p("chat_id"));
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, String> readList = new LinkedHashMap<>();
        for (Map<String, Object> m : w.chats) {
            long id = Long.parseLong((String) m.get("chatId"));
            if (next ? id > from : id < from) list.add(m);
        }
        if (!next) list = list.subList(Math.max(0, list.size() - 20), list.size());
        for (String id : c.p("noreadList").split(",")) {
            for (Map<String, Object> m : w.chats) {
                if (m.get("chatId").equals(id.trim()) && "1".equals(m.get("read"))) readList.put(id.trim(), "Read");
            }
        }
        return map("list", list, "readList", readList, "dataTime", (int) (System.currentTimeMillis() / 1000),
                "info", orderInfo(w));
    }

    /** state 1 opens a new conversation, 2 closes it. */
    private Object chatState(Call c) {
        WorkOrder w = c.workOrder();
        if (!List.of("1", "2").contains(c.p("state"))) throw fail("Unknown state");
        w.state = "1".equals(c.p("state")) ? "0" : "2";
        return null;
    }

    // ---------------------------------------------------------------- web pages

    private String website(Call c) {
        Account a = tokens.get(c.p("token"));
        return html("Events", a == null ? "Log in to take part in the events."
                : "Hello " + a.user + ", no event is running right now.", "");
    }

    private String payPage(Call c) {
        Map<String, Object> order = orders.get(c.raw.getOrDefault("sn", ""));
        if (order == null) return html("Payment", "Unknown order.", payResult(false, false));
        boolean done = "paid".equals(order.get("status"));
        return html("Payment", "Order " + order.get("sn") + ", amount " + order.get("money") + ": "
                + (done ? "paid." : "unpaid. Billing is not available on this server; nothing was charged."), payResult(done, done));
    }

    /** The page tells the SDK's PayWebView the outcome: at once when paid, else when the button is tapped. */
    private static String payResult(boolean paid, boolean atOnce) {
        String call = "if (window.PayWebView) PayWebView.onPayResult(" + paid + ");";
        return "<button onclick=\"" + call + "\">Done</button>" + (atOnce ? "<script>" + call + "</script>" : "");
    }

    private static String html(String title, String text, String extra) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
                + escape(title) + "</h1><p>" + escape(text) + "</p>" + extra + "</body></html>";
    }

    // ---------------------------------------------------------------- state

    private static final class Account {
        final String userid;
        String user;
        /** Null until one is set: tourist, mobile and third-party accounts start without. */
        String pass;
        String mobile = "";
        /** The device of a tourist account. */
        String device = "";
        /** Login type (google, facebook...) to the open id bound to it. */
        final Map<String, String> thirds = new LinkedHashMap<>();
        /** Gift id to the code claimed for it. */
        final Map<String, String> gifts = new LinkedHashMap<>();
        final List<Map<String, Object>> transfers = new ArrayList<>();

        Account(String userid, String user) {
            this.userid = userid;
            this.user = user;
        }
    }

    private static final class WorkOrder {
        final int id;
        final Account owner;
        final String content;
        final String orderNum;
        final String date = now();
        final List<String> media = new ArrayList<>();
        /** Copied on write: a test's serviceReply may add while a poll reads. */
        final List<Map<String, Object>> chats = new CopyOnWriteArrayList<>();
        /** 0 waiting, 1 in progress, 2 closed. */
        String state = "0";

        WorkOrder(int id, Account owner, String content) {
            this.id = id;
            this.owner = owner;
            this.content = content;
            this.orderNum = String.format("W%06d", id);
        }
    }

    private Account find(Predicate<Account> test) {
        return accounts.stream().filter(test).findFirst().orElse(null);
    }

    private Account newAccount(String name) {
        String userid = String.valueOf(nextUserId++);
        // A name that is already taken gets the new user id appended: bob with next id 100007
        // becomes bob_100007.
        Account a = new Account(userid, find(x -> name.equals(x.user)) == null ? name : name + "_" + userid);
        accounts.add(a);
        return a;
    }

    private Object signIn(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a);
        return authUser(a, token);
    }

    private void revoke(Account a) {
        // Every token of the account is removed, including the one the caller used, so after a
        // reset or a password change each session answers 400.
        tokens.values().removeIf(x -> x == a);
    }

    private Map<String, Object> authUser(Account a, String token) {
        JsonObject release = catalogue.getAsJsonObject("release");
        return map("userid", a.userid, "user", a.user, "token", token, "tips", "", "version", release.get("version"),
                "force", release.get("force"), "edition", release.get("edition"),
                "download", getBaseUrl() + release.get("download").getAsString());
    }

    private void useCode(String type, String mobile, String code) {
        // A code works once: it is removed as soon as it matches.
        if (code.isEmpty() || !code.equals(codes.get(type + ":" + mobile))) throw fail("Wrong verification code");
        codes.remove(type + ":" + mobile);
    }

    private JsonObject question(Call c) {
        JsonObject q = byKey(catalogue.getAsJsonArray("questions"), "question_id", c.p("question_id"));
        if (q == null) throw fail("This question does not exist");
        return q;
    }

    /** Votes are kept per account, or per device while logged out. */
    private static String voter(Call c) {
        return c.p("uid").isEmpty() ? "device " + c.p("device") : c.p("uid");
    }

    private JsonArray accountTypes() {
        return catalogue.getAsJsonObject("transfer").getAsJsonArray("accountTypeList");
    }

    // ---------------------------------------------------------------- HTTP

    private interface Endpoint {
        /** The data of a successful answer; a refusal throws a Failure. */
        Object answer(Call call);
    }

    private static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static Failure fail(String message) {
        return new Failure(FAILED, message);
    }

    /** One request: its fields as sent, the decrypted params, and the file of an upload. */
    private final class Call {
        final Map<String, String> raw = new HashMap<>();
        Map<String, String> params = Map.of();
        boolean readable;
        byte[] file;
        String fileName = "";

        String p(String key) {
            return params.getOrDefault(key, "");
        }

        int number(String key, int otherwise) {
            try {
                return Integer.parseInt(p(key));
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }

        /** The logged-in account that uid and token name; an unknown token answers code 400. */
        Account me() {
            Account a = tokens.get(p("token"));
            // The token must belong to the account named by uid; a valid token sent with another
            // uid is refused too.
            if (a == null || !a.userid.equals(p("uid"))) throw new Failure(TOKEN_UNKNOWN, "Your login has expired, please log in again");
            return a;
        }

        /** The data, for a logged-in caller only. */
        Object member(Object data) {
            me();
            return data;
        }

        WorkOrder workOrder() {
            Account a = me();
            return workOrders.stream().filter(w -> w.owner == a && String.valueOf(w.id).equals(p("work_id"))).findFirst()
                    .orElseThrow(() -> fail("This work order does not exist"));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            Call call = read(exchange);
            Endpoint endpoint = routes.get(path);
            Function<Call, String> page = pages.get(path);
            if (endpoint != null) {
                send(exchange, 200, "application/json; charset=utf-8", gson.toJson(envelope(endpoint, call)).getBytes(UTF_8));
            } else if (page != null) {
                send(exchange, 200, "text/html; charset=utf-8", page.apply(call).getBytes(UTF_8));
            } else if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                String type = URLConnection.guessContentTypeFromName(path);
                send(exchange, 200, type == null ? "application/octet-stream" : type, files.get(path.substring(7)));
            } else {
                send(exchange, 404, "text/plain; charset=utf-8", ("No such page: " + path).getBytes(UTF_8));
            }
        }
    }

    private Map<String, Object> envelope(Endpoint endpoint, Call call) {
        try {
            if (!call.readable) throw fail("The request could not be read");
            return map("code", SUCCESS, "success", true, "message", "Success", "extend", "", "data", endpoint.answer(call));
        } catch (Failure f) {
            return map("code", f.code, "success", false, "message", f.getMessage(), "extend", "");
        } catch (RuntimeException e) {
            // Any other runtime error, such as a missing catalogue key, still answers inside the
            // envelope with code 0.
            return map("code", FAILED, "success", false, "message", "Server error: " + e, "extend", "");
        }
    }

    /** Reads the query and the form or multipart body, then decrypts the data field. */
    private Call read(HttpExchange exchange) throws IOException {
        Call call = new Call();
        byte[] body = exchange.getRequestBody().readAllBytes();
        form(exchange.getRequestURI().getRawQuery(), call.raw);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (boundary.find()) {
            multipart(new String(body, ISO_8859_1), boundary.group(1), call);
        } else {
            form(new String(body, UTF_8), call.raw);
        }
        try {
            // When game does not match or data is missing, the call stays unreadable and every
            // route is refused. Pages and files are still served, because only envelope() checks
            // readable.
            if (gameId.equals(call.raw.get("game")) && call.raw.containsKey("data")) {
                byte[] json = aes(Cipher.DECRYPT_MODE, md5(gameKey), md5(gameId).substring(8, 24), HexFormat.of().parseHex(call.raw.get("data")));
                call.params = gson.fromJson(new String(json, UTF_8), new TypeToken<Map<String, String>>() {}.getType());
                call.readable = call.params != null && sign(exchange.getRequestURI().getPath(), call.params).equals(call.raw.get("sign"));
            }
        } catch (RuntimeException e) {
            call.readable = false;
        }
        if (call.params == null) call.params = Map.of();
        return call;
    }

    /**
     * The sign GameParamDecrypt makes: the MD5 of the Base64 of all the values (the action, game and
     * key too) in key order, ascending for an even rand, else descending.
     */
    private String sign(String action, Map<String, String> params) {
        // rand 4 sorts the keys ascending and rand 7 descending. action, key and game are put in
        // after the params, so a param of the same name is overwritten. A missing or non-numeric
        // rand throws, and read() turns that into an unreadable call.
        TreeMap<String, String> all = new TreeMap<>(Integer.parseInt(params.get("rand")) % 2 == 0 ? Comparator.<String>naturalOrder() : Comparator.<String>reverseOrder());
        all.putAll(params);
        all.put("action", action);
        all.put("key", gameKey);
        all.put("game", gameId);
        return md5(Base64.getEncoder().encodeToString(String.join("", all.values()).getBytes(UTF_8)));
    }

    private static void form(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            // A pair with no name or no "=" is dropped, and a repeated name keeps its last value,
            // so body fields override query fields.
            if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    /** Parts are cut on the boundary; the one with a file name is the upload. Bytes stay ISO-8859-1 until decoded. */
    private static void multipart(String body, String boundary, Call call) {
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
            if (!name.find()) continue;
            // The preamble and the closing -- part have no blank line after headers, so they have
            // no name and are skipped. Only the last part with a file name is kept as the upload.
            String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, head));
            if (fileName.find()) {
                call.file = value.getBytes(ISO_8859_1);
                call.fileName = new String(fileName.group(1).getBytes(ISO_8859_1), UTF_8);
            } else {
                call.raw.put(name.group(1), new String(value.getBytes(ISO_8859_1), UTF_8));
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells HttpExchange that no body follows.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject loadCatalogue() {
        InputStream found = StandInServer.class.getResourceAsStream("catalogue.json");
        // The fallback path is resolved from the working directory.
        try (InputStream in = found != null ? found : Files.newInputStream(Path.of("stubs/com/oblarix/stand_in/catalogue.json"))) {
            return JsonParser.parseReader(new InputStreamReader(in, UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("catalogue.json not found", e);
        }
    }

    private static byte[] aes(int mode, String key, String iv, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key.getBytes(UTF_8), "AES"), new IvParameterSpec(iv.getBytes(UTF_8)));
            return cipher.doFinal(input);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String md5(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static JsonObject byKey(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private static <T> List<T> page(List<T> all, Call c, int size) {
        // With 25 items and size 10, page 3 gives items 20 to 24 and page 4 gives an empty list. A
        // page of 0 or a non-numeric page counts as page 1.
        int from = Math.min(all.size(), (Math.max(1, c.number("page", 1)) - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            throw fail("Please enter a valid number");
        }
    }

    private static String decimal(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
