package app.transform;

import com.ixlevia.photostudio.visual.components.texturetransform.ImageTransformer;

/**
 * Keeps a texture transformer's placement as percentages of its bounds; apply() turns them back
 * into pixel offsets for the bounds it has now, so editing resumes where the texture was left.
 */
public class TransformCache {
    private final ImageTransformer transformer;

    public TransformCache(ImageTransformer transformer) {
        this.transformer = transformer;
    }

    public void apply() {
        transformer.applyPercentOffset();
    }
}
