/*
 * Stand-in for iFlytek's cloud recogniser. No served package recognises speech, so it "hears" the
 * audio bytes as UTF-8 text: each white-space-separated word becomes one result in iFlytek's JSON
 * shape; with parameter dwa=wpgs each word first comes as a partial result ("pgs":"apd") holding
 * its first half, then whole ("pgs":"rpl") replacing it. Audio with no words answers error 10118.
 */
package com.iflytek.cloud;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer {
    public static final int ERROR_NO_SPEECH = 10118;

    private final Map<String, String> parameters = new HashMap<String, String>();
    private final ByteArrayOutputStream audio = new ByteArrayOutputStream();
    private RecognizerListener listener;

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            initListener.onInit(0);
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            parameters.clear();
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    public int startListening(RecognizerListener listener) {
        this.listener = listener;
        audio.reset();
        return 0;
    }

    public int writeAudio(byte[] buffer, int offset, int length) {
        audio.write(buffer, offset, length);
        return 0;
    }

    public void cancel() {
        audio.reset();
        listener = null;
    }

    /**
     * No onBeginOfSpeech, onEndOfSpeech or onVolumeChanged callback is ever made here, unlike
     * iFlytek's recogniser, which reports the start and end of speech and the volume while
     * listening.
     */
    public void stopListening() {
        RecognizerListener l = listener;
        listener = null;
        if (l == null) {
            return;
        }
        String heard = new String(audio.toByteArray(), StandardCharsets.UTF_8).trim();
        if (heard.isEmpty()) {
            l.onError(new SpeechError(ERROR_NO_SPEECH));
            return;
        }
        boolean wpgs = "wpgs".equals(parameters.get("dwa"));
        List<JSONObject> results = new ArrayList<JSONObject>();
        try {
            int sn = 0;
            for (String word : heard.split("\\s+")) {
                if (wpgs) {
                    String half = word.substring(0, Math.max(1, word.length() / 2));
                    results.add(result(++sn, half).put("pgs", "apd"));
                    results.add(result(++sn, word).put("pgs", "rpl").put("rg", new JSONArray().put(sn - 1).put(sn - 1)));
                } else {
                    results.add(result(++sn, word));
                }
            }
            results.get(results.size() - 1).put("ls", true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // Every result reaches the listener synchronously inside stopListening, whereas iFlytek's
        // cloud recogniser answers later, after stopListening has returned.
        for (int i = 0; i < results.size(); i++) {
            l.onResult(new RecognizerResult(results.get(i).toString()), i == results.size() - 1);
        }
    }

    private static JSONObject result(int sn, String word) throws JSONException {
        JSONArray cw = new JSONArray().put(new JSONObject().put("w", word));
        JSONArray ws = new JSONArray().put(new JSONObject().put("cw", cw));
        return new JSONObject().put("sn", sn).put("ls", false).put("ws", ws);
    }
}
