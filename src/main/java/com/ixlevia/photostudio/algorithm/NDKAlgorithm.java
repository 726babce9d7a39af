/*
 * Runs one native filter, chosen by algorithmId with its attributes array, over a w x h pixel
 * array through an NDKBridge that is created on first use and kept for later runs. With keepSource
 * the bridge is also given a result buffer, and that buffer is what the listener receives;
 * otherwise pixels is filtered in place.
 */
package com.ixlevia.photostudio.algorithm;

import app.talletor.BitmapTask;
import app.talletor.TaskListener;

import com.ixlevia.photostudio.utils.DebugFlags;

public class NDKAlgorithm extends BitmapTask {
    protected int algorithmId;
    protected float[] attributes;
    protected boolean keepSource;

    protected boolean logEnabled = true;
    protected NDKBridge bridge;

    public NDKAlgorithm(int[] pixels, TaskListener listener, int w, int h, int algorithmId, float[] attributes) {
        this(pixels, listener, w, h, algorithmId, attributes, false);
    }

    public NDKAlgorithm(int[] pixels, TaskListener listener, int w, int h, int algorithmId, float[] attributes, boolean keepSource) {
        super(pixels, listener, w, h);
        this.algorithmId = algorithmId;
        this.attributes = attributes;
        this.keepSource = keepSource;
    }

    @Override
    public void run() throws OutOfMemoryError {
        try {
            if (logEnabled && DebugFlags.enabled) {
                System.out.println("::::Start NDKAlgorithm, ID: " + algorithmId + " w: " + width + " h: " + height);
                if (attributes != null) {
                    StringBuffer s = new StringBuffer();
                    for (int i = 0; i < attributes.length; i++) {
                        s.append(attributes[i]).append(' ');
                    }
                    System.out.println("::::run NDKAlgorithm, attrs: " + s.toString());
                } else {
                    System.out.println("::::run NDKAlgorithm, attrs is null");
                }
            }

            if (keepSource) {
                // Allocated once, then reused by later runs.
                if (result == null) {
                    result = new int[pixels.length];
                }
            }

            if (bridge == null) {
                bridge = new NDKBridge();
            }

        	int errorCode = bridge.applyFilterTimed(pixels, result, width, height, algorithmId, attributes, true, keepSource);
        	// Only error code 1 counts as a failure, and it is raised as an OutOfMemoryError.
        	if (errorCode == 1) {
        		throw new OutOfMemoryError();
        	}

            if (listener != null) {
                listener.onDone(keepSource ? result : pixels, width, height);
            }
        } catch (Throwable e) {
            if (DebugFlags.enabled) {
                System.out.println("::::NDK algorithm error: " + e);
            }
            // Without a listener the error is rethrown, which is how callers such as BlurAlgorithm
            // that pass null see failures.
            if (listener != null) {
                listener.onError(e);
            } else {
                throw e;
            }
        }
    }
}
