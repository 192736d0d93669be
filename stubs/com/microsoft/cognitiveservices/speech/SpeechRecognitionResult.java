/* Stand-in for the Azure Speech SDK (a cloud service with a microphone and a speaker, none of them here). */
package com.microsoft.cognitiveservices.speech;

public class SpeechRecognitionResult {
    private final ResultReason mReason;
    private final String mText;

    SpeechRecognitionResult(ResultReason reason, String text) {
        mReason = reason;
        mText = text;
    }

    public ResultReason getReason() {
        return mReason;
    }

    public String getText() {
        return mText;
    }
}
