/*
 * One shared recognizer serves the engine's requests: getInstance creates this object, start
 * creates the framework recognizer on first use, and the listener callbacks turn each outcome into
 * a posted message. Results and errors report the id of the last start, so any callback that
 * arrives after a newer start carries the newer id. A file request holds an open descriptor until
 * a result, an error, a cancel, a failed start or release closes it.
 */
package org.bradalix.lib;

import android.content.Intent;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

/**
 * Speech to text on the framework's SpeechRecognizer (handler codes 54-58). A result posts
 * message 9 with the request id and the text; a failure posts message 10 with the request id.
 * Cancel posts nothing. All calls come on the UI thread.
 */
public class EvtAudioToText implements RecognitionListener
{
	private static final int MSG_RESULT = 9;
	private static final int MSG_FAILED = 10;

	private static EvtAudioToText instance = null;
	// init's strings fill EXTRA_LANGUAGE, EXTRA_LANGUAGE_MODEL and EXTRA_CALLING_PACKAGE; the flag fills EXTRA_PREFER_OFFLINE.
	private static String language, languageModel, callingPackage;
	private static boolean preferOffline;

	private SpeechRecognizer recognizer = null;
	private ParcelFileDescriptor audioFile = null;
	private int requestId = 0;

	public static void init(String lang, String model, String pkg, boolean offline)
	{
		language = lang;
		languageModel = model;
		callingPackage = pkg;
		preferOffline = offline;
	}

	public static EvtAudioToText getInstance()
	{
		if (instance == null)
		{
			instance = new EvtAudioToText();
		}
		return instance;
	}

	public static void release()
	{
		// release destroys the recognizer and drops the instance, so the next getInstance builds a
		// new object whose recognizer is created again on its first start.
		if (instance != null)
		{
			if (instance.recognizer != null)
			{
				instance.recognizer.destroy();
			}
			instance.closeFile();
			instance = null;
		}
	}

	public static void notifyFailed(int id)
	{
		// The message is bracketed by begin and end, with the ints in this order: code, then id.
		EvtHelper.nativeBeginPostMsg();
		EvtHelper.nativePostMsgInt(MSG_FAILED);
		EvtHelper.nativePostMsgInt(id);
		EvtHelper.nativeEndPostMsg();
	}

	// a and b (the two halves of the message's arg2) have no counterpart on the framework recognizer.
	public boolean startRecord(int id, int a, int b)
	{
		return start(id, newIntent());
	}

	// The caller posts the failure when this returns false.
	public boolean recognizeFile(int id, String path)
	{
		Intent intent = newIntent();
		try
		{
			// Any descriptor from an earlier file request is closed first, so at most one is held.
			closeFile();
			audioFile = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
		}
		catch (Exception e)
		{
			Log.e("xgame-log", "recognizeFile: " + e.toString());
			return false;
		}
		// The recognizer reads its audio from this descriptor instead of the microphone.
		intent.putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE, audioFile);
		return start(id, intent);
	}

	public void stopRecord(int id)
	{
		if (recognizer != null)
		{
			// Ends capture only; the outcome still comes later through onResults or onError.
			recognizer.stopListening();
		}
	}

	public void cancel(int id)
	{
		if (recognizer != null)
		{
			recognizer.cancel();
		}
		closeFile();
	}

	private Intent newIntent()
	{
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, languageModel);
		intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, callingPackage);
		intent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, preferOffline);
		return intent;
	}

	private boolean start(int id, Intent intent)
	{
		try
		{
			if (recognizer == null)
			{
				// Created from EvtHelper's activity and bound to this listener once; later
				// requests reuse it.
				recognizer = SpeechRecognizer.createSpeechRecognizer(EvtHelper.getActivity());
				recognizer.setRecognitionListener(this);
			}
			// Set before startListening, so callbacks from this start report this id.
			requestId = id;
			recognizer.startListening(intent);
			return true;
		}
		catch (Exception e)
		{
			Log.e("xgame-log", "EvtAudioToText start: " + e.toString());
			// On failure any file opened by recognizeFile is released; the caller gets false and
			// posts the failure itself.
			closeFile();
			return false;
		}
	}

	private void closeFile()
	{
		try
		{
			// Errors from close are ignored, and the field is cleared in every case, so a second
			// call does nothing.
			if (audioFile != null)
			{
				audioFile.close();
			}
		}
		catch (Exception e)
		{
		}
		audioFile = null;
	}

	@Override
	public void onResults(Bundle results)
	{
		// The file is closed first, so the descriptor is freed even when the result list turns out
		// empty.
		closeFile();
		ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		if (texts == null || texts.isEmpty())
		{
			notifyFailed(requestId);
			return;
		}
		EvtHelper.nativeBeginPostMsg();
		EvtHelper.nativePostMsgInt(MSG_RESULT);
		EvtHelper.nativePostMsgInt(requestId);
		// Only the first candidate is sent; the rest of the list is dropped.
		EvtHelper.nativePostMsgString(texts.get(0));
		EvtHelper.nativeEndPostMsg();
	}

	@Override
	public void onError(int error)
	{
		Log.e("xgame-log", "EvtAudioToText onError: " + error);
		closeFile();
		// The error code only goes to the log; the engine gets just the failure and the id.
		notifyFailed(requestId);
	}

	@Override public void onReadyForSpeech(Bundle params) {}
	@Override public void onBeginningOfSpeech() {}
	@Override public void onRmsChanged(float rmsdB) {}
	@Override public void onBufferReceived(byte[] buffer) {}
	@Override public void onEndOfSpeech() {}
	@Override public void onPartialResults(Bundle partialResults) {}
	@Override public void onEvent(int eventType, Bundle params) {}
}
