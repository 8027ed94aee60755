/*
 * Every call runs under the instance lock: getInstance builds the TextToSpeech engine, whose init
 * callback sets ready and speaks the one held text, while bsSpeak either speaks at once with
 * QUEUE_FLUSH or overwrites that held text.
 */
package com.baidu.tts.bsspeak;

/*
 * Stand-in for the app's Baidu text-to-speech wrapper (com.baidu.tts.bsspeak, built on the Baidu
 * speech SDK, not served): bsSpeak hands the text on to Android's own TextToSpeech, in Chinese.
 * A new text replaces the one being spoken; a text given before the engine is ready is spoken
 * once it is (only the latest one). The instance follows the application: a new application
 * context (a new test run) gets a new engine.
 */

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

public class BaiduSpeakUtils {

    private static BaiduSpeakUtils instance;

    private final Context appContext;
    private final TextToSpeech tts;
    private boolean ready;
    private String pendingText;

    private BaiduSpeakUtils(Context appContext) {
        this.appContext = appContext;
        tts = new TextToSpeech(appContext, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                onEngineReady(status == TextToSpeech.SUCCESS);
            }
        });
    }

    public static synchronized BaiduSpeakUtils getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != appContext) {
            if (instance != null) {
                instance.tts.shutdown();
            }
            instance = new BaiduSpeakUtils(appContext);
        }
        return instance;
    }

    /**
     * Speaks the text (nothing for null or empty text).
     */
    public synchronized void bsSpeak(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        if (ready) {
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
        } else {
            pendingText = text;
        }
    }

    private synchronized void onEngineReady(boolean success) {
        ready = success;
        if (!success) {
            pendingText = null;
            return;
        }
        tts.setLanguage(Locale.CHINESE);
        if (pendingText != null) {
            tts.speak(pendingText, TextToSpeech.QUEUE_FLUSH, null, pendingText);
            pendingText = null;
        }
    }
}
