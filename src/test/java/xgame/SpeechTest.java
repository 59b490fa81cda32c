/*
 * Drives speech recognition by posting handler messages and reads the results from the recorded
 * engine messages. A recognized text is posted as 9, the arg1 of the request and the text. A
 * failure is posted as 10 and that arg1. A cancel posts nothing.
 */
package xgame;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import libxgame.ShadowEvtHelper;

import org.bradalix.lib.EvtHelper;
import org.junit.Test;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Speech to text through handler codes 54-58, as the engine sends them. */
public class SpeechTest extends GameTest {
    @Test
    public void recordingPostsTheRecognizedTextToTheEngine() {
        launchRegistered();
        // Code 54 carries the language, the language model and a package name in a String array;
        // the recognizer intent checked below has that language and asks for offline recognition.
        send(54, 1, 0, new String[]{"zh-CN", RecognizerIntent.LANGUAGE_MODEL_FREE_FORM, "com.hnrc.jsxw.banma"});
        // arg2 packs two values into one int: (3 << 16) | 4 is 196612, with 3 in the high 16 bits
        // and 4 in the low 16.
        send(56, 7, (3 << 16) | 4, null);
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        Intent intent = shadowOf(recognizer).getLastRecognizerIntent();
        assertEquals("zh-CN", intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        assertTrue(intent.getBooleanExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, false));

        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("你好", "ni hao")));
        shadowOf(recognizer).triggerOnResults(results);
        idle();
        // Of the two results, only the first, 你好, reaches the engine, after 9 and the 7 that code
        // 56 carried in arg1.
        assertEquals(List.of(List.of(9, 7, "你好")), ShadowEvtHelper.messages);
    }

    @Test
    public void recognizerErrorsAndMissingFilesFailTheRequestWhileCancelPostsNothing() {
        launchRegistered();
        send(56, 8, 0, null);
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        idle();
        // Code 55 with a path that does not exist fails without any recognizer callback, posting
        // 10 and its arg1, 5.
        send(55, 5, 0, "/no/such/voice.amr");
        assertEquals(List.of(List.of(10, 8), List.of(10, 5)), ShadowEvtHelper.messages);

        send(56, 9, 0, null);
        // Code 58 after a new code 56 adds no message, so the count stays at the two failures
        // above.
        send(58, 9, 0, null);
        assertEquals(2, ShadowEvtHelper.messages.size());
    }

    private static void send(int what, int arg1, int arg2, Object obj) {
        // The message is run through EvtHelper's handler, then idle() is called before returning,
        // so callers assert on the state after the handler ran.
        EvtHelper.getHandler().obtainMessage(what, arg1, arg2, obj).sendToTarget();
        idle();
    }
}
