/*
 * Stand-in for the OOL backend: the REST API the app calls through OolEndPoint (paths under
 * /ool/api/v1/) and, through S3Bucket, the S3 bucket "oolbucket". Written from the app's calls
 * (/work/shared/contract.md); in memory; JSON through Gson with the keys of the app's models.
 * It listens on the host and port of BuildConfig.API_URL. Tests call OolBackend.start() (once per
 * JVM; later calls return the running one) and reset() so each test starts empty.
 */
package oolbackend;

import com.dorroro.oolapp.BuildConfig;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class OolBackend {
    private static final String API = "/ool/api/v1/";
    private static final int PAGE = 10;
    private static final int FB_PAGE = 30;
    private static final Pattern HASHTAG = Pattern.compile("#([\\p{L}\\p{N}_]+)");
    private static OolBackend running;

    private final Gson gson = new Gson();
    private final S3Bucket bucket = new S3Bucket();
    private final List<Identity> identities = readIdentities();
    private final List<Route> routes = new ArrayList<>();

    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<Integer, PostData> posts = new LinkedHashMap<>();
    private final List<Note> notes = new ArrayList<>();
    private final Map<String, String> mails = new HashMap<>();
    private int lastUserId;
    private int lastPostId;
    private int lastCommentId;
    private int lastNoteId;
    private long lastTime;
    private final AtomicInteger busy = new AtomicInteger();
    private volatile long lastAnswer;

    public static synchronized OolBackend start() {
        if (running == null) {
            URI api = URI.create(BuildConfig.API_URL);
            OolBackend backend = new OolBackend();
            try {
                HttpServer server = HttpServer.create(
                        new InetSocketAddress(api.getHost(), api.getPort() < 0 ? 80 : api.getPort()), 0);
                server.createContext("/", backend::serve);
                server.setExecutor(Executors.newCachedThreadPool(task -> {
                    Thread thread = new Thread(task, "ool-backend");
                    thread.setDaemon(true);
                    return thread;
                }));
                server.start();
            } catch (IOException e) {
                throw new UncheckedIOException("cannot listen on " + BuildConfig.API_URL, e);
            }
            running = backend;
        }
        return running;
    }

    /** Forgets every account, token, post, notification and S3 object. */
    public synchronized void reset() {
        accounts.clear();
        tokens.clear();
        posts.clear();
        notes.clear();
        mails.clear();
        bucket.clear();
        lastUserId = lastPostId = lastCommentId = lastNoteId = 0;
    }

    // ---- for tests: the same code that answers the HTTP calls -------------------------------

    /**
     * Answers one API call as if it came over HTTP. path is relative to /ool/api/v1/ and may carry
     * an (encoded) query; body is JSON text, a form string for users/login/fb, or an object Gson
     * writes. A non-2xx answer throws IllegalStateException naming the status.
     */
    public JsonElement call(String method, String path, String token, Object body) {
        int q = path.indexOf('?');
        String text = body == null ? "" : body instanceof String ? (String) body : gson.toJson(body);
        Reply reply = answer(method, q < 0 ? path : path.substring(0, q), q < 0 ? null : path.substring(q + 1), text, token);
        if (reply.status >= 300) {
            throw new IllegalStateException(method + " " + path + " answered " + reply.status + " " + reply.json);
        }
        return reply.json == null ? JsonNull.INSTANCE : new JsonParser().parse(reply.json);
    }

    /** Signs up as the app does (password as typed, sent in the app's MD5 form); returns the User reply with userId and authToken. */
    public JsonObject signup(String email, String password, String username, String fName, String lName) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("email", email);
        user.put("password", appHash(password));
        user.put("username", username);
        user.put("fName", fName);
        user.put("lName", lName);
        return call("POST", "users/signup", "", user).getAsJsonObject();
    }

    /** No call makes celebrities; the backend's own staff marks them. */
    public synchronized void markCelebrity(int userId) {
        account(userId).celebrity = true;
    }

    /** The User as its owner's basic_profile call answers it (with password and counts, without authToken). */
    public synchronized JsonObject user(int userId) {
        Account account = account(userId);
        return gson.toJsonTree(userJson(account, account, null)).getAsJsonObject();
    }

    /** The Post as the single-post call answers it for viewerId (liked, favorite, latest comments). */
    public synchronized JsonObject post(int postId, int viewerId) {
        return gson.toJsonTree(postJson(post(postId), account(viewerId))).getAsJsonObject();
    }

    /** The temporary password (as typed) that forgetPassword last "mailed" to this address, or null. */
    public synchronized String lastMail(String email) {
        return mails.get(email.toLowerCase());
    }

    /** The Firebase token the app last sent for this user (PUT users/app_token), or null. */
    public synchronized String appToken(int userId) {
        return account(userId).appToken;
    }

    public void putObject(String key, byte[] data) {
        bucket.put(key, data);
    }

    /** The stored object, or null. */
    public byte[] getObject(String key) {
        return bucket.get(key);
    }

    /** What User.setPassword makes of a typed password: MD5 bytes as hex, without leading zeros per byte. */
    public static String appHash(String typed) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(typed.getBytes())) {
                hex.append(Integer.toHexString(0xFF & b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- the API ------------------------------------------------------------------------------

    private OolBackend() {
        open("POST", "users/login/fb", r -> facebookLogin(form(r.body).get("access_token")));
        open("POST", "users/signup", r -> signup(r.json()));
        open("POST", "users/login", r -> login(r.json()));
        open("POST", "users/forgetPassword", r -> forgetPassword(r.q("email")));
        on("POST", "users/passwordChange", r -> changePassword(r.me, r.json()));
        on("PUT", "users/fbToken", r -> {
            if (account(r.intQ("userId")) != r.me) {
                throw new Fail(403, "x-auth-token is not user " + r.q("userId") + "'s");
            }
            r.me.fbToken = r.q("fb_token");
            return null;
        });
        on("POST", "users/logout/{}", r -> {
            r.self(1);
            tokens.remove(r.token);
            return null;
        });
        on("PUT", "users/app_token", r -> {
            r.me.appToken = str(r.json(), "appToken");
            return null;
        });
        on("GET", "users/{}/basic_profile", r -> userJson(r.self(1), r.me, r.token));
        on("PUT", "users/{}/basic_profile", r -> editProfile(r.self(1), r.json(), r.token));
        on("GET", "users/{}/profile/{}", r -> userJson(r.user(2), r.self(1), r.token));

        on("POST", "users/{}/followUser", r -> follow(r.self(1), account(r.intQ("followee_id"))));
        on("POST", "users/{}/unfollowUser", r -> {
            r.self(1).follows.remove(account(r.intQ("followee_id")).id);
            return null;
        });
        on("POST", "users/{}/followFbFriend", r -> follow(r.self(1), byFbId(r.q("followee_fb_id"))));
        on("POST", "users/{}/followAllFbFriends", r -> followAllFbFriends(r.self(1), r.body));
        on("POST", "users/{}/notifyAllFbFriendsWithNewJoinedUser", r -> {
            for (Account friend : fbFriends(r.self(1))) {
                notify(friend.id, r.me, "fb_friend_joined", "joined OOL, your Facebook friend", 0);
            }
            return null;
        });
        on("GET", "users/{}/getAllFbFriendsHaveOoLAccount", r -> fbFriendsPage(r.self(1), r.q("after_link")));

        on("GET", "users/{}/usersToFollow", r -> users(r.self(1), r.page(), a -> a != r.me && !r.me.follows.contains(a.id)));
        on("GET", "users/{}/userFollowers", r -> {
            Account user = r.user(1);
            return users(r.me, r.page(), a -> a.follows.contains(user.id));
        });
        on("GET", "users/{}/usersFollowedByCertainUser", r -> {
            Account user = r.user(1);
            return users(r.me, r.page(), a -> user.follows.contains(a.id));
        });
        // Finds one's own account too: the app hides the follow button on one's own row.
        on("GET", "search/people/ooler/{}", r -> {
            String name = r.q("name") == null ? "" : r.q("name").trim().toLowerCase();
            return users(r.self(1), r.page(), a -> (a.username + " " + Objects.toString(a.fName, "") + " "
                    + Objects.toString(a.lName, "")).toLowerCase().contains(name));
        });
        on("GET", "search/people/celebrities", r -> users(r.me, r.page(), a -> a.celebrity && a != r.me));
        on("POST", "users/importUserContacts", r -> {
            r.me.contacts = new ArrayList<>();
            for (JsonElement number : r.json().getAsJsonArray("mobileNumbers")) {
                r.me.contacts.add(phoneTail(number.getAsString()));
            }
            return users(r.me, r.page(), a -> a != r.me && a.mobile != null && r.me.contacts.contains(phoneTail(a.mobile)));
        });
        on("GET", "users/{}/UserContacts", r -> users(r.self(1), r.page(),
                a -> a != r.me && a.mobile != null && r.me.contacts.contains(phoneTail(a.mobile))));

        on("POST", "posts", r -> newPost(r.me, r.json()));
        on("GET", "users/{}/newsfeed", r -> feed(r.self(1), r.page(), p -> p.userId == r.me.id || r.me.follows.contains(p.userId)));
        on("GET", "users/{}/posts", r -> {
            Account user = r.user(1);
            return feed(r.me, r.page(), p -> p.userId == user.id);
        });
        on("GET", "users/{}/favorites", r -> {
            Account user = r.user(1);
            return feed(r.me, r.page(), p -> p.favorites.contains(user.id));
        });
        on("GET", "search/people/{}/hashtagPosts", r -> {
            String tag = "#" + bareTag(r.q("hashtag"));
            return feed(r.self(1), r.page(), p -> p.tags.contains(tag));
        });
        on("GET", "search/people/hashtags", r -> page(tagsInUse(), r.page(), PAGE));
        on("GET", "search/people/hashtagSearch", r -> {
            String part = bareTag(r.q("hashtag"));
            return page(tagsInUse().stream().filter(t -> t.contains(part)).collect(Collectors.toList()), r.page(), PAGE);
        });
        on("POST", "users/{}/post/{}", r -> postJson(post(r.id(2)), r.self(1)));
        on("GET", "posts/{}/comments", r -> {
            List<Map<String, Object>> comments = new ArrayList<>();
            for (CommentData c : page(post(r.id(1)).comments, r.page(), PAGE)) {
                comments.add(commentJson(c, r.me));
            }
            return Collections.singletonMap("comments", comments);
        });
        on("POST", "users/{}/post/{}/comment", r -> comment(r.self(1), post(r.id(2)), r.json()));
        on("POST", "users/{}/post/{}/like", r -> {
            PostData post = post(r.id(2));
            if (post.likes.add(r.self(1).id)) {
                notify(post.userId, r.me, "LIKE", "liked your ool", post.id);
            }
            return null;
        });
        on("POST", "users/{}/post/{}/unlike", r -> {
            post(r.id(2)).likes.remove(r.self(1).id);
            return null;
        });
        on("POST", "users/{}/post/{}/favorite", r -> {
            post(r.id(2)).favorites.add(r.self(1).id);
            return null;
        });
        on("POST", "users/{}/post/{}/unfavorite", r -> {
            post(r.id(2)).favorites.remove(r.self(1).id);
            return null;
        });
        on("POST", "posts/{}/listen", r -> {
            post(r.id(1)).listens++;
            return null;
        });
        // The app leaves {userId} of this path unfilled, so it arrives as %7BuserId%7D.
        on("POST", "posts/{}/post/{}/shareOnFB", r -> {
            post(r.id(2)).shares++;
            return null;
        });

        on("GET", "notifications/{}/allNotifications", r -> {
            Account owner = r.self(1);
            List<Note> mine = new ArrayList<>();
            for (int i = notes.size() - 1; i >= 0; i--) {
                if (notes.get(i).ownerId == owner.id) {
                    mine.add(notes.get(i));
                }
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Note note : page(mine, r.page(), PAGE)) {
                out.add(noteJson(note));
            }
            return Collections.singletonMap("userNotifications", out);
        });
        on("GET", "notifications/{}/unseen_count", r -> {
            Account owner = r.self(1);
            return notes.stream().filter(n -> n.ownerId == owner.id && !n.seen).count();
        });
        on("GET", "notifications/{}/allSeen", r -> {
            Account owner = r.self(1);
            notes.stream().filter(n -> n.ownerId == owner.id).forEach(n -> n.seen = true);
            return null;
        });
    }

    private Object signup(JsonObject body) {
        String email = str(body, "email");
        String password = str(body, "password");
        String username = str(body, "username");
        if (blank(email) || blank(password) || blank(username)) {
            throw new Fail(400, "email, password and username are needed");
        }
        checkFree(email, username, null);
        Account account = newAccount(email, username, str(body, "fName"), str(body, "lName"));
        account.password = password;
        return session(account, true);
    }

    private Object login(JsonObject body) {
        Account account = byEmail(str(body, "email"));
        if (account == null || account.password == null || !account.password.equals(str(body, "password"))) {
            throw new Fail(401, "wrong email or password");
        }
        return session(account, false);
    }

    /**
     * The access token is matched only against the identities read from facebook_identities.json,
     * and no call goes to Facebook; an unknown token answers 401.
     */
    private Object facebookLogin(String accessToken) {
        Identity identity = identities.stream().filter(i -> i.token.equals(accessToken)).findFirst()
                .orElseThrow(() -> new Fail(401, "unknown Facebook access token"));
        Account account = accounts.values().stream().filter(a -> identity.id.equals(a.fbId)).findFirst()
                .orElse(byEmail(identity.email));
        boolean isNew = account == null;
        if (isNew) {
            String base = (identity.first_name + identity.last_name).toLowerCase().replaceAll("[^a-z0-9]", "");
            String username = base;
            for (int n = 2; byUsername(username) != null; n++) {
                username = base + n;
            }
            account = newAccount(identity.email, username, identity.first_name, identity.last_name);
        }
        account.fbId = identity.id;
        return session(account, isNew);
    }

    /**
     * No mail is sent: the temporary password is kept in mails for lastMail to return, and the
     * account's password becomes its app hash.
     */
    private Object forgetPassword(String email) {
        Account account = byEmail(email);
        if (account == null) {
            throw new Fail(404, "no account with this email");
        }
        String temporary = Long.toString(Math.abs(new Random().nextLong()), 36).substring(0, 8);
        account.password = appHash(temporary);
        mails.put(email.toLowerCase(), temporary);
        return null;
    }

    /** The body's password is already in the app's MD5 form. */
    private Object changePassword(Account me, JsonObject body) {
        if (!body.has("userId") || body.get("userId").getAsInt() != me.id) {
            throw new Fail(403, "not your account");
        }
        if (blank(str(body, "password"))) {
            throw new Fail(400, "password is needed");
        }
        me.password = str(body, "password");
        return null;
    }

    private Object editProfile(Account me, JsonObject body, String token) {
        String username = str(body, "username");
        if (username != null && !username.equalsIgnoreCase(me.username)) {
            checkFree(null, username, me);
            me.username = username;
        }
        me.fName = str(body, "fName", me.fName);
        me.lName = str(body, "lName", me.lName);
        me.altEmail = str(body, "altEmail", me.altEmail);
        me.bioText = str(body, "bioText", me.bioText);
        me.bioVoice = str(body, "bioVoice", me.bioVoice);
        me.birthdate = str(body, "birthdate", me.birthdate);
        me.country = str(body, "country", me.country);
        me.mobile = str(body, "mobile", me.mobile);
        me.pictureLocation = str(body, "pictureLocation", me.pictureLocation);
        return userJson(me, me, token);
    }

    private Object follow(Account me, Account followee) {
        if (followee == me) {
            throw new Fail(400, "cannot follow oneself");
        }
        if (me.follows.add(followee.id)) {
            notify(followee.id, me, "FRIEND_HAS_FOLLOWED_YOU", "started following you", 0);
        }
        return null;
    }

    /**
     * Body [{"fbId": "..."}]. The app's FriendsToFollowFragment puts there the userId of the friends
     * that getAllFbFriendsHaveOoLAccount listed, so a value no account has as Facebook id is taken as
     * a userId.
     */
    private Object followAllFbFriends(Account me, String body) {
        for (JsonElement item : new JsonParser().parse(body).getAsJsonArray()) {
            String id = str(item.getAsJsonObject(), "fbId");
            Account friend = accounts.values().stream().filter(a -> id != null && id.equals(a.fbId)).findFirst()
                    .orElse(id != null && id.matches("\\d{1,9}") ? accounts.get(Integer.parseInt(id)) : null);
            if (friend != null && friend != me) {
                follow(me, friend);
            }
        }
        return null;
    }

    /** Accounts of the Facebook friends of the account's identity. */
    private List<Account> fbFriends(Account me) {
        Identity identity = identities.stream().filter(i -> i.id.equals(me.fbId)).findFirst().orElse(null);
        if (identity == null) {
            return Collections.emptyList();
        }
        return accounts.values().stream().filter(a -> a.fbId != null && identity.friends.contains(a.fbId))
                .collect(Collectors.toList());
    }

    /** UsersResponse: 30 a page; afterLink is the next offset, null after the last page. */
    private Object fbFriendsPage(Account me, String afterLink) {
        List<Account> friends = fbFriends(me);
        int from = blank(afterLink) ? 0 : Integer.parseInt(afterLink);
        List<Map<String, Object>> users = new ArrayList<>();
        for (Account friend : friends.subList(Math.min(from, friends.size()), Math.min(from + FB_PAGE, friends.size()))) {
            users.add(dto(friend, me));
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("users", users);
        out.put("afterLink", from + FB_PAGE < friends.size() ? String.valueOf(from + FB_PAGE) : null);
        return out;
    }

    private Object newPost(Account me, JsonObject body) {
        if (blank(str(body, "voiceUrl"))) {
            throw new Fail(400, "voiceUrl is needed");
        }
        PostData post = new PostData();
        post.id = ++lastPostId;
        post.userId = me.id;
        post.created = now();
        post.caption = str(body, "caption", "");
        post.voiceUrl = str(body, "voiceUrl");
        post.picUrl = str(body, "picUrl");
        post.place = str(body, "postLoctionStr");
        post.voiceDuration = body.has("voiceDuration") ? body.get("voiceDuration").getAsInt() : 0;
        post.latitude = body.has("latitude") ? body.get("latitude").getAsDouble() : 0;
        post.longitude = body.has("longitude") ? body.get("longitude").getAsDouble() : 0;
        post.mentions = mentions(body);
        Matcher tag = HASHTAG.matcher(post.caption);
        while (tag.find()) {
            post.tags.add("#" + tag.group(1).toLowerCase());
        }
        posts.put(post.id, post);
        notifyMentioned(post.mentions, me, post.id);
        return postJson(post, me);
    }

    private Object comment(Account me, PostData post, JsonObject body) {
        CommentData comment = new CommentData();
        comment.id = ++lastCommentId;
        comment.userId = me.id;
        comment.created = now();
        comment.text = str(body, "commentText", "");
        comment.voice = body.has("voiceCommentFlag") && body.get("voiceCommentFlag").getAsBoolean();
        comment.voiceUrl = str(body, "voiceUrl");
        comment.mentions = mentions(body);
        post.comments.add(comment);
        notify(post.userId, me, "COMMENT", "commented on your ool", post.id);
        notifyMentioned(comment.mentions, me, post.id);
        return commentJson(comment, me);
    }

    private void notifyMentioned(JsonArray mentions, Account actor, int postId) {
        for (JsonElement mention : mentions) {
            JsonObject m = mention.getAsJsonObject();
            if (m.has("userId")) {
                notify(m.get("userId").getAsInt(), actor, "FRIEND_HAS_MENTIONED_YOU", "mentioned you", postId);
            }
        }
    }

    /** A notification for another user; none for one's own actions. */
    private void notify(int ownerId, Account actor, String tag, String body, int postId) {
        if (ownerId == actor.id || !accounts.containsKey(ownerId)) {
            return;
        }
        Note note = new Note();
        note.id = ++lastNoteId;
        note.ownerId = ownerId;
        note.actorId = actor.id;
        note.tag = tag;
        note.body = body;
        note.postId = postId;
        note.created = now();
        notes.add(note);
    }

    private Object feed(Account viewer, int page, Predicate<PostData> which) {
        List<PostData> found = new ArrayList<>(posts.values());
        Collections.reverse(found);
        found.removeIf(which.negate());
        List<Map<String, Object>> out = new ArrayList<>();
        for (PostData post : page(found, page, PAGE)) {
            out.add(postJson(post, viewer));
        }
        return Collections.singletonMap("posts", out);
    }

    /** UsersToFollowReponse, 10 a page. */
    private Object users(Account viewer, int page, Predicate<Account> which) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Account account : page(accounts.values().stream().filter(which).collect(Collectors.toList()), page, PAGE)) {
            out.add(dto(account, viewer));
        }
        return Collections.singletonMap("users", out);
    }

    /** Tags of all posts, most recently used first, with their "#". */
    private List<String> tagsInUse() {
        Set<String> tags = new LinkedHashSet<>();
        List<PostData> newestFirst = new ArrayList<>(posts.values());
        Collections.reverse(newestFirst);
        newestFirst.forEach(p -> tags.addAll(p.tags));
        return new ArrayList<>(tags);
    }

    // ---- replies --------------------------------------------------------------------------------

    private Map<String, Object> session(Account account, boolean isNew) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, account.id);
        Map<String, Object> user = userJson(account, account, token);
        user.put("newUser", isNew);
        return user;
    }

    /** User; the private fields only for its owner. */
    private Map<String, Object> userJson(Account a, Account viewer, String token) {
        Map<String, Object> user = dto(a, viewer);
        user.put("bioText", a.bioText);
        user.put("bioVoice", a.bioVoice);
        user.put("birthdate", a.birthdate);
        user.put("country", a.country);
        user.put("creationDate", a.created);
        user.put("followeesCount", a.follows.size());
        user.put("followingCount", accounts.values().stream().filter(f -> f.follows.contains(a.id)).count());
        user.put("postsCount", posts.values().stream().filter(p -> p.userId == a.id).count());
        user.put("oolCount", posts.values().stream().filter(p -> p.userId == a.id).mapToInt(p -> p.listens).sum());
        if (a == viewer) {
            user.put("email", a.email);
            user.put("password", a.password);
            user.put("altEmail", a.altEmail);
            user.put("mobile", a.mobile);
            user.put("authToken", token);
        }
        return user;
    }

    /** UserDto; afriend: the viewer follows this user. */
    private Map<String, Object> dto(Account a, Account viewer) {
        Map<String, Object> dto = new LinkedHashMap<>();
        dto.put("userId", a.id);
        dto.put("username", a.username);
        dto.put("fName", a.fName);
        dto.put("lName", a.lName);
        dto.put("pictureLocation", a.pictureLocation);
        dto.put("celebrity", a.celebrity);
        dto.put("afriend", viewer != null && viewer.follows.contains(a.id));
        return dto;
    }

    private Map<String, Object> postJson(PostData p, Account viewer) {
        Map<String, Object> post = new LinkedHashMap<>();
        post.put("postId", p.id);
        post.put("userId", p.userId);
        post.put("picUrl", p.picUrl);
        post.put("caption", p.caption);
        post.put("voiceUrl", p.voiceUrl);
        post.put("voiceDuration", p.voiceDuration);
        post.put("commentCount", p.comments.size());
        post.put("likesCount", p.likes.size());
        post.put("favoritesCount", p.favorites.size());
        post.put("shareCount", p.shares);
        post.put("listenCount", p.listens);
        post.put("latitude", p.latitude);
        post.put("longitude", p.longitude);
        post.put("postLoctionStr", p.place);
        post.put("userDto", dto(account(p.userId), viewer));
        post.put("creationDate", p.created);
        post.put("mentionedUsers", p.mentions);
        post.put("liked", p.likes.contains(viewer.id));
        post.put("favorite", p.favorites.contains(viewer.id));
        List<Map<String, Object>> latest = new ArrayList<>();
        for (CommentData c : p.comments.subList(Math.max(0, p.comments.size() - 2), p.comments.size())) {
            latest.add(commentJson(c, viewer));
        }
        post.put("comments", latest);
        return post;
    }

    private Map<String, Object> commentJson(CommentData c, Account viewer) {
        Map<String, Object> comment = new LinkedHashMap<>();
        comment.put("commentId", c.id);
        comment.put("userId", c.userId);
        comment.put("commentText", c.text);
        comment.put("voiceUrl", c.voiceUrl);
        comment.put("voiceCommentFlag", c.voice);
        comment.put("creationDate", c.created);
        comment.put("likesCount", 0);
        comment.put("userDto", dto(account(c.userId), viewer));
        comment.put("mentionedUsers", c.mentions);
        return comment;
    }

    /** afriend: the owner follows the one who acted. */
    private Map<String, Object> noteJson(Note n) {
        Account owner = account(n.ownerId);
        Map<String, Object> note = new LinkedHashMap<>();
        note.put("id", n.id);
        note.put("tag", n.tag);
        note.put("body", n.body);
        note.put("postId", n.postId);
        note.put("seen", n.seen);
        note.put("afriend", owner.follows.contains(n.actorId));
        note.put("creationDate", n.created);
        note.put("actionTakerDto", dto(account(n.actorId), owner));
        note.put("notificationOwnerDto", dto(owner, owner));
        return note;
    }

    // ---- data -------------------------------------------------------------------------------------

    private Account newAccount(String email, String username, String fName, String lName) {
        Account account = new Account();
        account.id = ++lastUserId;
        account.created = now();
        account.email = email;
        account.username = username;
        account.fName = fName;
        account.lName = lName;
        accounts.put(account.id, account);
        return account;
    }

    private void checkFree(String email, String username, Account except) {
        for (Account a : accounts.values()) {
            if (a != except && email != null && email.equalsIgnoreCase(a.email)) {
                throw new Fail(409, "email already used");
            }
            if (a != except && username != null && username.equalsIgnoreCase(a.username)) {
                throw new Fail(409, "username already used");
            }
        }
    }

    private Account account(int id) {
        Account account = accounts.get(id);
        if (account == null) {
            throw new Fail(404, "no user " + id);
        }
        return account;
    }

    private Account byEmail(String email) {
        return accounts.values().stream().filter(a -> a.email != null && a.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    private Account byUsername(String username) {
        return accounts.values().stream().filter(a -> username.equalsIgnoreCase(a.username)).findFirst().orElse(null);
    }

    private Account byFbId(String fbId) {
        return accounts.values().stream().filter(a -> a.fbId != null && a.fbId.equals(fbId)).findFirst()
                .orElseThrow(() -> new Fail(404, "no account with Facebook id " + fbId));
    }

    private PostData post(int id) {
        PostData post = posts.get(id);
        if (post == null) {
            throw new Fail(404, "no post " + id);
        }
        return post;
    }

    /** Creation dates rise strictly, so newest-first orders are stable. */
    private long now() {
        lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
        return lastTime;
    }

    private static JsonArray mentions(JsonObject body) {
        return body.has("mentionedUsers") && body.get("mentionedUsers").isJsonArray()
                ? body.getAsJsonArray("mentionedUsers") : new JsonArray();
    }

    /** Contacts and accounts' mobiles match on their last 9 digits (country prefixes differ). */
    private static String phoneTail(String number) {
        String digits = number.replaceAll("\\D", "");
        return digits.length() > 9 ? digits.substring(digits.length() - 9) : digits;
    }

    private static String bareTag(String tag) {
        return tag == null ? "" : tag.trim().replaceFirst("^#", "").toLowerCase();
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.min((page - 1) * size, all.size());
        return new ArrayList<>(all.subList(from, Math.min(from + size, all.size())));
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String str(JsonObject o, String key) {
        return str(o, key, null);
    }

    private static String str(JsonObject o, String key, String otherwise) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? otherwise : e.getAsString();
    }

    private static List<Identity> readIdentities() {
        InputStream in = OolBackend.class.getResourceAsStream("/facebook_identities.json");
        if (in == null) {
            return Collections.emptyList();
        }
        return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), new TypeToken<List<Identity>>() { }.getType());
    }

    private static final class Identity {
        String id;
        String first_name;
        String last_name;
        String email;
        String token;
        List<String> friends = new ArrayList<>();
    }

    private static final class Account {
        int id;
        long created;
        String email, password, username, fName, lName, altEmail, bioText, bioVoice, birthdate, country, mobile,
                pictureLocation, fbId, fbToken, appToken;
        boolean celebrity;
        Set<Integer> follows = new LinkedHashSet<>();
        List<String> contacts = new ArrayList<>();
    }

    private static final class PostData {
        int id, userId, voiceDuration, listens, shares;
        long created;
        String caption, voiceUrl, picUrl, place;
        double latitude, longitude;
        JsonArray mentions;
        Set<String> tags = new LinkedHashSet<>();
        Set<Integer> likes = new LinkedHashSet<>();
        Set<Integer> favorites = new LinkedHashSet<>();
        List<CommentData> comments = new ArrayList<>();
    }

    private static final class CommentData {
        int id, userId;
        long created;
        String text, voiceUrl;
        boolean voice;
        JsonArray mentions;
    }

    private static final class Note {
        int id, ownerId, actorId, postId;
        long created;
        String tag, body;
        boolean seen;
    }

    // ---- HTTP ---------------------------------------------------------------------------------------

    private interface Handler {
        Object handle(Req r);
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final boolean open;
        final Handler handler;

        Route(String method, String path, boolean open, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path.replace("{}", "([^/]+)"));
            this.open = open;
            this.handler = handler;
        }
    }

    /** A call that needs no x-auth-token. */
    private void open(String method, String path, Handler handler) {
        routes.add(new Route(method, path, true, handler));
    }

    private void on(String method, String path, Handler handler) {
        routes.add(new Route(method, path, false, handler));
    }

    private static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final class Reply {
        final int status;
        final String json;

        Reply(int status, String json) {
            this.status = status;
            this.json = json;
        }
    }

    private final class Req {
        final Matcher path;
        final Map<String, String> query;
        final String body;
        Account me;
        String token;

        Req(Matcher path, Map<String, String> query, String body) {
            this.path = path;
            this.query = query;
            this.body = body;
        }

        int id(int group) {
            try {
                return Integer.parseInt(path.group(group));
            } catch (NumberFormatException e) {
                throw new Fail(400, "not an id: " + path.group(group));
            }
        }

        Account user(int group) {
            return account(id(group));
        }

        /** The path's user, who must be the token's. */
        Account self(int group) {
            if (user(group) != me) {
                throw new Fail(403, "x-auth-token is not user " + path.group(group) + "'s");
            }
            return me;
        }

        String q(String name) {
            return query.get(name);
        }

        int intQ(String name) {
            try {
                return Integer.parseInt(q(name));
            } catch (NumberFormatException e) {
                throw new Fail(400, name + " is needed");
            }
        }

        int page() {
            return q("page") == null ? 1 : Math.max(1, intQ("page"));
        }

        JsonObject json() {
            try {
                return new JsonParser().parse(body).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Fail(400, "a JSON object is needed");
            }
        }
    }

    private synchronized Reply answer(String method, String path, String rawQuery, String body, String token) {
        for (Route route : routes) {
            Matcher matcher = route.path.matcher(path);
            if (!route.method.equals(method) || !matcher.matches()) {
                continue;
            }
            try {
                Req r = new Req(matcher, form(rawQuery), body);
                if (!route.open) {
                    Integer userId = token == null ? null : tokens.get(token);
                    if (userId == null) {
                        throw new Fail(401, "x-auth-token missing or unknown");
                    }
                    r.me = accounts.get(userId);
                    r.token = token;
                }
                Object out = route.handler.handle(r);
                return new Reply(out == null ? 204 : 200, out == null ? null : gson.toJson(out));
            } catch (Fail f) {
                return new Reply(f.status, gson.toJson(Collections.singletonMap("error", f.getMessage())));
            }
        }
        return new Reply(404, gson.toJson(Collections.singletonMap("error", "no such call: " + method + " " + path)));
    }

    private void serve(HttpExchange ex) throws IOException {
        busy.incrementAndGet();
        try {
            String path = ex.getRequestURI().getRawPath();
            if (!path.startsWith(API)) {
                bucket.serve(ex);
                return;
            }
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            Reply reply = answer(ex.getRequestMethod(), path.substring(API.length()), ex.getRequestURI().getRawQuery(),
                    body, ex.getRequestHeaders().getFirst("x-auth-token"));
            send(ex, reply.status, "application/json; charset=utf-8",
                    reply.json == null ? null : reply.json.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
            lastAnswer = System.currentTimeMillis();
            busy.decrementAndGet();
        }
    }

    /** True when no request is being answered and none came for the given time. */
    public boolean quietFor(long millis) {
        return busy.get() == 0 && System.currentTimeMillis() - lastAnswer > millis;
    }

    /** Decodes a query or a form body. */
    private static Map<String, String> form(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    values.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return values;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** body null: no body. */
    static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            ex.getResponseHeaders().set("Content-Type", contentType);
        }
        ex.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
