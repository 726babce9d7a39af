/*
 * Keeps pending purchases in a Room database, one row per SKU. saveProducts writes each product's
 * sku and quantity, fetchProducts reads back the rows for a list of SKUs, and deleteProducts
 * removes rows by sku. Each write runs its whole list in one transaction, so a failure partway
 * commits none of that batch. All three methods run on the calling thread and first check that it
 * is not inside a coroutine transaction.
 */
package evlaro;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room implementation of ProductStore over the pending_purchase table (sku, purchase_state); the
 * purchase state is kept in ProductInfo's quantity.
 */
public final class ProductStoreImpl implements ProductStore {
  private final RoomDatabase __db;

  public ProductStoreImpl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public void saveProducts(final List<ProductInfo> products) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The statement is compiled once and rebound for each product; on a uniqueness conflict the
      // stored row is replaced instead of the insert failing.
      final SupportSQLiteStatement _stmt = __db.compileStatement("INSERT OR REPLACE INTO `pending_purchase` (`sku`,`purchase_state`) VALUES (?,?)");
      for (ProductInfo product : products) {
        _stmt.bindString(1, product.getSku());
        _stmt.bindLong(2, product.getQuantity());
        _stmt.executeInsert();
      }
      // Without this mark, endTransaction rolls back every insert of the batch.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ProductInfo> fetchProducts(final List<String> skuList) {
    final StringBuilder _sql = new StringBuilder("SELECT `sku`, `purchase_state` FROM `pending_purchase` WHERE `sku` IN (");
    // One placeholder per SKU: ["a", "b"] gives "IN (?,?)", matched in order by the bind arguments
    // below.
    for (int _i = 0; _i < skuList.size(); _i++) {
      _sql.append(_i == 0 ? "?" : ",?");
    }
    _sql.append(")");
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = __db.query(_sql.toString(), skuList.toArray());
    try {
      final List<ProductInfo> _result = new ArrayList<>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // Column 1 is read as an int and becomes the ProductInfo quantity.
        _result.add(new ProductInfo(_cursor.getString(0), _cursor.getInt(1)));
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public void deleteProducts(final List<ProductInfo> products) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Only the sku is matched; the product's quantity plays no part in the delete.
      final SupportSQLiteStatement _stmt = __db.compileStatement("DELETE FROM `pending_purchase` WHERE `sku` = ?");
      for (ProductInfo product : products) {
        _stmt.bindString(1, product.getSku());
        _stmt.executeUpdateDelete();
      }
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  public static List<Class<?>> dependencies() {
    return Collections.emptyList();
  }
}
