/*
 * Keeps the platform speech recognizer listening in a loop and turns recognized command words into
 * Callback calls. start() posts restartTask to the main thread, where it replaces any previous
 * SpeechRecognizer with a new one bound to listener and starts a session with the intent built in
 * the constructor. When speech ends or an error arrives, listener queues restartTask again after
 * 300 ms, so sessions follow one another while a restart stays queued; destroy() and
 * cancelRecognition() remove it. Final results go to handleResults.
 */
package com.zalravo.blackbox.recode.service.speech;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import com.zalravo.blackbox.util.Logger;

import java.util.ArrayList;

public class SpeechController {

    private final Logger logger = new Logger(SpeechController.class);

    private Context context;
    private Intent intent = null;
    private SpeechRecognizer recognizer;
    private Callback callback;

    private boolean listening;

    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The recognition intent is built once here and reused by every restart; it names this app's
     * package as the caller and asks for US English.
     */
    public SpeechController(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
        intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
    }

    private RecognitionListener listener = new RecognitionListener() {
        @Override
        public void onReadyForSpeech(Bundle params) {
            Log.e("TEST", "params : " + params.toString());
        }

        @Override
        public void onBeginningOfSpeech() {
            Log.e("TEST", "onBeginningOfSpeech");
        }

        @Override
        public void onRmsChanged(float rmsdB) {

        }

        @Override
        public void onBufferReceived(byte[] buffer) {
            Log.e("TEST", "buffer : " + new String(buffer));
        }

        @Override
        public void onEndOfSpeech() {
            Log.e("TEST", "onEndOfSpeech");
            // The next session starts 300 ms after speech ends, and that restart destroys this
            // recognizer before it creates the next one.
            scheduleRestart();
        }

        @Override
        public void onError(int error) {
            Log.e("TEST", "error : " + error);
            // Removing any queued restart first means an error leaves exactly one restart pending,
            // the one posted on the next line.
            cancelRecognition();
            scheduleRestart();
        }

        @Override
        public void onResults(Bundle results) {
            handleResults(results);
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            Log.e("TEST", "params : " + partialResults.toString());
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
            Log.e("TEST", "params : " + params.toString());
        }
    };

    /**
     * Candidates are checked in the order the recognizer returns them and must match exactly, case
     * included. Example: ["Play", "stop", "play"] skips "Play", matches "stop", calls onStop and
     * checks nothing after it. A null or empty list calls no callback.
     */
    private synchronized void handleResults(Bundle results) {
        ArrayList<String> resultList = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if(resultList != null && resultList.size() > 0) {
            String result_ = null;
            for(String r : resultList) {
                logger.error(String.format("msg : %s", r));
                if("play".equals(r)) {
                    result_ = "play";
                } else if("stop".equals(r)) {
                    result_ = "stop";
                } else if("replay".equals(r)) {
                    result_ = "replay";
                } else if("finish".equals(r)) {
                    result_ = "finish";
                }

                // The first recognized command wins
                if(result_ != null) {

                    if("play".equals(result_)) {
                        callback.onPlay();
                    } else if("stop".equals(result_)) {
                        callback.onStop();
                    } else if("replay".equals(result_)) {
                        // "replay" leads to onPlay just as "play" does, because Callback has no
                        // replay method.
                        callback.onPlay();
                    } else if("finish".equals(result_)) {
                        callback.onFinish();
                    }

                    break;
                }
            }
        }
    }

    /**
     * This is the only place a recognizer is created, and it runs on the main thread through
     * handler. Destroying the previous one first keeps a single instance alive.
     */
    private Runnable restartTask = new Runnable() {
        @Override
        public void run() {

            if(recognizer != null) {
                recognizer.destroy();
            }
            recognizer = SpeechRecognizer.createSpeechRecognizer(context);
            recognizer.setRecognitionListener(listener);
            recognizer.startListening(intent);
            listening = true;

        }
    };

    private void scheduleRestart() {
        handler.postDelayed(restartTask, 300);
    }

    /**
     * Unlike cancelRecognition, this also releases the recognizer and clears the field, so a later
     * start() builds a fresh one.
     */
    public void destroy() {
        handler.removeCallbacks(restartTask);

        if(recognizer != null) {
            recognizer.cancel();
            recognizer.destroy();
            recognizer = null;
        }
    }

    public void start() {
        handler.post(restartTask);
    }

    /**
     * This stops the current session and any queued restart. The recognizer object is not
     * released here; that happens in destroy() or when the next restart replaces it.
     */
    public void cancelRecognition() {
        handler.removeCallbacks(restartTask);
        if(recognizer != null) {
            recognizer.cancel();
        }
    }

    public interface Callback {
        void onPlay();

        void onFinish();

        void onStop();
    }
}
