package com.ixlevia.clipstudio.utils.transitions;

/**
 * How a text overlay enters or leaves the clip; NONE shows it without a transition.
 */
public enum TransitionAlgorithm {
    NONE
}
