/*
 * Shows a spoken-text bubble. On bind it shows the held SpeechBubble's text or, when that text is
 * null or empty, a placeholder view.
 */
package com.iflytek.cyber.car.ui.view.bubble.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.ui.view.bubble.BubbleAdapter;
import com.iflytek.cyber.car.ui.view.bubble.model.SpeechBubble;
import com.iflytek.cyber.car.util.logger.L;

public class SpeechBubbleAdapter extends BubbleAdapter<SpeechBubble> {

    private SpeechBubble speechBubble;

    /**
     * Starting with an empty bubble lets setSpeechText be called without a prior setSpeechBubble.
     */
    public SpeechBubbleAdapter() {
        speechBubble = new SpeechBubble();
    }

    public void setSpeechText(String text) {
        speechBubble.text = text;
    }

    /**
     * Replaces the whole bubble, so text set earlier through setSpeechText is dropped unless the
     * new bubble carries it.
     */
    public void setSpeechBubble(SpeechBubble bubble) {
        this.speechBubble = bubble;
    }

    @Override
    public View onCreateBubbleView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.bubble_speech, null);
    }

    @Override
    public void onBindBubbleView(View view) {
        // TextUtils.isEmpty treats null and "" alike; in that case only the placeholder is made
        // visible, and speech_text keeps whatever it showed before.
        if (!TextUtils.isEmpty(speechBubble.text)) {
            L.e(" 说话声音=" + speechBubble.text);

            TextView speechText = view.findViewById(R.id.speech_text);
            speechText.setText(speechBubble.text);

            view.findViewById(R.id.empty_text).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.empty_text).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public SpeechBubble getBubbleData() {
        return speechBubble;
    }
}
