package resource;

import android.graphics.Color;
import android.os.Parcel;
import com.ixlevia.photostudio.data.MultiTextCookie;
import com.ixlevia.photostudio.data.TextCookie;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Generator, not a test (surefire's name patterns skip it): writes the 28 default text templates
 * App loads, src/main/assets/textpresets/text_template1..28.hps, in the form PresetReader reads: a
 * marshalled Parcel of the operation type 18 and its MultiTextCookie (TextCookie keeps its text
 * only in its Parcel form). Run: mvn -o -B test -Dtest=TextPresets
 */
@RunWith(RobolectricTestRunner.class)
public class TextPresets {
    private static final String[][] TEXTS = {
            {"Hello"}, {"Summer", "2026"}, {"Smile"}, {"Best day", "ever"}, {"Love"}, {"Good", "morning"},
            {"Wow"}, {"Happy", "birthday"}, {"Cool"}, {"Weekend"}, {"Friends", "forever"}, {"Travel"},
            {"Yes!"}, {"Hi there"}, {"Sunset"}, {"Party", "time"}, {"Dream"}, {"Me"}, {"Thank you"},
            {"Good", "night"}, {"Beach"}, {"Selfie"}, {"Fun"}, {"Home", "sweet home"}, {"Star"},
            {"Hey"}, {"Magic"}, {"The end"}};
    private static final int[] COLORS = {Color.WHITE, Color.YELLOW, Color.CYAN, Color.MAGENTA};

    @Test
    public void write() throws Exception {
        File dir = new File("src/main/assets/textpresets");
        dir.mkdirs();
        for (int i = 0; i < TEXTS.length; i++) {
            List<TextCookie> cookies = new ArrayList<>();
            for (int line = 0; line < TEXTS[i].length; line++) {
                TextCookie cookie = new TextCookie();
                cookie.setText(TEXTS[i][line]);
                // 7: the default bold sans-serif font (FontManager), which needs no font file
                cookie.setFontId(7);
                cookie.setColor(COLORS[(i + line) % COLORS.length]);
                cookies.add(cookie);
            }
            Parcel parcel = Parcel.obtain();
            parcel.writeInt(18);
            parcel.writeParcelable(new MultiTextCookie(cookies, 0), 0);
            try (FileOutputStream out = new FileOutputStream(new File(dir, "text_template" + (i + 1) + ".hps"))) {
                out.write(parcel.marshall());
            }
            parcel.recycle();
        }
    }
}
