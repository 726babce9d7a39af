/*
 * Persists PSPackage records in one SQLite table. createTable opens the database and assigns the
 * handle that every other query uses. savePackage inserts a row for an unseen ID and otherwise
 * delegates to updatePackage, and loadAll reads all rows back into packages. The lock flag goes
 * through LockedStateCipher on both write and read, keyed by the package's SKU.
 */
package app.valrivex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixlevia.photostudio.data.PSPackage;
import com.ixlevia.valrivex.core.App;

import musicstore.DataStore;
import packagelock.LockedStateCipher;

import java.util.Vector;

/**
 * Stores packages in "valrivex_packages"; the lock flag is stored encrypted under the device uid
 * and SKU.
 */
public final class PackageDao extends DataStore<PSPackage> {

    /**
     * Queries a single row only to read the table's column layout; the cursor is closed even if
     * the query throws.
     */
    private boolean hasColumn(String columnName) {
        Cursor cursor = null;
		try {
			// Query 1 row
			cursor = database.query("valrivex_packages", null, null, null, null, null, null, "1");
			int columnIndex = cursor.getColumnIndex(columnName);
			if (columnIndex > -1) {
				return true;
			}

			return false;
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
    }

	@Override
	public Vector<PSPackage> loadAll() {
		Vector<PSPackage> packages = new Vector<>();
		Cursor cursor = queryAll();
		// The ID index is looked up once, while the other column indexes are looked up for each
		// row.
		int idIndex = cursor.getColumnIndex("ID");
		if (cursor.moveToFirst()) {
			do {
				// Only ID and SKU come from the row; the second and fourth constructor arguments
				// are fixed values, and URL, SIZE and RECEIVED_BYTES are not read.
				PSPackage pkg = new PSPackage(cursor.getInt(idIndex),
						"",
						cursor.getString(cursor.getColumnIndex("SKU")),
						0);

				boolean isInstalled = cursor.getInt(cursor.getColumnIndex("IS_INSTALLED")) == 1;
				pkg.setInstalled(isInstalled);
				String encLockedState = cursor.getString(cursor.getColumnIndex("LOCKED_STATE"));
				// Decryption uses the SKU just read, the same one used as key material when the
				// row was written.
				String lockedState = LockedStateCipher.decrypt(App.getInstance(), encLockedState, pkg.getSku());
				// anything that does not decrypt to "unlocked" counts as locked
				boolean isLocked = !lockedState.equals("unlocked");
				pkg.setLocked(isLocked);
				// PATH may be absent from a table created before the version 2 migration, so it is
				// read only when present, and it then becomes the display name.
				int path = cursor.getColumnIndex("PATH");
				if (path > -1) {
					pkg.setDisplayName(cursor.getString(path));
				}
				packages.addElement(pkg);
			} while (cursor.moveToNext());
		}

		cursor.close();
		return packages;
	}

    @Override
    public Cursor queryById(int id) {
        String selection = "ID=?";
        String[] selectionArgs = new String[] { String.valueOf(id) };
        // The ID is passed as a bound argument; the caller receives the open cursor and must close
        // it.
        Cursor cursor =  database.query("valrivex_packages", null, selection, selectionArgs, null, null, null);
        return cursor;
    }

    @Override
    public void createTable(Context context) {
        // Opens or creates the app-private database file and keeps the handle for the other
        // queries in this class.
        database = context.openOrCreateDatabase("valrivex-db", Context.MODE_PRIVATE, null);
        String sql = "CREATE TABLE IF NOT EXISTS " + "valrivex_packages" + " ("
                + "ID" + " INTEGER NOT NULL ,"
                + "URL" + " TEXT NOT NULL ,"
                + "SKU" + " TEXT NOT NULL ,"
                + "LOCKED_STATE" + " TEXT NOT NULL ,"
                + "PATH" + " TEXT DEFAULT '',"
                + "SIZE" + " INTEGER NOT NULL ,"
                + "RECEIVED_BYTES" + " INTEGER NOT NULL ,"
				+ "IS_INSTALLED" + " INTEGER NOT NULL )"
                + ";";
        database.execSQL(sql);

        // CREATE TABLE IF NOT EXISTS leaves an older table unchanged, so a database below version
        // 2 gets PATH added when the column is missing; hasColumn keeps the column from being
        // added twice.
        if (database.getVersion() < 2) {
            database.setVersion(2);
            if (!hasColumn("PATH")) {
                sql = "alter table " + "valrivex_packages" + " add column " + "PATH" + " TEXT DEFAULT '';";
                database.execSQL(sql);
            }
        }
    }

	/**
	 * Rewrites the row matching the package's ID; SIZE takes the package total, and RECEIVED_BYTES
	 * is left as stored.
	 */
	public void updatePackage(PSPackage pack) {
		String sql = "UPDATE "
				+ "valrivex_packages"
				+ " SET " + "URL" + " = ?, "
				+ "SKU" + " = ?, "
				+ "PATH" + " = ?, "
				+ "LOCKED_STATE" + " = ?, "
				+ "SIZE" + " = ?, "
				+ "IS_INSTALLED" + " = ? "
				+ " WHERE "
				+ "ID" + " = ?";

		// The lock flag is stored as the encryption of locked or unlocked, keyed by this package's
		// SKU.
		database.execSQL(sql, new Object[] {
				String.valueOf(pack.getUrl()),
				String.valueOf(pack.getSku()),
				String.valueOf(pack.getDisplayName()),
				LockedStateCipher.encrypt(App.getInstance(), pack.isLocked() ? "locked" : "unlocked", pack.getSku()),
				pack.getTotal(),
				pack.isInstalled() ? 1 : 0,
				pack.getPackId() });
	}

	public Cursor queryAll() {
		return database.query("valrivex_packages", null, null, null, null, null, null);
	}

	@Override
	public void savePackage(PSPackage pack){
		// Any exception from the insert, the update or the encryption is swallowed, so callers get
		// no sign that a save failed.
		try {
			int packId = pack.getPackId();
			// containsId decides between inserting a full row, including received bytes, and
			// updating the existing one.
			if (!containsId(packId)) {
				ContentValues values = new ContentValues();
				values.put("ID", packId);
				values.put("URL", pack.getUrl());
				values.put("SKU", pack.getSku());
				values.put("LOCKED_STATE", LockedStateCipher.encrypt(App.getInstance(), pack.isLocked() ? "locked" : "unlocked", pack.getSku()));
				values.put("SIZE", pack.getTotal());
				values.put("RECEIVED_BYTES", pack.getProgress());
				values.put("IS_INSTALLED", pack.isInstalled() ?  1 : 0);
				values.put("PATH", pack.getDisplayName());
				database.insert("valrivex_packages", null, values);
			} else {
				updatePackage(pack);
			}
		} catch (final Exception ignore) {
		}
	}
}
