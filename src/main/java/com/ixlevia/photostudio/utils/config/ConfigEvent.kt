/*
 * Sealed base type of the messages that the config actor receives.
 */
package com.ixlevia.photostudio.utils.config

sealed class ConfigEvent
