package com.ixlevia.photostudio.utils;

/**
 * The photo editor's operation history, Lib's default when no manager is set.
 */
public class EditOperationsManager extends OperationsManager {
}
