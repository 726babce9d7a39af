/*
 * Keeps music package records in a private SQLite table with one row per pack id, using the
 * database held by the DataStore base class. createTable opens that database on a background
 * executor, and the other methods use database afterwards, so they rely on that task having run.
 * savePackage inserts a new row when containsId reports the pack id as absent and otherwise
 * updates the existing row. loadAll and findPackage rebuild MusicPackage objects from rows,
 * restoring only the install flag, the was-installed flag and the path.
 */
package musicstore

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import com.ixlevia.photostudio.data.MusicPackage
import app.core.Lib
import java.util.Vector

object MusicPackageCache : DataStore<MusicPackage>() {

    /**
     * The table is created on the background executor, so database is assigned only after that
     * task runs, not before createTable returns.
     */
    override fun createTable(context: Context) {
        Lib.getBackgroundExecutor().execute{
            database = context.openOrCreateDatabase("music_packages", Context.MODE_PRIVATE, null)

            database.execSQL("create table if not exists music_packages("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, pack_id int, url text, size int, install int, bytes_count int, path text,"
                    + "was_installed int DEFAULT 0);")
        }
    }

    override fun queryById(id: Int): Cursor? {
        val args = arrayOf(id.toString())
        // Rows are matched by pack_id, not by the autoincrement _id column.
        return database?.query("music_packages", null, "pack_id=?", args, null, null, null)
    }

    override fun loadAll(): Vector<MusicPackage> {
        val packages = Vector<MusicPackage>()
        val cursor = queryAllPackages()
        // This column index is read once before the loop, while the other columns are looked up
        // again on every row.
        var pi = cursor.getColumnIndex("pack_id")

        while (cursor.moveToNext()) {
            // The size argument is always 0 here; url, size and bytes_count are stored but never
            // read back into the object.
            val p = MusicPackage(cursor.getInt(pi), 0)
            // Integer flags map to booleans, and only the value 1 counts as true.
            p.setInstalled(cursor.getInt(cursor.getColumnIndex("install")) == 1)
            p.setWasInstalled(cursor.getInt(cursor.getColumnIndex("was_installed")) == 1)
            p.setPath(cursor.getString(cursor.getColumnIndex("path")))
            packages.addElement(p)
        }
        cursor.close()

        return packages
    }

    fun updatePackage(`package`: MusicPackage) {
        // Changes every row with this pack id; url and was_installed keep their stored values.
        database.execSQL("UPDATE music_packages SET size = ?, bytes_count = ?, install = ?, path = ? WHERE pack_id = ?",
                arrayOf<Any?>(`package`.getSize(), `package`.getBytesCount(), if (`package`.isInstalled()) 1 else 0,
                        `package`.getPath(), `package`.getPackId()))
    }

    fun queryAllPackages(): Cursor {
        return database.query("music_packages", null, null, null, null, null, null)
    }

    fun findPackage(packId: Int): MusicPackage? {
        val cursor = queryById(packId)
        var p: MusicPackage? = null

        if (cursor != null) {
            val pi = cursor.getColumnIndex("pack_id")
            // If several rows share the pack id, only the first one is used.
            if (cursor.moveToFirst()) {
                p = MusicPackage(cursor.getInt(pi), 0)
                p.setInstalled(cursor.getInt(cursor.getColumnIndex("install")) == 1)
                p.setWasInstalled(cursor.getInt(cursor.getColumnIndex("was_installed")) == 1)
                p.setPath(cursor.getString(cursor.getColumnIndex("path")))
            }
            cursor.close()
        }

        return p
    }

    override fun savePackage(`package`: MusicPackage) {
        try {
            val packId = `package`.getPackId()
            // When the pack id is not found, a full row is inserted; otherwise only the columns
            // that updatePackage writes change.
            if (!containsId(packId)) {
                val createValues = ContentValues()
                createValues.put("pack_id", packId)
                createValues.put("url", `package`.getUrl())
                createValues.put("size", `package`.getSize())
                createValues.put("install", if (`package`.isInstalled()) 1 else 0)
                // was_installed is set to 1 only when the package is installed at its first save;
                // otherwise the column default of 0 applies, and updatePackage never changes it.
                if (`package`.isInstalled()) {
                    createValues.put("was_installed", 1)
                }
                createValues.put("bytes_count", `package`.getBytesCount())
                createValues.put("path", `package`.getPath())
                database.insert("music_packages", null, createValues)
            } else {
                updatePackage(`package`)
            }
        } catch (e: Exception) {
        }

    }
}
