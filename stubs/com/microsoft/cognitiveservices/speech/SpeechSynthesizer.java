/* Stand-in for the Azure Speech SDK (a cloud service with a microphone and a speaker, none of them here). */
package com.microsoft.cognitiveservices.speech;

/** Its speaker prints what it says. */
public class SpeechSynthesizer {
    private final SpeechConfig mConfig;

    public SpeechSynthesizer(SpeechConfig config) {
        mConfig = config;
    }

    public SpeechSynthesisResult SpeakText(String text) {
        if (text == null || text.isEmpty()) {
            return new SpeechSynthesisResult(ResultReason.Canceled);
        }
        System.out.println("Speaker stand-in (" + mConfig.synthesisLanguage + ") says: " + text);
        return new SpeechSynthesisResult(ResultReason.SynthesizingAudioCompleted);
    }

    public void close() {
    }
}
