/*
 * Runs Android's SpeechRecognizer in a repeating listen loop and turns recognized English words
 * into recording commands for a callback. start posts a runnable that destroys any earlier
 * recognizer, creates a new one, attaches the shared listener and starts listening with the en-US
 * intent built in the constructor. When speech ends or an error occurs, the listener reposts that
 * same runnable after 300 ms, so listening keeps restarting until stop or destroy removes the
 * pending post. Final results go to onMessageArrived, which maps the first matching word to one
 * callback method.
 */
package com.zalravo.blackbox.recode.service.voicerecognizer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import com.zalravo.blackbox.util.Logger;

import java.util.ArrayList;

public class AutoboyVoiceRecognizer {
    private final Logger logger = new Logger(AutoboyVoiceRecognizer.class);

    private SpeechRecognizer mRecognizer;

    /**
     * Built once in the constructor and reused by every listening session the runnable starts.
     */
    private Intent intent = null;

    /**
     * new Handler() binds to the Looper of the constructing thread, so this object must be created
     * on a thread with a Looper; every recognizer is created and started there.
     */
    private Handler handler = new Handler();
    /**
     * Pause between the end of one session (speech ended or error) and the start of the next.
     */
    private final long DELAY_TIME_MILLS = 300;

    private Context context;
    private RecognitionCallbackListener recognitionCallbackListener;

    /**
     * Set true each time the runnable starts listening and cleared by stop and destroy.
     */
    private boolean isRunning = false;

    public AutoboyVoiceRecognizer(Context context, RecognitionCallbackListener recognitionCallbackListener) {
        this.context = context;
        this.recognitionCallbackListener = recognitionCallbackListener;

        intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                context.getPackageName());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
    }

    public void start() {
        // Posting rather than calling the runnable directly keeps recognizer creation on the
        // handler's thread.
        handler.post(createSpeechRecognizerRunnable);
    }

    public void stop() {
        // Removing the pending post first stops a delayed restart from reopening the recognizer
        // after stop; cancel keeps the object, which the next run destroys.
        handler.removeCallbacks(createSpeechRecognizerRunnable);
        if (mRecognizer != null) {
            mRecognizer.cancel();
        }

        isRunning = false;
    }

    private void startWiithDelay() {
        handler.postDelayed(createSpeechRecognizerRunnable, DELAY_TIME_MILLS);
    }

    public void destroy() {
        // Unlike stop, this also releases the recognizer and drops the reference, so a later start
        // builds a fresh one.
        handler.removeCallbacks(createSpeechRecognizerRunnable);
        if (mRecognizer != null) {
            mRecognizer.cancel();
            mRecognizer.destroy();
            mRecognizer = null;
        }

        isRunning = false;
    }

    private void onMessageArrived(Bundle bundle) {
        synchronized (this) {

            ArrayList<String> matches = bundle
                    .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

            // A null or empty result list triggers no callback.
            if (matches != null && matches.size() > 0) {
                // the first recognized command wins
                for (String msg : matches) {
                    logger.error(String.format("msg : %s", msg));
                    if ("play".equals(msg)) {
                        recognitionCallbackListener.requestRestartRecording();
                        return;
                    }

                    if ("stop".equals(msg)) {
                        recognitionCallbackListener.requestStopRecording();
                        return;
                    }

                    if ("replay".equals(msg)) {
                        // "play" and "replay" both request a restart; no word here leads to
                        // requestStartRecording.
                        recognitionCallbackListener.requestRestartRecording();
                        return;
                    }

                    if ("finish".equals(msg)) {
                        recognitionCallbackListener.requestFinish();
                        return;
                    }
                }
            }
        }
    }

    private RecognitionListener listener = new RecognitionListener() {
        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onResults(Bundle results) {
            // Final results do not schedule another session; the loop is kept going by
            // onEndOfSpeech and onError.
            onMessageArrived(results);
        }

        @Override
        public void onReadyForSpeech(Bundle params) {
            Log.e("TEST", "params : " + params.toString());
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            Log.e("TEST", "params : " + partialResults.toString());
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
            Log.e("TEST", "params : " + params.toString());
        }


        @Override
        public void onError(int error) {
            Log.e("TEST", "error : " + error);
            // stop clears any pending post before one new retry is scheduled, so repeated errors
            // leave at most one restart queued.
            stop();

            startWiithDelay();
        }

        @Override
        public void onEndOfSpeech() {
            Log.e("TEST", "onEndOfSpeech");
            // The next run, 300 ms later, destroys the recognizer that is still delivering this
            // session's results.
            startWiithDelay();
        }

        @Override
        public void onBufferReceived(final byte[] buffer) {
            Log.e("TEST", "buffer : " + new String(buffer));

        }

        @Override
        public void onBeginningOfSpeech() {
            Log.e("TEST", "onBeginningOfSpeech");
        }

    };

    private Runnable createSpeechRecognizerRunnable = new Runnable() {
        @Override
        public void run() {
            // Destroying the previous instance first keeps only one recognizer alive at a time.
            if (mRecognizer != null) {
                mRecognizer.destroy();
            }
            mRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
            mRecognizer.setRecognitionListener(listener);
            mRecognizer.startListening(intent);

            isRunning = true;
        }
    };

    /**
     * Commands the recognizer can send to whoever owns recording.
     */
    public static interface RecognitionCallbackListener {
        void requestStopRecording();
        void requestRestartRecording();
        void requestStartRecording();
        void requestFinish();
    }
}
