/*
 * Lazily created singleton that builds a fixed table of text presets, basic ones with ids -2 to
 * -23 and styled ones with ids -24 to -33, and serves lists of presets for a category id. Ids -1
 * and -2 pick from this table by id range, while -3 to -6 delegate to TextCookieManager or
 * TextMagicTemplateManager. Any other id gives an empty list.
 */
package com.ixlevia.photostudio.utils;

import android.util.Pair;

import com.ixlevia.photostudio.data.TextCookie;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class TextCookieStore {

	/**
	 * Keyed by the same negative id each TextCookie carries.
	 */
	private Map<Integer, TextCookie> cookies;

	/**
	 * Maps a category id to an id range stored as (upper, lower): -1 covers -2 down to -23, and -2
	 * covers -24 down to -33.
	 */
	private Map<Integer, Pair<Integer, Integer>> idRanges = new HashMap<>();

	private static TextCookieStore instance;
	
	private TextCookieStore() {
		idRanges.put(-1, new Pair<>(-2, -23));
		idRanges.put(-2, new Pair<>(-24, -33));
		cookies = new HashMap<>();
		loadCookies();
	}

	public static TextCookieStore getInstance() {
        if (instance == null) {
            instance = new TextCookieStore();
        }
        return instance;
    }

		
	private void loadCookies() {
		// basic
		cookies.put(-2, TextCookie.createBasic(-2, 100001150, 100001172));
		cookies.put(-3, TextCookie.createBasic(-3, 100001151, 100001173));
		cookies.put(-4, TextCookie.createBasic(-4, 100001152, 100001174));
		cookies.put(-5, TextCookie.createBasic(-5, 100001153, 100001175));
		cookies.put(-6, TextCookie.createBasic(-6, 100001154, 100001176));

		cookies.put(-7, TextCookie.createBasic(-7, 100001155, 100001177));
		cookies.put(-8, TextCookie.createBasic(-8, 100001156, 100001178));
		cookies.put(-9, TextCookie.createBasic(-9, 100001157, 100001179));
		cookies.put(-10, TextCookie.createBasic(-10, 100001158, 100001180));
		cookies.put(-11, TextCookie.createBasic(-11, 100001159, 100001181));

		cookies.put(-12, TextCookie.createBasic(-12, 100001160, 100001182));
		cookies.put(-13, TextCookie.createBasic(-13, 100001161, 100001183));
		cookies.put(-14, TextCookie.createBasic(-14, 100001162, 100001184));
		cookies.put(-15, TextCookie.createBasic(-15, 100001163, 100001185));
		cookies.put(-16, TextCookie.createBasic(-16, 100001164, 100001186));
		
		cookies.put(-17, TextCookie.createBasic(-17, 100001165, 100001187));
		cookies.put(-18, TextCookie.createBasic(-18, 100001166, 100001188));
		cookies.put(-19, TextCookie.createBasic(-19, 100001167, 100001189));
		cookies.put(-20, TextCookie.createBasic(-20, 100001168, 100001190));
		cookies.put(-21, TextCookie.createBasic(-21, 100001169, 100001191));

		cookies.put(-22, TextCookie.createBasic(-22, 100001170, 100001192));
		cookies.put(-23, TextCookie.createBasic(-23, 100001171, 100001193));

		// fancy
		cookies.put(-24, TextCookie.createWithStyle(-24, 100001194, 100001195, 64, 158, 6, 45, 26));
		cookies.put(-25, TextCookie.createWithStyle(-25, 100001196, 100001197, 67, 191, 16, 29, 32));
		cookies.put(-26, TextCookie.createWithStyle(-26, 100001198, 100001199, 65, 250, 6, 45, 24));
		cookies.put(-27, TextCookie.createWithStyle(-27, 100001200, 100001201, 41, 250, 12, 29, 33));
		cookies.put(-28, TextCookie.createWithStyle(-28, 100001212, 100001213, 26, 250, 37, 29, 40));
		cookies.put(-29, TextCookie.createWithStyle(-29, 100001202, 100001203, 50, 250, 12, 29, 33));
		cookies.put(-30, TextCookie.createWithStyle(-30, 100001204, 100001205, 42, 250, 12, 29, 33));
		cookies.put(-31, TextCookie.createWithStyle(-31, 100001206, 100001207, 41, 250, 44, 29, 40));
		cookies.put(-32, TextCookie.createWithStyle(-32, 100001208, 100001209, 50, 250, 44, 29, 40));
		cookies.put(-33, TextCookie.createWithStyle(-33, 100001210, 100001211, 50, 77, 15, 29, 36));
	}
	
	public Vector<TextCookie> getCookies(int id, int categoryId, boolean isScrollView) {
		Vector<TextCookie> result;
		switch (id) {
		case -6:
			// -6 is the only case that passes categoryId on.
			result = TextMagicTemplateManager.getInstance().getTextCookies(categoryId, isScrollView);
			break;
		case -5:
			// -5 asks TextCookieManager for its sorted list with both flags false, ignoring
			// isScrollView.
			result = TextCookieManager.getInstance().getSortedCookies(false, false);
			break;
		case -4:
			// -4 uses the template manager with category 0 instead of the categoryId argument.
			result = TextMagicTemplateManager.getInstance().getTextCookies(0, isScrollView);
			break;
		case -3:
			result = TextCookieManager.getInstance().getCookies(isScrollView);
			break;
		case -2:
		case -1:
			result = new Vector<>();
	    	Pair<Integer, Integer> range = idRanges.get(id);
	    	if (range != null) {
	    		// Results follow HashMap iteration order, which is not sorted by id.
	    		for (Map.Entry<Integer, TextCookie> entry: cookies.entrySet()) {
	    			TextCookie cookie = entry.getValue();
	    			// The pair's first is the upper bound and second the lower, so for -1 a cookie
	    			// with id -10 passes, since -23 <= -10 <= -2.
	    			if (cookie.getId() >= range.second && cookie.getId() <= range.first) {
	    				result.add(cookie);
	    			}
	    		}
	    	}
			break;
		default:
			result = null;	
		}
		
		// Never returns null: a null from a delegate or an unknown id becomes an empty Vector.
		return result != null ? result : new Vector<TextCookie>();
	}

}
