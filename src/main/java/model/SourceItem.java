package model;

/**
 * An edit item (cookie, path, task) that can hand out an independent copy of itself for the
 * history.
 */
public interface SourceItem {
    SourceItem copy();
}
