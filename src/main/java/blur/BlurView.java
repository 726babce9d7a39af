/*
 * Adds what BlurPresenter calls on its view: a loading indicator, the apply button state, the view
 * size used to fit the image, preview cookies and the current blur settings.
 */
package blur;

import com.ixlevia.valrivex.data.PreviewCookies;

public interface BlurView extends BaseView {

    void showLoading();

    void hideLoading();

    void setApplyEnabled(boolean enabled);

    float getViewWidth();

    float getViewHeight();

    PreviewCookies getPreviewCookies();

    void setBlurState(float radius, boolean isHorizontalMirrored, boolean isVerticalMirrored, boolean hasBackground);
}
