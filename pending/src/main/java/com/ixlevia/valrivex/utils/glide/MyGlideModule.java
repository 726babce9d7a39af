package com.ixlevia.valrivex.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.ixlevia.valrivex.utils.glide.provider.FilterMiniatureProvider;
import com.ixlevia.valrivex.utils.glide.provider.PipEffectMiniatureProvider;

import glide.bitmap.BitmapLoaderFactory;
import cache.FilterMiniatureCache;
import cache.PipEffectMiniatureCache;
import model.FilterMiniatureModel;
import model.PipEffectMiniatureModel;
import q3.i_2;

/**
 * Entry point that configures the builder and registers the miniature model loaders.
 */
public class MyGlideModule extends b4.a_2 {

    @Override
    public boolean c() {
        return false;
    }

    @Override
    public void b(Context context, GlideBuilder builder) {
        // One i_2 instance is passed to the builder and also supplies the argument for ub.a_2, so
        // both settings come from the same calculation.
        i_2 calculator = new i_2.a_2(context).a();
        builder
            .c(calculator)
            .b(new ub.a_2(calculator.b()));
        // The parent runs only after the local builder settings are applied.
        super.b(context, builder);
    }

    @Override
    public void a(Context context, Glide glide, Registry registry) {
        // Parent registrations run first, and the two miniature entries are added after them.
        super.a(context, glide, registry);
        // Each model class is paired with its own provider and cache, so miniatures of one kind
        // never share a cache with the other.
        registry.b(PipEffectMiniatureModel.class, Bitmap.class, new BitmapLoaderFactory<>(PipEffectMiniatureProvider.get(), PipEffectMiniatureCache.getInstance()));
        registry.b(FilterMiniatureModel.class, Bitmap.class, new BitmapLoaderFactory<>(FilterMiniatureProvider.get(), FilterMiniatureCache.getInstance()));
    }
}
