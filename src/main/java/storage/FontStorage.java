package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.ixlevia.photostudio.data.FontItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the user's own fonts (file path or content URI) in a small database, so they come back on
 * the next start.
 */
public abstract class FontStorage extends SQLiteOpenHelper {
    private static final String TABLE = "fonts";

    public FontStorage(Context context) {
        super(context, "custom_fonts.db", null, 1);
    }

    /**
     * The category a stored font is loaded into.
     */
    public abstract int getCategoryId(int fontId);

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER NOT NULL, path TEXT, uri TEXT, name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveFont(FontItem font) {
        ContentValues values = new ContentValues();
        values.put("id", font.getId());
        values.put("path", font.getFilePath());
        values.put("uri", font.getUri() != null ? font.getUri().toString() : null);
        values.put("name", font.getName());
        getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * The stored fonts in id order. A font whose file or URI can no longer be opened is skipped.
     */
    public List<FontItem> loadFonts() {
        List<FontItem> fonts = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{"id", "path", "uri", "name"}, null, null, null, null, "id")) {
            while (c.moveToNext()) {
                int id = c.getInt(0);
                try {
                    if (!c.isNull(2)) {
                        fonts.add(new FontItem(id, getCategoryId(id), c.getString(3), Uri.parse(c.getString(2))));
                    } else if (!c.isNull(1)) {
                        fonts.add(new FontItem(c.getString(1), id, getCategoryId(id), false));
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return fonts;
    }

    /**
     * How many records hold the font's id.
     */
    public int countRecords(FontItem font) {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, "id = ?", new String[]{String.valueOf(font.getId())});
    }

    /**
     * True when a record was removed.
     */
    public boolean removeFont(FontItem font) {
        return getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(font.getId())}) > 0;
    }
}
