/* Stand-in for the Azure Speech SDK (a cloud service with a microphone and a speaker, none of them here). */
package com.microsoft.cognitiveservices.speech;

public class SpeechSynthesisResult {
    private final ResultReason mReason;

    SpeechSynthesisResult(ResultReason reason) {
        mReason = reason;
    }

    public ResultReason getReason() {
        return mReason;
    }

    public void close() {
    }
}
