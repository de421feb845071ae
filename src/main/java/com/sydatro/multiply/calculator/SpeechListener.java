package com.sydatro.multiply.calculator;

/**
 * What a screen hears from SpeechRecognizerHelper.
 */
public interface SpeechListener {

    enum RecognizerState {IDLE, LISTENING, PROCESSING}

    /** A computed result; committed results are the ones to show and speak. */
    void onSpeechResult(String text, boolean committed);

    void onStateChanged(RecognizerState state);

    void onSpeechError(int errorCode, String message);
}
