package com.nornera.android.ads.nativeads;

import com.nornera.android.core.annotations.ApiAccess;

/**
 * Defines the mapping between native ad data fields and the ids of the views that display them.
 *
 * <pre><code>
 *  NativeAdViewMapper mapper = new NativeAdViewMapper.Builder()
 *      .setTitleId(R.id.sample_ad_title)
 *      .setDescriptionId(R.id.sample_ad_description)
 *      .setIconId(R.id.sample_ad_icon)
 *      .setImageId(R.id.sample_ad_cover_image)
 *      .setCallToActionId(R.id.sample_ad_cta)
 *      .build();
 * </code></pre>
 * <p>
 * Ids that are not set default to -1.
 */
@ApiAccess
public class NativeAdViewMapper {

  /**
   * Each field holds a view resource id, or -1 when the matching builder setter was never called.
   */
  private final int mCallToActionId;
  private final int mDescriptionId;
  private final int mExpirationTextId;
  private final int mHighlightId;
  private final int mIconId;
  private final int mImageId;
  private final int mTitleId;


  /**
   * The ints are copied here, so later calls on the same builder do not change a mapper already
   * built.
   */
  public NativeAdViewMapper(Builder builder) {
    mTitleId = builder.titleId;
    mDescriptionId = builder.descriptionId;
    mHighlightId = builder.highlightId;
    mCallToActionId = builder.callToActionId;
    mExpirationTextId = builder.expirationTextId;
    mImageId = builder.imageId;
    mIconId = builder.iconId;
  }

  /**
   * All getters return -1 for fields that were not set on the builder.
   */
  public int getCallToActionId() {
    return mCallToActionId;
  }

  public int getDescriptionId() {
    return mDescriptionId;
  }

  public int getExpirationTextId() {
    return mExpirationTextId;
  }

  public int getHighlightId() {
    return mHighlightId;
  }

  public int getIconId() {
    return mIconId;
  }

  public int getImageId() {
    return mImageId;
  }

  public int getTitleId() {
    return mTitleId;
  }


  /**
   * Responsible for building the presentation view mapper.
   */
  @ApiAccess public static class Builder {
    /**
     * -1 is the default for every field, marking it as not set.
     */
    private int titleId = -1;
    private int descriptionId = -1;
    private int highlightId = -1;
    private int callToActionId = -1;
    private int expirationTextId = -1;
    private int imageId = -1;
    private int iconId = -1;


    /**
     * Builds an instance of a {@link NativeAdViewMapper} with the values set on this builder.
     *
     * @return A {@link NativeAdViewMapper} instance.
     */
    public NativeAdViewMapper build() {
      // Each call returns a new mapper from the current builder values. The builder can be changed
      // and built again.
      return new NativeAdViewMapper(this);
    }

    /**
     * Sets the resource ID to use for the call to action field.
     *
     * @param callToActionId The resource ID to use for rendering the call to action field.
     * @return This {@code Builder} object to allow for chaining of calls to builder methods.
     */
    public Builder setCallToActionId(int callToActionId) {
      // No validation is done. Any int, including -1, is accepted, and a second call overwrites
      // the first.
      this.callToActionId = callToActionId;
      return this;
    }

    /**
     * Sets the resource ID to use for the description field.
     *
     * @param descriptionId The resource ID to use for rendering the description field.
     * @return This {@code Builder} object to allow for chaining of calls to builder methods.
     */
    public Builder setDescriptionId(int descriptionId) {
      this.descriptionId = descriptionId;
      return this;
    }

    /**
     * Sets the resource ID to use for the expiration text field.
     *
     * @param expirationTextId The resource ID to use for rendering the expiration text field.
     * @return This {@code Builder} object to allow for chaining of calls to builder methods.
     */
    public Builder setExpirationTextId(int expirationTextId) {
      this.expirationTextId = expirationTextId;
      return this;
    }

    /**
     * Sets the resource ID to use for the highlight field.
     *
     * @param highlightId The resource ID to use for rendering the highlight field.
     * @return This {@code Builder} object to allow for chaining of calls to builder methods.
     */
    public Builder setHighlightId(int highlightId) {
      this.highlightId = highlightId;
      return this;
    }

    /**
     * Sets the resource ID to use for the icon image field.
     *
     * @param iconId The resource ID to use for rendering the icon image field.
     * @return This {@code Builder} object to allow for chaining of calls to builder methods.
     */
    public Builder setIconId(int iconId) {
      this.iconId = iconId;
      return this;
    }

    /**
     * Sets the resource ID to use for the image field.
     *
     * @param imageId The resource ID to use for rendering the image field.
     * @return This {@code Builder} object to allow for chaining of calls to builder methods.
     */
    public Builder setImageId(int imageId) {
      this.imageId = imageId;
      return this;
    }

    /**
     * Sets the resource ID to use for the title field.
     *
     * @param titleId The resource ID to use for rendering the title field.
     * @return This {@code Builder} object to allow for chaining of calls to builder methods.
     */
    public Builder setTitleId(int titleId) {
      this.titleId = titleId;
      return this;
    }
  }

}
