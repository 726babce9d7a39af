/*
 * A dialog that hosts a TextStyleFragment grid of saved text templates and reports the outcome to
 * a TextStyleListener. The column count comes from the widest template line, measured with a paint
 * sized to a column. A long-click on a template stores its position, selects it, notifies the
 * listener and dismisses. Back and the back button report closing, and removing the last template
 * closes too. The listener comes from setCallback, or from the host context, which takes
 * precedence when it implements it.
 */
package com.ixlevia.photostudio.visual.components;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.lib.R;
import com.ixlevia.photostudio.data.TextCookie;
import com.ixlevia.photostudio.utils.AbstractPhotoList;
import com.ixlevia.photostudio.utils.BitmapCache;
import com.ixlevia.photostudio.utils.TextCookieManager;
import com.ixlevia.photostudio.visual.adapters.TextTemplateAdapter;

import app.core.Lib;
import callbacks.BackPressHandler;

import java.util.List;

public class TextStyleDialogFragment extends DialogFragment implements ItemLongClickListener, View.OnClickListener, TextTemplateAdapter.OnTemplateRemovedListener, BackPressHandler {

	/**
	 * Used only to measure template text; created in onCreateView before the measurement.
	 */
	private Paint textPaint;
    private boolean useBlurredBackground;
    private TextCookie selectedCookie;
    private ImageView backgroundView;
	private TextStyleListener listener;

	private static final String ARG_USE_BLURRED_BG = "ARG_USE_BLURRED_BG";

	public interface TextStyleListener {
		void onStyleDialogClosed();
		void onCookieSelected(TextCookie cookie);
	}

	/**
	 * Keeps the configured column count unless items of itemWidth fit fewer times per slot than
	 * the minimum. Example: 1080 px and 3 columns give 360 px slots; 200 px items give 1.8, so
	 * with a minimum of 2 the count becomes 2. An item width of 0 gives infinity and keeps the
	 * default.
	 */
	private int computeColumns(float itemWidth) {
		int columnCount = getResources().getInteger(R.integer.styles_columns);
		float rowItemWidth = getResources().getDisplayMetrics().widthPixels / columnCount;

		float columnWidth = rowItemWidth / itemWidth;
		if (columnWidth < getResources().getInteger(R.integer.styles_columns_min)) {
			columnCount = getResources().getInteger(R.integer.styles_columns_min);
		}

		return columnCount;
	}

	/**
	 * Measures each template's longest line at 19% of a column's width, in the font at
	 * AbstractPhotoList.maxCount, adds 40 px, and returns the widest result, or 0 for an empty
	 * list.
	 */
	private float measureMaxTextWidth(List<TextCookie> cookies) {
		int columnCount = getResources().getInteger(R.integer.styles_columns);
		int itemWidth = getResources().getDisplayMetrics().widthPixels / columnCount;
		textPaint.setTextSize(itemWidth * 0.19f);
		textPaint.setTypeface(Lib.getFontManager().getPhoto(AbstractPhotoList.maxCount).getTypeface());

		float maxItemWidth = 0;
		for (TextCookie cookie : cookies) {
			float width = textPaint.measureText(longestLine(cookie.getText())) + 40;
			if (width > maxItemWidth) {
				maxItemWidth = width;
			}
		}

		return maxItemWidth;
	}

    /**
     * Compares character counts, not rendered widths; on ties the first line wins, and empty text
     * yields an empty string.
     */
    private String longestLine(String text) {
		String longestLine = "";
		String lines[] = text.split("\n");

		for (String line : lines) {
			if (line.length() > longestLine.length()) {
				longestLine = line;
			}
		}

		return longestLine;
    }

    /**
     * The blurred-background flag travels in the arguments bundle and is read back by the
     * setArguments override.
     */
    public static TextStyleDialogFragment newInstance(boolean useBlurredBackground) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_USE_BLURRED_BG, useBlurredBackground);

        TextStyleDialogFragment instance = new TextStyleDialogFragment();
        instance.setArguments(args);

        return instance;
    }

	public static TextStyleDialogFragment newInstanceWithListener(boolean useBlurredBackground, TextStyleDialogFragment.TextStyleListener listener) {
		TextStyleDialogFragment dialogFragment = newInstance(useBlurredBackground);
		dialogFragment.setCallback(listener);

		return dialogFragment;
	}

	public void dismissDialog() {
		dismissAllowingStateLoss();
    }
	
	/**
	 * Consumes back: dismisses, then reports closing.
	 */
	@Override
	public boolean onBackPressed() {
		dismissDialog();
		if (listener != null) {
			listener.onStyleDialogClosed();
		}
	    return true;
	}

	/**
	 * Back reports closing and forward reports selectedCookie, which may still be null; the dialog
	 * is dismissed even without a listener.
	 */
	@Override
	public void onClick(View view) {
		if (listener != null) {
			int id = view.getId();
			if (id == R.id.back_btn) {
				listener.onStyleDialogClosed();
			} else if (id == R.id.forward_btn) {
				listener.onCookieSelected(selectedCookie);
			}
		}
		dismissDialog();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ready_text_dialog, container, false);

		// A host that implements the listener replaces any callback given earlier.
		if (getContext() instanceof TextStyleListener) {
			listener = (TextStyleListener) getContext();
		}

		textPaint = new Paint();

		// After recreation the child fragment already exists and only needs its listeners and
		// dialog setup again.
		TextStyleFragment fragment = (TextStyleFragment) getChildFragmentManager().findFragmentById(R.id.fragment_layout);
		if (fragment == null) {
			Bundle args = TextStyleFragment.createArguments(-5, 0, -1,
					null, computeColumns(measureMaxTextWidth(TextCookieManager.getInstance().getSortedCookies(false, false))), false);
			fragment = TextStyleFragment.newInstance(args);
			fragment.setCookieListener(this);
			fragment.setSelectionListener(this);
			fragment.prepareForDialog();

			// Committed at once so the child can be found by id right away, as onViewCreated does.
			getChildFragmentManager().beginTransaction().add(R.id.fragment_layout, fragment).commitNowAllowingStateLoss();
		} else {
			fragment.setCookieListener(this);
			fragment.setSelectionListener(this);
			fragment.prepareForDialog();
		}

		view.findViewById(R.id.back_btn).setOnClickListener(this);

		View forwardBtn = view.findViewById(R.id.forward_btn);
		forwardBtn.setOnClickListener(this);
		forwardBtn.setVisibility(View.GONE);

		backgroundView = view.findViewById(R.id.background);

        // Shows the cached blurred bitmap only when it exists and is not recycled.
        if (useBlurredBackground) {
            Bitmap blurredBitmap = BitmapCache.getBlurredBitmap();
            if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
                backgroundView.setVisibility(View.VISIBLE);
                backgroundView.setImageBitmap(BitmapCache.getBlurredBitmap());
                backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
        
        return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
        // Drops the bitmap from the view and the listener reference once the view is gone.
        backgroundView.setImageResource(0);
		listener = null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Restores the scroll position stored by the last long-click.
		int scrollPosition = Lib.getMessenger().getInt("TEXT_EDITOR_CUSTOM_TEMPLATE_POSITION");
		TextStyleFragment fragment = (TextStyleFragment) getChildFragmentManager().findFragmentById(R.id.fragment_layout);
		if (fragment != null) {
			fragment.setScrollPosition(scrollPosition);
		}
	}

	/**
	 * Selects the template, saves its position for next time, reports it and closes; other
	 * adapters are ignored. Returns false in every case.
	 */
	@Override
	public boolean onItemLongClick(RecyclerView.Adapter adapter, View view, int position, long id) {
		if (adapter instanceof TextTemplateAdapter) {
			TextTemplateAdapter templateAdapter = (TextTemplateAdapter) adapter;
			templateAdapter.setSelectedPosition((int) id);
			Lib.getMessenger().putInt("TEXT_EDITOR_CUSTOM_TEMPLATE_POSITION", position);
			selectedCookie = templateAdapter.getCookie(position);
			if (listener != null) {
				listener.onCookieSelected(selectedCookie);
			}

			dismissDialog();
		}

		return false;
	}

	@Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args != null) {
            useBlurredBackground = args.getBoolean(ARG_USE_BLURRED_BG);
        }
    }

    public void setCallback(TextStyleListener callback) {
		this.listener = callback;
    }

	/**
	 * When the store becomes empty the dialog closes. Otherwise a real removal clears the
	 * selection and reuses the long-click path, which reports the cookie the adapter now returns
	 * for that position and dismisses. That call passes a null view, which onItemLongClick does
	 * not read.
	 */
	@Override
	public void onItemRemoved(boolean isItemRemoved, int position) {
		if (TextCookieManager.getInstance().isEmpty()) {
			dismissDialog();
			if (listener != null) {
				listener.onStyleDialogClosed();
			}
		} else {
			if (isItemRemoved) {
				TextStyleFragment fragment = (TextStyleFragment) getChildFragmentManager().findFragmentById(R.id.fragment_layout);
				if (fragment != null) {
					fragment.getTemplateAdapter().setSelectedPosition(-1);
					onItemLongClick(fragment.getTemplateAdapter(), null, position, position);
				}
			}
		}
	}

}
