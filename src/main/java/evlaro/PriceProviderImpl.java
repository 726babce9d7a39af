/*
 * Stores and looks up in-app product prices in the Room table sku_details. updatePrices writes a
 * list of SkuDetails2 rows in one transaction, and getPrice returns the stored price string for a
 * sku. Both methods assert they are not inside a suspending transaction before touching the
 * database.
 */
package evlaro;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

/**
 * Room implementation of PriceProvider over the sku_details table (sku, price, price_micros).
 */
public final class PriceProviderImpl extends PriceProvider {
  private final RoomDatabase __db;

  public PriceProviderImpl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public void updatePrices(final List<SkuDetails2> skuDetailsList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Compiles the statement once and rebinds it for each item. An empty list commits a
      // transaction with no rows.
      final SupportSQLiteStatement _stmt = __db.compileStatement("INSERT OR REPLACE INTO `sku_details` (`sku`,`price`,`price_micros`) VALUES (?,?,?)");
      for (SkuDetails2 details : skuDetailsList) {
        _stmt.bindString(1, details.getSku());
        _stmt.bindString(2, details.getPrice());
        _stmt.bindLong(3, details.getPriceMicros());
        _stmt.executeInsert();
      }
      // Reached only when every insert succeeded. If one throws, endTransaction runs without this
      // mark, so the batch is not committed.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public String getPrice(final String sku) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query("SELECT `price` FROM `sku_details` WHERE `sku` = ?", new Object[] {sku});
    try {
      // Null when no row matches the sku. Otherwise it returns the price column of the first row.
      return _cursor.moveToFirst() ? _cursor.getString(0) : null;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Returns an empty list because this implementation needs no extra classes.
   */
  public static List<Class<?>> dependencies() {
    return Collections.emptyList();
  }
}
