/*
 * Shows three color palettes behind a row of radio-button tabs, each a ColorPaletteView3 inside
 * its own ScrollView, with only the active one visible. The palette lists are static and shared by
 * all instances: each constructor rebuilds oldColors as recent colors, then vignette colors when
 * applicable, then the base palette, while newColors is filled at class load and favoriteColors
 * comes from CustomColorStore. selectedTab and activeScrollView record the active tab and are
 * updated together by onTabChecked and setActivePalette; getSelectedPaletteView, scrolling and
 * color lookups all read them. Palette views report taps through onIndexChanged: a first tap
 * reports the element's color to the ColorListener, and a repeated tap opens the favorite options
 * dialog or calls the ColorActionListener. Callers set a color through setColor, setColorAndSelect
 * or setSelectedColor, which find the list holding it and switch tabs to match.
 */
package com.ixlevia.photostudio.visual.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.ixlevia.lib.R;
import com.ixlevia.photostudio.utils.CustomColorStore;
import com.ixlevia.photostudio.utils.SystemUtils;
import com.ixlevia.photostudio.utils.ColorPalette;

import app.core.Lib;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import callbacks.ColorViewEventListener;
import callbacks.ColorListener;
import callbacks.ColorActionListener;

/**
 * Custom color picker layout that contains several color palettes
 */

@SuppressLint("ViewConstructor")
public class ColorPickerLayout2 extends ConstraintLayout implements IndexListener {

    /**
     * Told the new selectedTab after every RadioGroup check change, including the programmatic
     * ones made by setActivePalette.
     */
    private TabChangeListener tabChangeListener;
    /**
     * Width left for the palettes: the constructor's width minus the tab switcher dimension;
     * passed to every palette view and used by calculateColumnCount.
     */
    private int paletteWidth;

    private RadioGroup tabGroup;
    private ScrollView oldScrollView;
    private ScrollView newScrollView;

    /**
     * ScrollView of the current tab; starts as the old palette's view even though selectedTab is
     * -1, and posted scrolls read it when they run, not when they are posted.
     */
    private ScrollView activeScrollView;
    private RadioButton favoriteTab;
    private ChooseColorLayoutScrollView favoriteScrollView;

    private ColorListener colorListener;
    private ColorViewEventListener colorViewEventListener;

    public interface TabChangeListener {
        void onTabSelected(int position);
    }

    /**
     * Latest gradient options dialog; the remove, edit and cancel handlers dismiss whatever this
     * holds, and each showGradientOptionsDialog call replaces it.
     */
    private AlertDialog dialog;

    /**
     * Index of the active tab: 0 old, 1 new, 2 favorites, -1 before any tab is chosen; -1 behaves
     * like 0 in getSelectedPaletteView and getPaletteColors.
     */
    private int selectedTab = -1;

    private ColorPaletteView3 oldPalette;
    private ColorPaletteView3 newPalette;
    private ColorPaletteView3 favoritePalette;

    private ColorActionListener colorActionListener;

    private boolean selectionLocked;

    /**
     * Set in initViews to the view returned by inflating into the container, which is the
     * container itself because it is passed as the root.
     */
    private RelativeLayout mainContainer;

    /**
     * Static, so these lists are shared by every instance and are filled by the static
     * initializer below; each constructor resets oldColors to the base palette.
     */
    public static final ArrayList<Integer> oldColors = new ArrayList<>();
    public static final ArrayList<Integer> newColors = new ArrayList<>();
    /**
     * Per-instance vignette entries, filled only for the vignette editor activity; its size is
     * passed to every palette view, so it is 0 for other hosts.
     */
    private final ArrayList<Integer> vignetteColors = new ArrayList<>();

    /**
     * Entries placed ahead of the base palette in oldColors when the picker is built inside the
     * vignette editor activity.
     */
    public static final int[] vignetteArgbColors = {-13287086, -11520687, -11578264, -9412795, -6055543, -7491936, -12426154, -13606295,
            -14608877, -3393987, -6135710, -6856542, -10524510, -10516831, -10444127, -10509696, -8937121, -6185377,
            -6125216, -6131105, -6135692, -12375997, -5330248, -6379068, -6506559, -6437958, -6372187, -5586018,
            -3949411, -4020323, -3957078, -4481341, -6316348};

    /**
     * Base entries of the old palette, copied into oldColors at class load and again by every
     * constructor.
     */
    public static final int[] oldPaletteArgb = {
            -13828091, -10485749, -7208939, -4063203, -1048535, -131020, -121511, -43654, -32611,
            -86851, -141859, -13893631, -10551296, -7274496, -4063232, -1048575, -131072, -56026, -44204, -98175,
            -21848, -10540, -13826560, -10414592, -7199744, -3983872, -899840, -43776, -36066, -28848, -86656, -21125,
            -14937, -13824768, -10410239, -7193088, -4041728, -890112, -98048, -21426, -16004, -76119, -71992, -135969,
            -14019584, -10603263, -7450368, -4297471, -1275136, -23040, -84736, -15030, -11396, -7766, -69678,
            -14017535, -10862336, -7838463, -4683776, -1791488, -13824, -11263, -8890, -137351, -4440, -2350, -14277888,
            -11120896, -8161024, -5201664, -2373632, -4095, -69120, -3005, -2184, -1368, -812, -14802431, -12235520,
            -4996352, -2626816, -1707712, -1247883, -853849, -590636, -15326975, -13415679, -9529600, -9464063,
            -7815423, -4986368, -3871163, -2756232, -1837401, -16770048, -16760064, -11504896, -9529344, -5970687,
            -4920832, -3871419, -2821514, -4264023, -2165035, -16771072, -16697343, -16747264, -16739328, -16666112,
            -16663040, -16724919, -13837958, -7543130, -3542058, -16771323, -16763372, -16755678, -16747726, -16674752,
            -16732593, -16729235, -16725876, -13314648, -7412536, -3477277, -16772075, -16698313, -16756396, -16683405,
            -16741488, -16734291, -16730438, -16661304, -12921642, -7413020, -3674128, -16772067, -16764090, -16756629,
            -16683631, -16741963, -16734504, -16665377, -16661530, -12725782, -12856597, -7413259, -16706523, -16764331,
            -16756862, -16749649, -16742696, -16670209, -16665858, -16727554, -12791297, -7413251, -3477507, -16775398,
            -16704704, -16700319, -16761213, -16691292, -16752444, -16745266, -12478761, -8932635, -5780499, -2889993,
            -16710635, -16708301, -16770737, -16767379, -16764279, -16761179, -13475659, -10452540, -7691821, -5062175,
            -2694927, -16448492, -15660492, -14806448, -13820050, -13031542, -12176731, -10070091, -7898684, -5923887,
            -3949088, -2105616, -15989994, -14547148, -13234863, -11856020, -10412151, -9230427, -7451211, -5868347,
            -4286765, -2770974, -1451024, -15400426, -13499341, -11597999, -9761427, -8055670, -6349915, -4963659,
            -3839035, -2715439, -1788190, -926736, -14482923, -11664845, -8912559, -6224785, -3668600, -1112666,
            -642635, -42044, -96811, -85791, -76046, -13958897, -10551254, -7405502, -4390822, -1245070, -65398, -55907,
            -109391, -98105, -86822, -76051, -14024694, -10616544, -7405261, -4259770, -1245094, -65426, -55927,
            -174671, -32840, -152110, -76058, -1, -16777216, -14277082, -12566464, -10921639, -9211021, -7566196,
            -5855578, -4210753, -2500135, -855310, -11908534, -10131871, -7897732, -8815487, -6775904, -4805210,
            -4344406, -4802638, -4342087, -3749950, -2764344, -2499108
    };

    /**
     * Entries of the new palette, copied into newColors at class load.
     */
    public static final int[] newPaletteArgb = {
            -1, -3355444, -6710887, -10066330, -13421773, -16777216, -52, -103, -154, -205, -256,
            -3355648, -13210, -13312, -13261, -3368704, -3368653, -6724096, -26368, -26317, -3368602, -3381760,
            -6724045, -10079488, -13159, -26266, -39424, -3381709, -6737152, -10092544, -39373, -3394816, -52480,
            -65536, -3407872, -6750208, -13108, -26215, -39322, -52429, -65485, -3407821, -3368551, -3381658, -3394765,
            -6737101, -6750157, -13434880, -39271, -52378, -65434, -3394714, -6723994, -10079437, -26164, -52327,
            -65383, -3407770, -6737050, -10092493, -39220, -65332, -52276, -3381607, -3407719, -6750106, -13057, -26113,
            -39169, -52225, -65281, -3394663, -3368500, -3381556, -3407668, -3394612, -6750055, -6736999, -3381505,
            -3394561, -3407617, -6723943, -10092442, -3368449, -6736948, -6736897, -6749953, -10092391, -10079386,
            -6723892, -6723841, -6750004, -10079284, -10079335, -13434829, -3355393, -6710785, -10079233, -10092289,
            -13434727, -13434778, -6710836, -10066177, -10066228, -10066279, -13421671, -13421722, -13434625, -13434676,
            -13421620, -16777063, -16777114, -10053121, -13408513, -16776961, -16777012, -16763956, -16777165,
            -16750849, -16750900, -13408564, -16763905, -16764007, -16764058, -6697729, -13395457, -16737793, -10053172,
            -13408615, -16750951, -10040065, -13382401, -16724737, -13395508, -16737844, -16764109, -6697780, -10040116,
            -13395559, -10053223, -16751002, -13408666, -3342337, -6684673, -10027009, -16711681, -16724788, -6684724,
            -10027060, -13369396, -13369345, -16711732, -13382452, -16737895, -10040167, -13382503, -16724839,
            -13395610, -16737946, -16751053, -10027111, -13369447, -16711783, -13382554, -16724890, -16737997, -6684775,
            -10027162, -13369498, -16711834, -13395661, -16751104, -3342388, -6697831, -10040218, -10053274, -13408717,
            -16764160, -13369549, -16711885, -16711936, -16724992, -13382605, -16724941, -10027264, -10027213,
            -13369600, -13382656, -13395712, -16738048, -3342439, -6684826, -10040320, -10040269, -10053325, -13408768,
            -6684928, -6684877, -6697882, -6697984, -6697933, -10053376, -3342490, -3342592, -3342541, -3355495,
            -10066381, -13421824, -3355546, -3355597, -6710938, -6710989, -6711040, -10066432
    };

    /**
     * Returns the tab whose list holds color, checking old, new, then favorites, so a color in
     * several lists maps to the first match; -1 when none hold it. Matching is exact, which is why
     * callers force full alpha before looking up.
     */
    private int findPaletteIndex(int color) {
        if (oldColors.contains(color)) return 0;
        if (newColors.contains(color)) return 1;
        if (favoriteColors.contains(color)) return 2;
        return -1;
    }

    /**
     * Draws random entries from oldColors until one differs from current and lies outside target ±
     * 1000 as signed ints; for target -16777216 that rules out -16778216 through -16776216.
     * nextInt throws if oldColors is empty.
     */
    public static int randomDistinctColor(int current, int target) {
        int distinct;
        // Seeded from the clock in milliseconds, so two calls within the same millisecond draw the
        // same sequence.
        Random rand = new Random(System.currentTimeMillis());
        do {
            distinct = oldColors.get(rand.nextInt(oldColors.size()));
        } while (current == distinct || (target <= distinct + 1000 && target >= distinct - 1000));
        return distinct;
    }

    /**
     * Entry counts of consecutive sections of each palette, summed by computeScrollOffset to find
     * where a section starts; its argument must stay within 0 to 8, the array length.
     */
    public static final int[] oldPaletteRowSizes = { 30, 25, 25, 51, 58, 30, 27, 26 };
    public static final int[] newPaletteRowSizes = { 6, 6, 24, 15, 21, 33, 30, 81 };

    /**
     * These are list custom color
     */
    public static ArrayList<Integer> favoriteColors = CustomColorStore.getColors();

    /**
     * Opaque copies of the recent colors given to the latest constructor, in their given order;
     * one list shared by all instances.
     */
    private static final List<Integer> recentColors = new ArrayList<>();

    static {
        // Runs once at class load; newColors is filled here, while oldColors is cleared and
        // rebuilt again by each constructor.
        int len;
        len = oldPaletteArgb.length;
        for (int i = 0; i < len; i++) {
            oldColors.add(oldPaletteArgb[i]);
        }

        for (int c : newPaletteArgb) {
            newColors.add(c);
        }
    }

    /**
     * Order matters: oldColors is reset before vignette and then recent colors go in front of it,
     * paletteWidth and the final list must be ready before initViews builds the palettes, and
     * initListeners needs the tab views that initViews looks up.
     */
    public ColorPickerLayout2(Context context, int position, int width, TabChangeListener tabChangeListener,
                                   RelativeLayout container, int[] recentColors, boolean allowClickMode) {
        super(context, null);
        this.tabChangeListener = tabChangeListener;
        // oldColors is static, so clearing it drops entries an earlier instance put in front; the
        // final order becomes recent colors, vignette colors, then the base palette.
        oldColors.clear();
        for (int c : oldPaletteArgb) oldColors.add(c);
        try {
            // Vignette entries are inserted only when the hosting context's class name matches the
            // vignette editor activity, ignoring case.
            if (context.getClass().getName().equalsIgnoreCase("com.ixlevia.photostudio.visual.EditorVignetteActivity")) {
                for (int c : vignetteArgbColors) vignetteColors.add(c);
                oldColors.addAll(0, vignetteColors);
            }
        } catch (Exception e) {
        }

        int sw = context.getResources().getDimensionPixelOffset(R.dimen.color_picker_switcher_width);
        // Example: a constructor width of 720 with a switcher of 96 leaves 624 pixels for the
        // palettes.
        paletteWidth =  width - sw;
        setRecentColors(recentColors);
        initViews(context, container, allowClickMode);
        initListeners();
    }

    /**
     * Walks the array backwards inserting at the front, which keeps the given order: [A, B, C]
     * becomes C, then B C, then A B C. The static list is replaced and then put in front of
     * oldColors, so this must follow the reset in the constructor.
     */
    private void setRecentColors(int[] recentColors) {
        ColorPickerLayout2.recentColors.clear();

        for (int i = recentColors.length - 1; i >= 0; i--) {
            int col = recentColors[i];
            // An entry with alpha 0 is made opaque, so 0x00FF8800 becomes 0xFFFF8800; any other
            // alpha is kept.
            if (Color.alpha(col) == 0) {
                col = col | 0xFF000000;
            }

            ColorPickerLayout2.recentColors.add(0, col);
        }

        if (!ColorPickerLayout2.recentColors.isEmpty()) {
            oldColors.addAll(0, ColorPickerLayout2.recentColors);
        }
    }

    /**
     * Two columns when the palette width holds fewer than 2.2 miniatures, else three: 200 / 100 =
     * 2.0 gives 2, while 250 / 100 = 2.5 gives 3.
     */
    private int calculateColumnCount() {
        int miniatureSize = getResources().getDimensionPixelSize(R.dimen.miniature_layout_size);
        int columns = 3;
        if ((float) paletteWidth / miniatureSize < 2.2) {
            columns = 2;
        }
        return columns;
    }
    /**
     * Passes 400 to setSelectedColor of the two palettes other than position; a position outside 0
     * to 2, such as the initial -1, changes nothing.
     */
    private void resetSelectedColors(int position) {
        if (position == 0) {
            newPalette.setSelectedColor(400);
            favoritePalette.setSelectedColor(400);
        }
        if (position == 1) {
            oldPalette.setSelectedColor(400);
            favoritePalette.setSelectedColor(400);
        }
        if (position == 2) {
            oldPalette.setSelectedColor(400);
            newPalette.setSelectedColor(400);
        }
    }

    private void notifyColorListener(int color) {
        if (colorListener == null) return;
        colorListener.onColorSelected(color);
    }

    /**
     * Maps a tab index to its list; unknown indexes, including -1, fall back to oldColors.
     */
    private List<Integer> getPaletteColors(int paletteIndex) {
        switch (paletteIndex) {
            case 0:
                return oldColors;
            case 1:
                return newColors;
            case 2:
                return favoriteColors;
            default:
                return oldColors;
        }
    }

    private void initViews(Context context, RelativeLayout container, boolean allowClickMode) {
        // Inflating with container as root attaches the layout to it and returns the container
        // itself, so the tab and palette views live under container.
        mainContainer = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.color_picker_tab_layout, container);
        int backgroundColor = SystemUtils.resolveThemeAttribute(context, R.attr.colorPrimaryLite);
        mainContainer.setBackgroundColor(backgroundColor);
        // scroll views
        oldScrollView = new ScrollView(context);
        newScrollView = new ScrollView(context);
        favoriteScrollView = new ChooseColorLayoutScrollView(context);
        // The old palette's view is the default active one, though all three start hidden until a
        // tab is checked.
        activeScrollView = oldScrollView;
        // palette tabs
        tabGroup = mainContainer.findViewById(R.id.color_picker_tab_container);

        RadioButton paletteTab = mainContainer.findViewById(R.id.color_picker_tab_old);
        paletteTab.setButtonDrawable(ContextCompat.getDrawable(context, R.drawable.ic_palette_old));
        paletteTab.setBackground(ContextCompat.getDrawable(context, R.drawable.color_picker_tab_selector));

        paletteTab = mainContainer.findViewById(R.id.color_picker_tab_new);
        paletteTab.setButtonDrawable(ContextCompat.getDrawable(context, R.drawable.ic_palette_new));
        paletteTab.setBackground(ContextCompat.getDrawable(context, R.drawable.color_picker_tab_selector));

        favoriteTab = mainContainer.findViewById(R.id.color_picker_tab_favorite);
        favoriteTab.setButtonDrawable(ContextCompat.getDrawable(context, R.drawable.ic_palette_favorites));
        favoriteTab.setBackground(ContextCompat.getDrawable(context, R.drawable.color_picker_tab_selector));


        // init palettes
        boolean multiColumnModeAllowed = Lib.isLandscapeScreen() && !allowClickMode;

        // Column counts come from calculateColumnCount only in landscape with click mode off;
        // otherwise they are fixed at 7 for the old palette and 6 for the others. Each view gets
        // its list and its tab index, and reports taps back to onIndexChanged.
        oldPalette = new ColorPaletteView3(context, oldColors, 0, paletteWidth, multiColumnModeAllowed ? calculateColumnCount() : 7, vignetteColors.size());
        oldPalette.setPaletteListener(this);

        newPalette = new ColorPaletteView3(context, newColors, 1, paletteWidth, multiColumnModeAllowed ? calculateColumnCount() : 6, vignetteColors.size());
        newPalette.setPaletteListener(this);

        favoritePalette = new ColorPaletteView3(context, favoriteColors, 2, paletteWidth, multiColumnModeAllowed ? calculateColumnCount() : 6, vignetteColors.size(), true);
        favoritePalette.setPaletteListener(this);

        // In landscape the scroll views wrap their content width instead of filling the container;
        // height fills in both cases.
        ViewGroup.LayoutParams scrollViewParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (Lib.isLandscapeCached()) {
            scrollViewParams = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }

        oldScrollView.addView(oldPalette);
        // All three start GONE; nothing shows until onTabChecked or setActivePalette makes one
        // visible.
        oldScrollView.setVisibility(View.GONE);
        newScrollView.addView(newPalette);
        newScrollView.setVisibility(View.GONE);
        favoriteScrollView.addView(favoritePalette);
        favoriteScrollView.setVisibility(View.GONE);

        RelativeLayout paletteContainer = mainContainer.findViewById(R.id.color_picker_container);
        paletteContainer.addView(oldScrollView, scrollViewParams);
        paletteContainer.addView(newScrollView, scrollViewParams);
        paletteContainer.addView(favoriteScrollView, scrollViewParams);
    }

    /**
     * The favorites tab is shown only when favorites exist; with none, its visibility from the
     * layout is left as is.
     */
    private void initListeners() {
        if (favoriteColors.size() > 0) {
            favoriteTab.setVisibility(View.VISIBLE);
        }
        tabGroup.setOnCheckedChangeListener((group, checkedId) -> onTabChecked(group, checkedId));
    }

    /**
     * Shows the checked tab's scroll view, hides the other two and records selectedTab; an unknown
     * id changes nothing but still reports the previous selectedTab, -1 at first.
     */
    private void onTabChecked(RadioGroup group, int checkedId) {
        if (checkedId == R.id.color_picker_tab_old) {
            activeScrollView = oldScrollView;
            activeScrollView.setVisibility(View.VISIBLE);
            selectedTab = 0;
            newScrollView.setVisibility(View.GONE);
            favoriteScrollView.setVisibility(View.GONE);
        }
        if (checkedId == R.id.color_picker_tab_new) {
            activeScrollView = newScrollView;
            activeScrollView.setVisibility(View.VISIBLE);
            selectedTab = 1;
            oldScrollView.setVisibility(View.GONE);
            favoriteScrollView.setVisibility(View.GONE);
        }
        if (checkedId == R.id.color_picker_tab_favorite) {
            activeScrollView = favoriteScrollView;
            activeScrollView.setVisibility(View.VISIBLE);
            selectedTab = 2;
            newScrollView.setVisibility(View.GONE);
            oldScrollView.setVisibility(View.GONE);
        }

        if (tabChangeListener != null) {
            tabChangeListener.onTabSelected(selectedTab);
        }
    }

    /**
     * Scrolls the active view to the active palette's focus position; run through post by
     * postScrollToFocusedPosition.
     */
    private void scrollToFocusedPosition() {
        activeScrollView.scrollTo(0, getCurrentFocusPos());
    }

    private void scrollToFocusedPositionNow() {
        activeScrollView.scrollTo(0, getCurrentFocusPos());
    }

    /**
     * Scrolls to the start of section el of the current palette as computed by
     * computeScrollOffset; on the favorites tab that value is -1.
     */
    private void scrollToElementOffset(int el) {
        final int offset = computeScrollOffset(el);
        activeScrollView.scrollTo(0, offset);
    }

    /**
     * Removes the favorite at index from CustomColorStore, then selects the entry before it and
     * closes the dialog.
     */
    private void onRemoveGradientClicked(int index, View view) {
        CustomColorStore.removeColor(index);
        selectElement(index);
        dialog.dismiss();
    }

    /**
     * Forwards the color and mesh line color to the ColorViewEventListener, which onIndexChanged
     * checks is set before it opens this dialog.
     */
    private void onEditGradientClicked(int color, int meshLinesColor, View view) {
        colorViewEventListener.onEditGradient(color, meshLinesColor);
        dialog.dismiss();
    }

    private void onCancelGradientClicked(View view) {
        dialog.dismiss();
    }

    /**
     * Row of a flat item index in the active palette: with 6 items per row, index 12 is row 2.
     */
    private int getRowIndex(int value) {
        return value / getSelectedPaletteView().getItemPerRow();
    }

    /**
     * Picks the entry before element after a removal: element 3 gives 2, element 0 gives 0. If
     * favorites are now empty, the tab is hidden, the old palette is activated, and index 0
     * becomes 1 when the first old color is 0. The chosen index is set as selected, last selected,
     * focused and last focused at once, its color is reported, and a scroll to it is posted.
     */
    private void selectElement(int element) {
        int newSelectedElement;
        if (favoriteColors.isEmpty() || element == 0) {
            newSelectedElement = 0;
        } else {
            newSelectedElement = element - 1;
        }
        if (favoriteColors.isEmpty()) {
            favoriteTab.setVisibility(View.GONE);
            setActivePalette(0);
            newSelectedElement = oldColors.get(0) == 0 ? newSelectedElement + 1 : newSelectedElement;
        }

        ColorPaletteView3 paletteView = getSelectedPaletteView();
        paletteView.setSelectedElement(newSelectedElement);
        paletteView.setLastSelectedElement(newSelectedElement);
        paletteView.setFocusedElement(newSelectedElement);
        paletteView.setLastFocusedElement(newSelectedElement);
        // Reads the list of selectedTab, which setActivePalette may have just switched to 0, so
        // the index must be valid for that list.
        int color = getPaletteColors(selectedTab).get(newSelectedElement);
        paletteView.setSelectedColor(color);
        notifyColorListener(color);

        postScrollToFocusedPosition();
        invalidate();
    }

    /**
     * Unlike onTabChecked, also checks the matching radio button; when that changes the checked
     * id, the RadioGroup calls onTabChecked, which repeats the visibility work and informs
     * tabChangeListener. Any index other than 1 or 2 selects the old palette.
     */
    private void setActivePalette(int index) {
        switch (index) {
            default: {
                selectedTab = 0;
                activeScrollView = oldScrollView;
                activeScrollView.setVisibility(View.VISIBLE);
                tabGroup.check(R.id.color_picker_tab_old);
                newScrollView.setVisibility(View.GONE);
                favoriteScrollView.setVisibility(View.GONE);
                break;
            }
            case 1: {
                selectedTab = 1;
                activeScrollView = newScrollView;
                activeScrollView.setVisibility(View.VISIBLE);
                tabGroup.check(R.id.color_picker_tab_new);
                oldScrollView.setVisibility(View.GONE);
                favoriteScrollView.setVisibility(View.GONE);
                break;
            }
            case 2: {
                selectedTab = 2;
                activeScrollView = favoriteScrollView;
                activeScrollView.setVisibility(View.VISIBLE);
                // The favorites tab is forced visible here because selectElement may have hidden
                // it.
                favoriteTab.setVisibility(View.VISIBLE);
                tabGroup.check(R.id.color_picker_tab_favorite);
                newScrollView.setVisibility(View.GONE);
                oldScrollView.setVisibility(View.GONE);
                break;
            }
        }
    }

    // public methods


    public void setColor(int color, int meshLinesColor) {
        setColorAndSelect(color, meshLinesColor, true);
    }

    /**
     * Ignores 0, forces full alpha (0x00123456 becomes 0xFF123456) and looks the color up; a color
     * in no list selects the favorites tab. The other palettes are reset, the active one gets the
     * color and relayouts, and the ColorListener is told only when notify is true.
     */
    public void setColorAndSelect(int color, int meshLinesColor, boolean notify) {
        if (color == 0) return;

        color = 0xFF000000 | color;

        int index;
        int position = findPaletteIndex(color);
        if (position == -1) {
            position = 2;
            index = -1;
        } else {
            index = getPaletteColors(position).indexOf(color);
        }

        setActivePalette(position);
        resetSelectedColors(selectedTab);
        if (index == -1) {
            CustomColorStore.findColorIndex(color, meshLinesColor);
        }

        getSelectedPaletteView().setSelectedColor(color);
        if (notify) notifyColorListener(color);

        getSelectedPaletteView().requestLayout();
    }

    /**
     * Acts on all three palettes, not only the active one.
     */
    public void clearSelection() {
        oldPalette.resetLastFocused();
        newPalette.resetLastFocused();
        favoritePalette.resetLastFocused();
    }

    /**
     * Returns the active palette view's centering offset.
     */
    public float getSelectedPaletteScale() {
        return getSelectedPaletteView().getCenteringOffset();
    }

    /**
     * Saves into the store slot at the active palette's focused element, and does nothing when
     * none is focused (-1). The value passed as newSelectedIndex is stored and reported to the
     * ColorListener as the color.
     */
    public void updateFavoriteColor(int newSelectedIndex, int strokeColor) {
        int index = getSelectedPaletteView().getFocusedElement();
        if (index != -1) {
            CustomColorStore.saveColor(index, newSelectedIndex, strokeColor);
            notifyColorListener(newSelectedIndex);
            invalidate();
        }
    }

    /**
     * Sums the section sizes before section value into a flat item count, then turns it into a row
     * and a pixel offset. On the new tab with value 3: 6 + 6 + 24 = 36 items; at 6 per row that is
     * row 6, so the offset is 6 × (cell width + padding) + top offset. Returns -1 on the favorites
     * tab or before any tab is chosen.
     */
    public int computeScrollOffset(int value) {
        float offset = -1;
        if (selectedTab == 1 && newPaletteRowSizes.length != 0) {
            int itemTotal = 0;
            for (int i = 0; i < value; i++) {
                itemTotal += newPaletteRowSizes[i];
            }

            offset = getRowIndex(itemTotal) * (newPalette.getCellWidth() + newPalette.getPadding()) + newPalette.getTopOffset();
        }

        if (selectedTab == 0 && oldPaletteRowSizes.length != 0) {
            int itemTotal = 0;
            for (int i = 0; i < value; i++) {
                itemTotal += oldPaletteRowSizes[i];
            }

            offset = getRowIndex(itemTotal) * (oldPalette.getCellWidth() + oldPalette.getPadding()) + oldPalette.getTopOffset();
        }

        return offset == -1 ? -1 : (int) offset;
    }

    /**
     * Called by the palette views on a tap. A tap on the element already last focused counts as a
     * second tap: on favorites it opens the options dialog when a ColorViewEventListener is set,
     * elsewhere it calls the ColorActionListener. A tap on another element makes it last focused
     * and reports its color from the active tab's list.
     */
    @Override
    public void onIndexChanged(int index) {
        // Clears the selection marks of the hidden tabs before the active palette is updated.
        resetSelectedColors(selectedTab);
        ColorPaletteView3 paletteView = getSelectedPaletteView();
        paletteView.setFocusedElement(index);
        if (index == paletteView.getLastFocusedElement()) {
            paletteView.setLastFocusedElement(index);
            paletteView.setSelectedElement(index);

            if (isFavoriteTab(selectedTab)) {
                if (colorViewEventListener != null) {
                    showGradientOptionsDialog(index, CustomColorStore.getColor(index), CustomColorStore.getStripColor(index));
                }
            } else {
                if (colorActionListener != null) {
                    colorActionListener.onSelectedColorClicked();
                }
            }
        } else {
            paletteView.setLastFocusedElement(index);
            notifyColorListener(getPaletteColors(selectedTab).get(index));
        }
    }

    /**
     * Posting defers the scroll to the active view's message queue; the runnable reads
     * activeScrollView and the focus position when it runs, not now.
     */
    public void postScrollToFocusedPosition() {
        activeScrollView.post(this::scrollToFocusedPosition);
    }

    public void postScrollToFocusedPositionNow() {
        activeScrollView.post(this::scrollToFocusedPositionNow);
    }

    /**
     * Builds the favorite options dialog: a preview in color on an accent-colored frame, plus
     * remove, edit and cancel buttons bound to index, color and meshLinesColor. The shown dialog
     * replaces the dialog field that every button handler dismisses.
     */
    public void showGradientOptionsDialog(int index, int color, int meshLinesColor) {
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.gradient_options_dialog, null);
        ImageView gradientPreview = dialogView.findViewById(R.id.gradient_preview);
        gradientPreview.setBackgroundColor(color);
        ((ViewGroup)gradientPreview.getParent()).setBackgroundColor(SystemUtils.resolveThemeAttribute(getContext(), R.attr.colorAccent));
        Button removeBtn = dialogView.findViewById(R.id.remove_btn);
        removeBtn.setOnClickListener(v -> onRemoveGradientClicked(index, v));
        Button editBtn = dialogView.findViewById(R.id.edit_btn);
        editBtn.setOnClickListener(v -> onEditGradientClicked(color, meshLinesColor, v));
        Button cancelBtn = dialogView.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(v -> onCancelGradientClicked(v));
        dialog = new AlertDialog.Builder(getContext()).setTitle(Lib.getAppContext().getResources().getString(R.string.color)).setView(dialogView).show();
    }

    public ColorListener getColorListener() {
        return colorListener;
    }

    public int getCurrentFocusPos() {
        return getSelectedPaletteView().getCurrentFocusPos();
    }

    public int getLastColor() {
        return getSelectedPaletteView().getLastColor();
    }

    /**
     * Window coordinates of the container, filled as x then y.
     */
    public int[] getMainContainerLocation() {
        int[] xy = new int[2];
        mainContainer.getLocationInWindow(xy);
        return xy;
    }

    public int getMainContainerWidth() {
        return mainContainer.getWidth();
    }

    /**
     * Chooses by focus, not by selectedTab: a focused element in the new palette wins, then one in
     * favorites, else the old palette's color.
     */
    public int getSelectedColor() {
        if (newPalette.getFocusedElement() != -1) {
            return newPalette.getSelectedColor();
        }

        if (favoritePalette.getFocusedElement() != -1) {
            return favoritePalette.getSelectedColor();
        }

        return oldPalette.getSelectedColor();
    }

    public int getSelectedPalette() {
        return selectedTab;
    }

    /**
     * Single source for the active view: 1 gives new, 2 gives favorites, anything else, including
     * -1, gives old.
     */
    public ColorPaletteView3 getSelectedPaletteView() {
        switch (selectedTab) {
            case 1:
                return newPalette;
            case 2:
                return favoritePalette;
            default:
                return oldPalette;
        }
    }

    /**
     * Also invalidates the active palette view so a redraw request reaches it too.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        getSelectedPaletteView().invalidate();
    }

    public void setColorListener(ColorListener colorListener) {
        this.colorListener = colorListener;
    }

    /**
     * position is a section index for computeScrollOffset; the scroll is posted so it runs later
     * on the UI thread.
     */
    public void setColorPickerScroll(int position) {
        activeScrollView.post(() -> scrollToElementOffset(position));
    }

    public void setColorViewEventListener(ColorViewEventListener colorViewEventListener) {
        this.colorViewEventListener = colorViewEventListener;
    }

    public void setFocusedElement(int index) {
        getSelectedPaletteView().setFocusedElement(index);
    }

    public void setLastColor(int color) {
        getSelectedPaletteView().setLastColor(color);
    }

    public void setLastFocusedElement(int index) {
        getSelectedPaletteView().setLastFocusedElement(index);
    }

    public void setOnColorActionListener(ColorActionListener colorActionListener) {
        this.colorActionListener = colorActionListener;
    }

    /**
     * Resets all palettes first, passing 0 to the old one for white and 400 otherwise. A nonzero
     * color found in no list goes to setColorAndSelect with the closest hue as mesh color and no
     * notification; a known color switches to its tab and is selected there without notifying.
     */
    public void setSelectedColor(int color) {
        if (selectionLocked) return;
        int selectedColor = color == Color.WHITE ? 0 : 400;
        oldPalette.setSelectedColor(selectedColor);
        newPalette.setSelectedColor(400);
        favoritePalette.setSelectedColor(400);
        // 0 is kept as is; any other value gets full alpha, so 0x0000FF00 becomes 0xFF00FF00.
        color = color == 0 ? color : 0xFF000000 | color;
        int index = findPaletteIndex(color);

        if (index == -1) {
            if (color != 0) {
                setColorAndSelect(color, ColorPalette.findClosestHue(color), false);
            }
            return;
        }

        setActivePalette(index);

        if (color == 0 && selectedTab == 0) {
            oldPalette.setSelectedColor(color);
        } else {
            getSelectedPaletteView().setSelectedColor(color);
        }
    }

    public boolean isFavoriteTab(int tabIds) {
        return tabIds == 2;
    }
}
