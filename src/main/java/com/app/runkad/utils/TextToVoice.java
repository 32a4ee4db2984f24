/*
 * Wraps Android TextToSpeech with an empty init callback. Each call speaks with QUEUE_FLUSH, so a
 * new phrase cuts off whatever is still playing.
 */
package com.app.runkad.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;

public class TextToVoice {
    private TextToSpeech tts;

    public TextToVoice(Context mContext) {
        this.tts = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {}
        });

    }

    public void text_to_voice(String msj){
        this.tts.speak(msj ,TextToSpeech.QUEUE_FLUSH, null);
    }

    /** Releases the speech engine; the wrapper speaks no more after this. */
    public void shutdown(){
        this.tts.shutdown();
    }
}
