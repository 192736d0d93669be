/* Stand-in for the Azure Speech SDK (a cloud service with a microphone and a speaker, none of them here). */
package com.microsoft.cognitiveservices.speech;

public enum ResultReason {
    NoMatch,
    Canceled,
    RecognizedSpeech,
    SynthesizingAudioCompleted
}
