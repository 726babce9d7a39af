/*
 * Base for a menu source that supplies its items and handles clicks on their views.
 */
package com.ixlevia.photostudio.utils;

import android.view.View;

import com.ixlevia.photostudio.data.MainMenuItem;

import java.util.List;

public abstract class MainMenuEntry {
    public abstract List<MainMenuItem> getItems();
    public abstract void onClick(View v);
}
