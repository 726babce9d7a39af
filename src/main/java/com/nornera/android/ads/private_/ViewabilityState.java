package com.nornera.android.ads.private_;

import android.content.Context;
import android.graphics.Rect;

import com.nornera.android.core.private_.Size;
import com.nornera.android.core.util.DimensionTransformer;

/**
 * This class holds the size and the areas of a view, each one both as set and as transformed.
 */
public class ViewabilityState
{

	/**
	 * The application context is kept, not the one passed in, so a state never holds on to an
	 * Activity. It also takes part in equals and hashCode.
	 */
	private final Context appContext;

	/* The size as set */
	private final Size size;

	/* The size after transformation */
	private final Size transformedSize;

	/* The boundaries of the view as set */
	private final Rect viewRect;

	/* The boundaries of the view after transformation */
	private final Rect transformedViewRect;

	/* The clipping area of the view as set */
	private final Rect clipRect;

	/* The clipping area of the view after transformation */
	private final Rect transformedClipRect;

	/* The content area of the view as set */
	private final Rect contentRect;

	/* The content area of the view after transformation */
	private final Rect transformedContentRect;


	/**
	 * Each setter runs its input through this transformer straight away, so every transformed
	 * field always matches its as-set counterpart.
	 */
	private final DimensionTransformer transformer;

	/**
	 * Create a new instance of ViewabilityState.
	 *
	 * @param context A context
	 * @param transformer A dimension transformer
	 * */
	public ViewabilityState(Context context, DimensionTransformer transformer)
	{
		appContext = context.getApplicationContext();
		this.transformer = transformer;

		// All eight holders are created once and then updated in place. The getters hand out these
		// same objects, so changing a returned Rect or Size changes this state and splits it from
		// its transformed pair.
		size = new Size();
		transformedSize = new Size();
		viewRect = new Rect();
		transformedViewRect = new Rect();
		clipRect = new Rect();
		transformedClipRect = new Rect();
		contentRect = new Rect();
		transformedContentRect = new Rect();
	}

	/**
	 * Set the size and its transformed counterpart.
	 *
	 * @param width The width.
	 * @param height The height.
	 * */
	public void setSize(int width, int height)
	{
		size.set(width, height);
		transformer.transformSize(size, transformedSize);
	}

	/**
	 * Get the size.
	 * */
	public Size getSize()
	{
		return size;
	}

	/**
	 * Set the boundaries of the associated view.
	 *
	 * @param rect The boundaries for the view.
	 * */
	public void setViewRect(Rect rect)
	{
		// Copies the values, so later changes to the caller's rect are not seen here. A null rect
		// throws.
		viewRect.set(rect);
		transformer.transformRect(rect, transformedViewRect);
	}

	/**
	 * Set the clipping area of the associated view.
	 *
	 * @param rect The clipping area for the view.
	 * */
	public void setClipRect(Rect rect)
	{
		clipRect.set(rect);
		transformer.transformRect(rect, transformedClipRect);
	}

	/**
	 * Set the content area of the associated view.
	 *
	 * @param rect The content area for the view.
	 * */
	public void setContentRect(Rect rect)
	{
		contentRect.set(rect);
		transformer.transformRect(rect, transformedContentRect);
	}

	/**
	 * Get the boundaries of the associated view.
	 *
	 *  @returns The boundaries of the view.
	 * */
	public Rect getViewRect()
	{
		return viewRect;
	}

	Rect getClipRect()
	{
		return clipRect;
	}

	Rect getContentRect()
	{
		return contentRect;
	}

	/**
	 * Get the transformed size.
	 * */
	public Size getTransformedSize()
	{
		return transformedSize;
	}

	/**
	 * Get the transformed boundaries of the associated view.
	 *
	 *  @returns The boundaries of the view.
	 * */
	public Rect getTransformedViewRect()
	{
		return transformedViewRect;
	}

	/**
	 * Get the transformed clipping area of the view.
	 *
	 * @returns A Rect containing the clipping area.
	 * */
	public Rect getTransformedClipRect()
	{
		return transformedClipRect;
	}

	/**
	 * Get the transformed content area of the view.
	 *
	 * @returns A Rect containing the content area.
	 * */
	public Rect getTransformedContentRect()
	{
		return transformedContentRect;
	}

	/**
	 * Get a copy of this state.
	 *
	 * @returns The copy.
	 * */
	public ViewabilityState copy()
	{
		ViewabilityState newCopy;

		newCopy = new ViewabilityState(appContext, transformer);
		// The width and height are cast to int, so any fraction is dropped: a width of 320.7
		// becomes 320. The transformed values are computed again by the transformer rather than
		// copied.
		newCopy.setSize((int) getSize().width, (int) getSize().height);
		newCopy.setViewRect(getViewRect());
		newCopy.setContentRect(getContentRect());
		newCopy.setClipRect(getClipRect());

		return newCopy;
	}

	@Override
	public int hashCode()
	{
		int result;

		// Folds every field with the usual 31 multiplier, in the same order equals checks them.
		// Keep both in step when adding a field.
		result = appContext.hashCode();
		result = 31 * result + (size != null ? size.hashCode() : 0);
		result = 31 * result + (transformedSize != null ? transformedSize.hashCode() : 0);
		result = 31 * result + (viewRect != null ? viewRect.hashCode() : 0);
		result = 31 * result + (transformedViewRect != null ? transformedViewRect.hashCode() : 0);
		result = 31 * result + (clipRect != null ? clipRect.hashCode() : 0);
		result = 31 * result + (transformedClipRect != null ? transformedClipRect.hashCode() : 0);
		result = 31 * result + (contentRect != null ? contentRect.hashCode() : 0);
		result = 31 * result + (transformedContentRect != null ? transformedContentRect.hashCode() : 0);

		return result;
	}

	@Override
	public boolean equals(Object o)
	{
		if(this == o)
			return true;

		if(o == null || getClass() != o.getClass())
			return false;

		ViewabilityState that = (ViewabilityState) o;

		if(!appContext.equals(that.appContext))
			return false;

		if(!size.equals(that.size))
			return false;

		if(!transformedSize.equals(that.transformedSize))
			return false;

		if(!viewRect.equals(that.viewRect))
			return false;

		if(!transformedViewRect.equals(that.transformedViewRect))
			return false;

		if(!clipRect.equals(that.clipRect))
			return false;

		if(!transformedClipRect.equals(that.transformedClipRect))
			return false;

		if(!contentRect.equals(that.contentRect))
			return false;

		return transformedContentRect.equals(that.transformedContentRect);

	}
}
