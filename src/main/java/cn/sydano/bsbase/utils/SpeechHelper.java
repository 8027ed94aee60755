/*
 * Keeps one text-to-speech engine and one SoundPool in static fields shared by all callers; both
 * are created on first use and torn down by releaseAll and shutdown. The engine starts
 * asynchronously, so text requested before its init callback is kept in pendingText and spoken
 * once the engine reports success. Each sound is loaded once per resource id, and its sample id is
 * cached so later plays skip loading.
 */
package cn.sydano.bsbase.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import cn.sydano.bsbase.core.BaseApplication;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Speaks texts with Android's text-to-speech and plays short sounds with a SoundPool. A raw
 * resource is played as it is; a string resource is spoken.
 */
public class SpeechHelper {
    private static TextToSpeech textToSpeech;
    private static boolean ttsReady;
    private static String pendingText;
    private static SoundPool soundPool;
    private static final Map<Integer, Integer> soundIds = new HashMap<>();

    public static void speak(Context context, final String text, UtteranceProgressListener listener) {
        if (textToSpeech == null) {
            pendingText = text;
            // The application context keeps the engine from holding an activity. Until onInit
            // runs, each later call only overwrites pendingText, so only the last text requested
            // is spoken. After a failed start, texts are only stored until shutdown clears the
            // engine, and the next call then starts a new one.
            textToSpeech = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    ttsReady = status == TextToSpeech.SUCCESS;
                    if (ttsReady) {
                        textToSpeech.setLanguage(Locale.CHINESE);
                        if (pendingText != null) {
                            // The text doubles as the utterance id, so a progress listener sees
                            // the spoken text as the id. QUEUE_FLUSH cuts off anything still being
                            // spoken.
                            textToSpeech.speak(pendingText, TextToSpeech.QUEUE_FLUSH, null, pendingText);
                            pendingText = null;
                        }
                    }
                }
            });
        } else if (ttsReady) {
            textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
        } else {
            pendingText = text;
        }
        if (listener != null) {
            // A null listener leaves any earlier listener in place on the shared engine.
            textToSpeech.setOnUtteranceProgressListener(listener);
        }
    }

    public static void playSound(int resId) {
        Context context = BaseApplication.getInstance();
        if ("string".equals(context.getResources().getResourceTypeName(resId))) {
            speak(context, context.getString(resId), null);
            return;
        }
        if (soundPool == null) {
            soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                    // load returns before the sound is ready, so a sample is played here as soon
                    // as its first load completes.
                    pool.play(sampleId, 1f, 1f, 1, 0, 1f);
                }
            });
        }
        Integer soundId = soundIds.get(resId);
        if (soundId == null) {
            soundIds.put(resId, soundPool.load(context, resId, 1));
        } else {
            soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
        }
    }

    /**
     * Stops what is being spoken and frees the loaded sounds.
     */
    public static void releaseAll() {
        if (textToSpeech != null) {
            textToSpeech.stop();
        }
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
            // The cached ids belong to the released pool, so they are dropped along with it.
            soundIds.clear();
        }
    }

    public static void shutdown() {
        releaseAll();
        if (textToSpeech != null) {
            textToSpeech.shutdown();
            textToSpeech = null;
            // Resetting ttsReady makes a new engine wait for its own onInit before it speaks.
            ttsReady = false;
        }
    }
}
