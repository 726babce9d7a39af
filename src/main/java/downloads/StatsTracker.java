package downloads;

import titles.DownloadConstants;

/**
 * The content servers App hands to Lib. PackDownloader reads it as ServerUrls: type-8 packs come
 * from the alternate servers, all other packs from the default ones.
 */
public class StatsTracker extends titles.StatsTracker implements DownloadConstants.ServerUrls {
    @Override
    public String[] getDefaultUrls() {
        return new String[] { "http://content.example/ps_packs/" };
    }

    @Override
    public String[] getAlternateUrls() {
        return new String[] { "http://content.example/ps_fonts/" };
    }

    @Override
    public String[] getUrls() {
        return new String[] { "http://content.example/ps_music/" };
    }
}
