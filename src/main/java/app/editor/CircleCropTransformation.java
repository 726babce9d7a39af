package app.editor;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

/**
 * Glide transformation cropping the image to a centred circle.
 */
public class CircleCropTransformation extends CircleCrop {
}
