/* Stand-in for the Azure Speech SDK (a cloud service with a microphone and a speaker, none of them here). */
package com.microsoft.cognitiveservices.speech;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

/** Its microphone hears what the system property speech.input says; unset or empty is silence. */
public class SpeechRecognizer {
    private final SpeechConfig mConfig;

    public SpeechRecognizer(SpeechConfig config) {
        mConfig = config;
    }

    public Future<SpeechRecognitionResult> recognizeOnceAsync() {
        String heard = System.getProperty("speech.input", "");
        System.out.println("Microphone stand-in (" + mConfig.recognitionLanguage + ") hears: " + heard);
        return CompletableFuture.completedFuture(heard.isEmpty()
                ? new SpeechRecognitionResult(ResultReason.NoMatch, "")
                : new SpeechRecognitionResult(ResultReason.RecognizedSpeech, heard));
    }

    public void close() {
    }
}
