package musicstore;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;
import java.util.Vector;

/**
 * Base of the SQLite package tables (PackageDao, MusicPackageCache). A subclass opens the
 * database and creates its table in createTable, and maps rows in loadAll/queryById/savePackage.
 */
public abstract class DataStore<T> {
    protected SQLiteDatabase database;

    public abstract void createTable(Context context);

    public abstract Cursor queryById(int id);

    public abstract Vector<T> loadAll();

    public abstract void savePackage(T pack);

    /**
     * Opens the store; called once by Lib while it is configured.
     */
    public void init(Context context) {
        createTable(context);
    }

    /**
     * True when at least one row has this id. A store whose cursor is null counts as empty.
     */
    public boolean containsId(int id) {
        Cursor cursor = queryById(id);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    public boolean hasPackage(int id) {
        return containsId(id);
    }

    public List<T> getAllPacks() {
        return loadAll();
    }

    public void put(T pack) {
        savePackage(pack);
    }
}
