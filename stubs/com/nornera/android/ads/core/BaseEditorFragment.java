// Stand-in for the ads SDK (outside code, served by no registry): one ad request and what answers it (the ad, or why there is none).
package com.nornera.android.ads.core;

import android.content.Context;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.models.AdRequestParam;

public abstract class BaseEditorFragment<T> {
    private final String adUnitId;

    protected BaseEditorFragment(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    protected BaseEditorFragment(Context context, AdRequestParam param, GradientAdapter listener) {
        this(context, param.getAdUnitId());
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public abstract void onResponse(T adResponse);

    public abstract void onRequestError(AdError error);
}
