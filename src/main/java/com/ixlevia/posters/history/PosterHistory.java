package com.ixlevia.posters.history;

/**
 * Final and without members, so an instance carries no state.
 */
public final class PosterHistory {
}
