/* Stand-in for the Azure Speech SDK (a cloud service with a microphone and a speaker, none of them here). */
package com.microsoft.cognitiveservices.speech;

public class SpeechConfig {
    String recognitionLanguage = "en-US";
    String synthesisLanguage = "en-US";

    private SpeechConfig() {
    }

    public static SpeechConfig fromSubscription(String subscriptionKey, String region) {
        if (subscriptionKey == null || subscriptionKey.isEmpty() || region == null || region.isEmpty()) {
            throw new IllegalArgumentException("a subscription key and a region are required");
        }
        return new SpeechConfig();
    }

    public void setSpeechRecognitionLanguage(String language) {
        recognitionLanguage = language;
    }

    public void setSpeechSynthesisLanguage(String language) {
        synthesisLanguage = language;
    }

    public void close() {
    }
}
