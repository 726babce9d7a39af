// Stand-in for the ads SDK (outside code, served by no registry): the request that opens a clicked ad's URL in the
// SDK's in-app browser (a WebView in the ad activity).
package com.nornera.android.ads.private_;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nornera.android.ads.models.BaseAdvertisement;
import com.nornera.android.core.util.ColorPickerView;

public final class ClickRequestBuilder {
    private final String url;

    private ClickRequestBuilder(String url) {
        this.url = url;
    }

    public static ClickRequestBuilder create(String url, BaseAdvertisement ad) {
        return new ClickRequestBuilder(url);
    }

    public AdActivityRequest build() {
        Bundle extras = new Bundle();
        extras.putString(BrowserFragment.URL, url);
        return new AdActivityRequest(new ColorPickerView() {
            @Override
            public Fragment createFragment(Activity activity, Bundle args) {
                BrowserFragment fragment = new BrowserFragment();
                fragment.setArguments(args);
                return fragment;
            }
        }, 0, extras);
    }

    /** Shows the page in a WebView. */
    public static class BrowserFragment extends Fragment {
        static final String URL = "url";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            WebView web = new WebView(inflater.getContext());
            web.setWebViewClient(new WebViewClient());
            web.loadUrl(getArguments().getString(URL));
            return web;
        }
    }
}
