/*
 * Stand-in for the emotion server behind the SDK's NetTransfer.URL_BELDETRA_EMOTION: it recognizes
 * a mood from a face picture, pulse values or a voice recording by plain fixed rules on the input.
 */
package standin;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Form POSTs to /emotion/face (image: base64 JPEG or PNG), /emotion/pulse (bpm: comma list) and
 * /emotion/voice (audio: base64 16-bit little-endian PCM), each with appid, uid, secret and rc_type.
 * Each input gives a level from 0 to 1; the mood is LEVELS[level * 7] (sad and low to happy):
 * face - mean brightness / 255; pulse - (mean bpm - 50) / 70; voice - level in dB / 90.
 * The answer is an emotion result: rc_main, rc_main_value (the measure: brightness, mean bpm or
 * dB), resultcode "0", servertime now (yyyyMMddHHmmss), a fresh result_id, exciting (level in
 * percent) and exciting_trend (1 rising, 0 steady, -1 falling: last pulse value against the first,
 * the voice's second half against its first, "0" for a picture). Missing account fields or an
 * input it cannot read give {"resultcode":"1..","msg":..,"servertime":..} without rc_main.
 */
public class EmotionApi {

    /** Moods from the lowest level to the highest. */
    public static final String LEVELS = "YDMCWTK";

    public static final String CODE_MISSING_ACCOUNT = "101";
    public static final String CODE_UNREADABLE = "102";

    private final Map<String, List<Map<String, String>>> mRequests = new HashMap<>();
    private int mNextResultId = 1;

    public void register(HttpServer server) {
        server.createContext("/emotion/", this::handle);
    }

    /**
     * The forms received at this path ("face", "pulse", "voice"), oldest first.
     */
    public synchronized List<Map<String, String>> requests(String kind) {
        List<Map<String, String>> requests = mRequests.get(kind);
        return requests == null ? new ArrayList<>() : new ArrayList<>(requests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String kind = exchange.getRequestURI().getPath().substring("/emotion/".length());
        Map<String, String> form = readForm(exchange);
        JSONObject answer;
        synchronized (this) {
            mRequests.computeIfAbsent(kind, k -> new ArrayList<>()).add(form);
            answer = answer(kind, form);
        }
        byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String kind, Map<String, String> form) {
        for (String name : new String[] {"appid", "uid", "secret"}) {
            if (form.getOrDefault(name, "").isEmpty()) {
                return failure(CODE_MISSING_ACCOUNT, "missing " + name);
            }
        }
        try {
            switch (kind) {
                case "face":
                    return face(Base64.getDecoder().decode(form.getOrDefault("image", "")));
                case "pulse":
                    return pulse(form.getOrDefault("bpm", ""));
                case "voice":
                    return voice(Base64.getDecoder().decode(form.getOrDefault("audio", "")));
                default:
                    return failure(CODE_UNREADABLE, "unknown path: " + kind);
            }
        } catch (IllegalArgumentException | IOException e) {
            return failure(CODE_UNREADABLE, "unreadable input: " + e.getMessage());
        }
    }

    /** Mean brightness (0.299 R + 0.587 G + 0.114 B) of the picture. */
    private JSONObject face(byte[] image) throws IOException {
        BufferedImage picture = ImageIO.read(new ByteArrayInputStream(image));
        if (picture == null) {
            throw new IOException("not a picture");
        }
        double sum = 0;
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                int rgb = picture.getRGB(x, y);
                sum += 0.299 * (rgb >> 16 & 0xff) + 0.587 * (rgb >> 8 & 0xff) + 0.114 * (rgb & 0xff);
            }
        }
        double brightness = sum / ((double) picture.getWidth() * picture.getHeight());
        return result(brightness / 255, Math.round(brightness), 0);
    }

    /** Mean of the values; trend from the first value to the last. */
    private JSONObject pulse(String bpm) {
        String[] values = bpm.split(",");
        double sum = 0;
        double first = Double.parseDouble(values[0].trim());
        double last = first;
        for (String value : values) {
            last = Double.parseDouble(value.trim());
            sum += last;
        }
        double mean = sum / values.length;
        return result((mean - 50) / 70, Math.round(mean), last - first);
    }

    /** Level in dB of the whole recording; trend from the first half's level to the second's. */
    private JSONObject voice(byte[] audio) {
        int samples = audio.length / 2;
        if (samples < 2) {
            throw new IllegalArgumentException("no audio");
        }
        double db = decibels(audio, 0, samples);
        double trend = decibels(audio, samples / 2, samples) - decibels(audio, 0, samples / 2);
        return result(db / 90, Math.round(db), trend);
    }

    /** 10 log10 of the mean square of samples [from, to); 0 for silence. */
    private static double decibels(byte[] audio, int from, int to) {
        double squares = 0;
        for (int i = from; i < to; i++) {
            double sample = (short) ((audio[i * 2] & 0xff) | (audio[i * 2 + 1] << 8));
            squares += sample * sample;
        }
        double meanSquare = squares / (to - from);
        return meanSquare > 1 ? 10 * Math.log10(meanSquare) : 0;
    }

    private JSONObject result(double level, long measure, double trend) {
        level = Math.max(0, Math.min(1, level));
        JSONObject result = new JSONObject(true);
        result.put("rc_main", String.valueOf(LEVELS.charAt(Math.min(6, (int) (level * 7)))));
        result.put("rc_main_value", String.valueOf(measure));
        result.put("resultcode", "0");
        result.put("servertime", now());
        result.put("result_id", String.valueOf(mNextResultId++));
        result.put("exciting", String.valueOf(Math.round(level * 100)));
        result.put("exciting_trend", trend > 1 ? "1" : trend < -1 ? "-1" : "0");
        return result;
    }

    private static JSONObject failure(String code, String message) {
        JSONObject answer = new JSONObject(true);
        answer.put("resultcode", code);
        answer.put("msg", message);
        answer.put("servertime", now());
        return answer;
    }

    private static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
