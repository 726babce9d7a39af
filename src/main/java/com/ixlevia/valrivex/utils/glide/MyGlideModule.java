/*
 * Configures Glide for the app: manifest modules are turned off, and the memory cache and bitmap
 * pool are sized from one calculation. It also adds loaders that turn PipEffectMiniatureModel and
 * FilterMiniatureModel into Bitmaps, each through a provider and a cache singleton.
 */
package com.ixlevia.valrivex.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.AppGlideModule;
import com.ixlevia.valrivex.utils.glide.provider.FilterMiniatureProvider;
import com.ixlevia.valrivex.utils.glide.provider.PipEffectMiniatureProvider;

import glide.bitmap.BitmapLoaderFactory;
import cache.FilterMiniatureCache;
import cache.PipEffectMiniatureCache;
import model.FilterMiniatureModel;
import model.PipEffectMiniatureModel;

@GlideModule
public class MyGlideModule extends AppGlideModule {

    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false tells Glide not to look for modules declared in the manifest, so only
        // annotated modules apply.
        return false;
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // One calculator is passed to the builder and also sizes the bitmap pool, so both settings
        // come from the same calculation.
        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context).build();
        builder
            .setMemorySizeCalculator(calculator)
            .setBitmapPool(new LruBitmapPool(calculator.getBitmapPoolSize()));
        super.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        super.registerComponents(context, glide, registry);
        // append adds each loader after any already registered for the same model and Bitmap pair,
        // so those earlier loaders are tried first.
        registry.append(PipEffectMiniatureModel.class, Bitmap.class, new BitmapLoaderFactory<>(PipEffectMiniatureProvider.getInstance(), PipEffectMiniatureCache.getInstance()));
        registry.append(FilterMiniatureModel.class, Bitmap.class, new BitmapLoaderFactory<>(FilterMiniatureProvider.getInstance(), FilterMiniatureCache.getInstance()));
    }
}
