// Stand-in for the ads SDK (outside code, served by no registry): runs ad requests.
package com.nornera.android.ads.core;

public interface AdsCoreComponent {
    void execute(BaseEditorFragment<?> request);
}
