package texture;

import com.ixlevia.photostudio.data.MusicPackage;

import java.util.ArrayList;
import java.util.List;

/**
 * One category of the music config ("categories" entries), read by Gson.
 */
public class Category {
    private List<MusicPackage> packs;

    /**
     * Never null; a category without "packs" has none.
     */
    public List<MusicPackage> getPacks() {
        return packs == null ? new ArrayList<>() : packs;
    }
}
