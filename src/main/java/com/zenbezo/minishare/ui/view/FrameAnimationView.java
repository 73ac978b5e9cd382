package com.zenbezo.minishare.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * An image that steps through a list of drawable frames over and over while it is started.
 */
public class FrameAnimationView extends ImageView {
    private static final long FRAME_MS = 120;
    private final List<Integer> frames = new ArrayList<>();
    private int index;
    private boolean running;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (!running || frames.isEmpty()) {
                return;
            }
            index = (index + 1) % frames.size();
            setImageResource(frames.get(index));
            postDelayed(this, FRAME_MS);
        }
    };

    public FrameAnimationView(Context context) {
        super(context);
    }

    public FrameAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addFrames(List<Integer> ids) {
        frames.addAll(ids);
        if (!frames.isEmpty()) {
            setImageResource(frames.get(index));
        }
    }

    public void startAnimation() {
        if (running) {
            return;
        }
        running = true;
        postDelayed(nextFrame, FRAME_MS);
    }

    public void stopAnimation() {
        running = false;
        removeCallbacks(nextFrame);
    }
}
