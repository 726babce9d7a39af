/*
 * Shows one clickable tag per FontItem, placed left to right in rows that wrap at the view width,
 * and reports which item was clicked. setTags reads the tag colours from the theme. It then waits
 * for a layout pass that gives a non-zero width before calling filterTags, which removes all tags
 * and inflates a new set for the titles that match the filter. Each tag view stores its FontItem
 * as its view tag, and onClick passes that item to the TagClickListener.
 */
package com.ixlevia.photostudio.visual.components;

import com.ixlevia.lib.R;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlevia.photostudio.utils.PackTitleHelper;
import com.ixlevia.photostudio.utils.SystemUtils;
import com.ixlevia.photostudio.utils.AndroidVersionChecks;
import com.ixlevia.photostudio.utils.IdGenerator;

import app.texture.FontItem;

import java.util.List;

public class TagLayout extends RelativeLayout implements View.OnClickListener {

	private int[] tagColors;
	private TagClickListener tagClickListener;

	public interface TagClickListener {
		void onTagClick(FontItem fontItem);
	}

	public TagLayout(Context context) {
		super(context);
	}

	public TagLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TagLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Rebuilds the tags from scratch, keeping only items whose title contains filter when case is
	 * ignored. The wrapping depends on getWidth(), so with a width of 0 every tag would start a
	 * new row.
	 */
	public void filterTags(String filter, List<FontItem> fontItems) {
		this.removeAllViews();
		// When the theme gives no colours, the start-screen style applies: the full margin, the
		// start-screen layout and no coloured background.
		boolean newStartScreen = tagColors == null || tagColors.length == 0;
        
        // context and resources
        Context context = getContext();
        Resources resources = getResources();
        
        // tag options
        int margin = resources.getDimensionPixelSize(R.dimen.tag_view_margin_left) / (newStartScreen ? 1 : 4);
        int marginTop = resources.getDimensionPixelSize(R.dimen.tag_view_margin_top);
        int shadowX = resources.getDimensionPixelSize(R.dimen.tag_shadow_x);
        int shadowY = resources.getDimensionPixelSize(R.dimen.tag_shadow_y);
        int cornerRadius = resources.getDimensionPixelSize(R.dimen.tag_view_corner_radius);
        Drawable selectedTagDrawable = SystemUtils.createRoundedBackground(cornerRadius, resources.getColor(R.color.selection_color), shadowX, shadowY);
        
        int layoutId = newStartScreen ? R.layout.start_screen_tag_view : R.layout.tag_view;
        
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        int left = margin;
        int top = marginTop;

        for (int i = 0; i < fontItems.size(); i++) {
			FontItem fontItem = fontItems.get(i);
	        String title = fontItem.getTitle();
	        
	        // An empty filter matches every title.
	        if (title.toUpperCase().contains(filter.toUpperCase())) {
	        	TextView newTag = (TextView) layoutInflater.inflate(layoutId, null);
	        	newTag.setId(IdGenerator.getInstance().nextId());
	        	newTag.setTag(fontItem);
	        	newTag.setOnClickListener(this);
	        	newTag.setText(PackTitleHelper.formatTitle(title));
	        	// Measuring with specs of 0 (UNSPECIFIED) gives each tag its natural size, which
	        	// is used both for the wrapping test and as its fixed layout size.
	        	newTag.measure(0, 0);
	        	
	        	if (!newStartScreen) {
		        	// The colour index follows the item's position in the full list, not among the
		        	// matches, so a tag keeps its colour under any filter. With 5 colours, the
		        	// item at index 7 takes colour 2.
		        	Drawable drawable = SystemUtils.createRoundedBackground(cornerRadius, tagColors[i % tagColors.length], shadowX, shadowY);
		        	newTag.setBackgroundDrawable(SystemUtils.createStateDrawable(selectedTagDrawable, drawable));
	        	}
	        	
	        	// Wrap example: width 300, margin 16 and tags 120 wide. The first tag goes at 16
	        	// and the second at 152 (272 ≤ 300). The third would reach 408, so it moves down
	        	// one row height plus marginTop and starts again at 16.
	        	if (newTag.getMeasuredWidth() + left > getWidth()) {
	        		top += newTag.getMeasuredHeight() + marginTop;
	        		left = margin;
	        	}
	        	
	    		LayoutParams layoutParams = new LayoutParams(0, 0);
	    		layoutParams.width = newTag.getMeasuredWidth();
	    		layoutParams.height = newTag.getMeasuredHeight();
	    		layoutParams.leftMargin = left;
	    		layoutParams.topMargin = top;
	    		
	            if (AndroidVersionChecks.isRtlSupported()) {
	            	// Where RTL is supported, the start margin is set to the same value as the
	            	// left margin.
	            	layoutParams.setMarginStart(left);
	            }
	
	    		this.addView(newTag, layoutParams);
	    		left += newTag.getMeasuredWidth() + margin;
	        }
        }
	}
	
	public void setTags(final List<FontItem> list) {
        TypedValue colorsArrayResourceId = new TypedValue();
        
        // If the theme lacks tagColors, tagColors keeps its previous value (null at first), and
        // filterTags then uses the start-screen style.
        if (getContext().getTheme().resolveAttribute(R.attr.tagColors, colorsArrayResourceId, true)) {
        	TypedArray array = getResources().obtainTypedArray(colorsArrayResourceId.resourceId);
        	tagColors = new int[array.length()];
        	int defColor = getResources().getColor(R.color.preload_bg_blue);
        	
        	for (int i = 0; i < array.length(); i++)
        		tagColors[i] = array.getColor(i, defColor);
        
        	array.recycle();
        }
        
        // The tags are built only after layout gives a non-zero width. The listener then removes
        // itself, so it builds them once per setTags call.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (getWidth() != 0) {
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
					filterTags("", list);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored when no listener is set or when the view carries no tag.
		if (tagClickListener != null && v.getTag() != null)
			tagClickListener.onTagClick((FontItem) v.getTag());
	}

	public void setTagClickListener(TagClickListener tagClickListener) {
		this.tagClickListener = tagClickListener;
	}

}
