/*
 * Builds the banner image URL for a package from a fixed base path, then a language folder when
 * the data cache marks the pack as localized, then the package SKU with a .jpg suffix. Its default
 * title is a fixed preview base URL.
 */
package downloads;

import app.core.Lib;

import com.ixlevia.photostudio.data.BasePackage;

import titles.ItemTitle;

public class BannerUrlBuilder extends ItemTitle {

    /**
     * Maps the default locale's language to a folder for six languages, so "fr" gives "fr/". Any
     * other language yields an empty prefix, which selects the unlocalized banner.
     */
    private static String localePrefix() {
        String localeLanguage = java.util.Locale.getDefault().getLanguage();
        String prefix = localeLanguage.equals(new java.util.Locale("de").getLanguage()) ? "de/" :
                localeLanguage.equals(new java.util.Locale("es").getLanguage()) ? "es/" :
                        localeLanguage.equals(new java.util.Locale("fr").getLanguage()) ? "fr/" :
                                localeLanguage.equals(new java.util.Locale("it").getLanguage()) ? "it/" :
                                        localeLanguage.equals(new java.util.Locale("pt").getLanguage()) ? "pt/" :
                                                localeLanguage.equals(new java.util.Locale("ru").getLanguage()) ? "ru/" : "";
        return prefix;
    }

    @Override
    public String titleFor(BasePackage<?> pkg) {
        return buildBannerUrl(pkg, "");
    }

    public String buildBannerUrl(BasePackage<?> pkg, String size) {
        return "http://content.example/ps_banners/" + (Lib.getDataCache().isLocalized(pkg.getPackId()) ? localePrefix() : "") + pkg.getSku() + ".jpg";
    }

    @Override
    public String defaultTitle() {
        return "http://content.example/previews/";
    }
}
