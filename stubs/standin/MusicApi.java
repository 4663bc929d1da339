/*
 * Stand-in for the music server: the API behind ProtocolDef.URL_BELDETRA_MUSIC (form POSTs answered
 * with {"code":0,"msg":"","data":{...}}) and the MP3 files that its songs point at.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The music API at /api.php and the MP3 files at /mp3/NAME. Songs come from catalogue.json in the
 * data folder ({"K":[{"music_id","name","singer","genre","file"}...],...}), their files from its
 * mp3/ folder. Users, favorites and feedback are kept in memory while the server runs.
 */
public class MusicApi implements HttpHandler {

    /** The mood keys, in LocalMusicDB.MusicEmoTag order. */
    public static final String MOODS = "KDCYMWT";

    public static final int CODE_UNKNOWN_ACTION = 1;
    public static final int CODE_MISSING_FIELD = 2;
    public static final int CODE_BAD_VALUE = 3;

    private final File mMp3Dir;
    private final String mBaseUrl;

    /** Songs as answered (music_id, name, singer, url, genre) by mood key. */
    private final Map<String, List<JSONObject>> mSongsByMood = new LinkedHashMap<>();
    /** Songs by music_id. */
    private final Map<String, JSONObject> mSongs = new HashMap<>();
    /** Mood key by music_id. */
    private final Map<String, String> mMoodOf = new HashMap<>();

    private final Map<String, List<Map<String, String>>> mRequests = new HashMap<>();
    /** Server uid by "platflag/platuid". */
    private final Map<String, String> mUids = new HashMap<>();
    /** Favorites (song fields plus fav_id) by uid, newest first. */
    private final Map<String, List<JSONObject>> mFavorites = new HashMap<>();
    private final List<Map<String, String>> mFeedbacks = new ArrayList<>();
    private int mNextUid = 10001;
    private int mNextFavId = 1;

    /**
     * Reads dataDir/catalogue.json; song urls are baseUrl + "/mp3/" + file + "?music_id=" + music_id,
     * so that each song has its own address even where songs share a file.
     */
    public MusicApi(File dataDir, String baseUrl) throws IOException {
        mMp3Dir = new File(dataDir, "mp3");
        mBaseUrl = baseUrl;
        String text = new String(Files.readAllBytes(new File(dataDir, "catalogue.json").toPath()),
                StandardCharsets.UTF_8);
        JSONObject catalogue = JSON.parseObject(text);
        for (int i = 0; i < MOODS.length(); i++) {
            String mood = String.valueOf(MOODS.charAt(i));
            List<JSONObject> songs = new ArrayList<>();
            JSONArray entries = catalogue.getJSONArray(mood);
            if (entries != null) {
                for (int j = 0; j < entries.size(); j++) {
                    JSONObject entry = entries.getJSONObject(j);
                    JSONObject song = new JSONObject(true);
                    song.put("music_id", entry.getString("music_id"));
                    song.put("name", entry.getString("name"));
                    song.put("singer", entry.getString("singer"));
                    song.put("url", mBaseUrl + "/mp3/" + entry.getString("file") + "?music_id=" + entry.getString("music_id"));
                    song.put("genre", entry.getString("genre"));
                    songs.add(song);
                    mSongs.put(song.getString("music_id"), song);
                    mMoodOf.put(song.getString("music_id"), mood);
                }
            }
            mSongsByMood.put(mood, songs);
        }
    }

    /**
     * Serves the API at /api.php and the MP3 files at /mp3/.
     */
    public void register(HttpServer server) {
        server.createContext("/api.php", this);
        server.createContext("/mp3/", this::serveMp3);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = readForm(exchange);
        JSONObject answer = new JSONObject(true);
        try {
            JSONObject data = answer(form);
            answer.put("code", 0);
            answer.put("msg", "");
            answer.put("data", data);
        } catch (ApiException e) {
            answer.put("code", e.mCode);
            answer.put("msg", e.getMessage());
            answer.put("data", new JSONObject());
        }
        byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * GET /mp3/NAME (any query ignored): the file mp3/NAME of the data folder, or 404.
     */
    private void serveMp3(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/mp3/".length());
        File file = new File(mMp3Dir, name);
        if (name.isEmpty() || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- state for tests ----

    /**
     * The forms received with this action (e.g. "matchMusic"), oldest first, failed ones included.
     */
    public synchronized List<Map<String, String>> requests(String action) {
        List<Map<String, String>> requests = mRequests.get(action);
        return requests == null ? new ArrayList<>() : new ArrayList<>(requests);
    }

    /**
     * The stored feedbacks (result_id, music_id_1, heart_data_1), oldest first.
     */
    public synchronized List<Map<String, String>> getFeedbacks() {
        return new ArrayList<>(mFeedbacks);
    }

    /**
     * The music_ids of this uid's favorites, newest first.
     */
    public synchronized List<String> getFavoriteMusicIds(String uid) {
        List<String> ids = new ArrayList<>();
        for (JSONObject favorite : favoritesOf(uid)) {
            ids.add(favorite.getString("music_id"));
        }
        return ids;
    }

    // ---- actions ----

    private synchronized JSONObject answer(Map<String, String> form) throws ApiException {
        String action = form.get("action");
        List<Map<String, String>> requests = mRequests.get(action == null ? "" : action);
        if (requests == null) {
            requests = new ArrayList<>();
            mRequests.put(action == null ? "" : action, requests);
        }
        requests.add(form);

        String key = form.get("module") + "/" + action;
        switch (key) {
            case "HyMatching/matchMusic":
                return matchMusic(form);
            case "HyMember/otherPlatLogin":
                return otherPlatLogin(form);
            case "HyUserMusic/doFavoriteMusic":
                return doFavoriteMusic(form);
            case "HyUserMusic/listFavoriteMusic":
                return listFavoriteMusic(form);
            case "HyUserMusic/delFavoriteMusic":
                return delFavoriteMusic(form);
            case "HyUserFeedback/userFeedbackByMusic":
                return userFeedbackByMusic(form);
            case "HyMatching/getMusicTagByMusicName":
                return getMusicTagByMusicName(form);
            case "HyDetection/detectUserMusic":
                return detectUserMusic(form);
            default:
                throw new ApiException(CODE_UNKNOWN_ACTION, "unknown action: " + key);
        }
    }

    /**
     * rc_main, optional genre "1,3": {"music":[...]}, the mood's songs whose genre is among those
     * given (all of them when none is given). An unknown mood has no songs.
     */
    private JSONObject matchMusic(Map<String, String> form) throws ApiException {
        String mood = required(form, "rc_main").toUpperCase();
        List<String> genres = split(form.get("genre"));
        JSONArray music = new JSONArray();
        List<JSONObject> songs = mSongsByMood.get(mood);
        if (songs != null) {
            for (JSONObject song : songs) {
                if (genres.isEmpty() || genres.contains(song.getString("genre"))) {
                    music.add((JSONObject) song.clone());
                }
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("music", music);
        return data;
    }

    /**
     * platuid, platflag (+ screen_name, gender, profile_image_url): the user with the uid that this
     * platform account keeps while the server runs, plus the platform fields sent.
     */
    private JSONObject otherPlatLogin(Map<String, String> form) throws ApiException {
        String account = required(form, "platflag") + "/" + required(form, "platuid");
        String uid = mUids.get(account);
        if (uid == null) {
            uid = String.valueOf(mNextUid++);
            mUids.put(account, uid);
        }
        JSONObject user = new JSONObject(true);
        user.put("uid", uid);
        for (String name : new String[] {"platuid", "platflag", "screen_name", "gender", "profile_image_url"}) {
            if (form.containsKey(name)) {
                user.put(name, form.get(name));
            }
        }
        return user;
    }

    /**
     * uid, music_id: {"fav_id":..}; a song already among the favorites keeps its fav_id.
     */
    private JSONObject doFavoriteMusic(Map<String, String> form) throws ApiException {
        String uid = required(form, "uid");
        String musicId = required(form, "music_id");
        JSONObject song = mSongs.get(musicId);
        if (song == null) {
            throw new ApiException(CODE_BAD_VALUE, "unknown music_id: " + musicId);
        }
        List<JSONObject> favorites = favoritesOf(uid);
        JSONObject favorite = null;
        for (JSONObject old : favorites) {
            if (musicId.equals(old.getString("music_id"))) {
                favorite = old;
            }
        }
        if (favorite == null) {
            favorite = (JSONObject) song.clone();
            favorite.put("fav_id", String.valueOf(mNextFavId++));
            favorites.add(0, favorite);
        }
        JSONObject data = new JSONObject(true);
        data.put("fav_id", favorite.getString("fav_id"));
        return data;
    }

    /**
     * uid, step, page (from 1): {"music":[...]}, favorites newest first, step per page.
     */
    private JSONObject listFavoriteMusic(Map<String, String> form) throws ApiException {
        String uid = required(form, "uid");
        int step = number(form, "step");
        int page = number(form, "page");
        List<JSONObject> favorites = favoritesOf(uid);
        int from = Math.max(0, Math.min(favorites.size(), (page - 1) * step));
        int to = Math.max(from, Math.min(favorites.size(), page * step));
        JSONArray music = new JSONArray();
        for (JSONObject favorite : favorites.subList(from, to)) {
            music.add((JSONObject) favorite.clone());
        }
        JSONObject data = new JSONObject(true);
        data.put("music", music);
        return data;
    }

    /**
     * uid, music_id "1,2", fav_id "3,4": removes the favorites whose fav_id and music_id are both
     * listed; answers the removed ones as comma lists {"music_id":..,"fav_id":..}.
     */
    private JSONObject delFavoriteMusic(Map<String, String> form) throws ApiException {
        String uid = required(form, "uid");
        List<String> musicIds = split(required(form, "music_id"));
        List<String> favIds = split(required(form, "fav_id"));
        List<String> removedMusicIds = new ArrayList<>();
        List<String> removedFavIds = new ArrayList<>();
        List<JSONObject> favorites = favoritesOf(uid);
        for (JSONObject favorite : new ArrayList<>(favorites)) {
            if (favIds.contains(favorite.getString("fav_id")) && musicIds.contains(favorite.getString("music_id"))) {
                favorites.remove(favorite);
                removedMusicIds.add(favorite.getString("music_id"));
                removedFavIds.add(favorite.getString("fav_id"));
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("music_id", String.join(",", removedMusicIds));
        data.put("fav_id", String.join(",", removedFavIds));
        return data;
    }

    /**
     * result_id, music_id_1, heart_data_1: stored; empty data.
     */
    private JSONObject userFeedbackByMusic(Map<String, String> form) throws ApiException {
        Map<String, String> feedback = new LinkedHashMap<>();
        for (String name : new String[] {"result_id", "music_id_1", "heart_data_1"}) {
            feedback.put(name, required(form, name));
        }
        mFeedbacks.add(feedback);
        return new JSONObject();
    }

    /**
     * music_name, music_singer (+ music_timelen): {"rc_main":K} for a catalogue song of that name
     * and singer, else {"rc_main":""}.
     */
    private JSONObject getMusicTagByMusicName(Map<String, String> form) throws ApiException {
        String name = required(form, "music_name").trim();
        String singer = required(form, "music_singer").trim();
        String mood = "";
        for (JSONObject song : mSongs.values()) {
            if (name.equals(song.getString("name")) && singer.equals(song.getString("singer"))) {
                mood = mMoodOf.get(song.getString("music_id"));
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("rc_main", mood);
        return data;
    }

    /**
     * data_height, data_melody, data_rhythm, data_strength (comma lists of numbers, "1, 2.5"; a
     * missing one counts as empty): {"rc_main":X} with X = MOODS[round(sum of the lists' means) mod 7].
     * All lists empty: a failure.
     */
    private JSONObject detectUserMusic(Map<String, String> form) throws ApiException {
        double sum = 0;
        boolean any = false;
        for (String name : new String[] {"data_height", "data_melody", "data_rhythm", "data_strength"}) {
            List<String> values = split(form.get(name));
            if (values.isEmpty()) {
                continue;
            }
            double total = 0;
            for (String value : values) {
                try {
                    total += Double.parseDouble(value);
                } catch (NumberFormatException e) {
                    throw new ApiException(CODE_BAD_VALUE, name + " is not a list of numbers");
                }
            }
            sum += total / values.size();
            any = true;
        }
        if (!any) {
            throw new ApiException(CODE_MISSING_FIELD, "no feature data");
        }
        JSONObject data = new JSONObject(true);
        data.put("rc_main", String.valueOf(MOODS.charAt((int) Math.floorMod(Math.round(sum), 7L))));
        return data;
    }

    // ---- helpers ----

    private List<JSONObject> favoritesOf(String uid) {
        List<JSONObject> favorites = mFavorites.get(uid);
        if (favorites == null) {
            favorites = new ArrayList<>();
            mFavorites.put(uid, favorites);
        }
        return favorites;
    }

    private static String required(Map<String, String> form, String name) throws ApiException {
        String value = form.get(name);
        if (value == null || value.isEmpty()) {
            throw new ApiException(CODE_MISSING_FIELD, "missing field: " + name);
        }
        return value;
    }

    private static int number(Map<String, String> form, String name) throws ApiException {
        try {
            return Integer.parseInt(required(form, name).trim());
        } catch (NumberFormatException e) {
            throw new ApiException(CODE_BAD_VALUE, name + " is not a number");
        }
    }

    /**
     * "1, 2,3" -> [1, 2, 3]; null or empty -> [].
     */
    private static List<String> split(String list) {
        List<String> items = new ArrayList<>();
        if (list != null) {
            for (String item : list.split(",")) {
                if (!item.trim().isEmpty()) {
                    items.add(item.trim());
                }
            }
        }
        return items;
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    /**
     * A failure answered with a non-zero code.
     */
    private static class ApiException extends Exception {

        private final int mCode;

        ApiException(int code, String message) {
            super(message);
            mCode = code;
        }
    }
}
