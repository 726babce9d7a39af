/*
 * Room database implementation with two tables, pending_purchase (a purchase state per SKU) and
 * sku_details (price text and micros per SKU), and one lazily created DAO for each.
 * createOpenHelper supplies the schema at version 2: it creates the tables, stamps the identity
 * hash and, on opening, checks that the tables on disk match the expected columns. The
 * invalidation tracker watches both tables, so observers of DAO queries can see changes.
 * clearAllTables empties both tables in one transaction and then compacts the file.
 */
package com.ixlevia.photostudio.billing.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import evlaro.PriceProvider;
import evlaro.PriceProviderImpl;
import evlaro.ProductStore;
import evlaro.ProductStoreImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BillingDatabase_Impl extends BillingDatabase {
  /**
   * volatile lets the unsynchronized first check in purchaseDao see a fully published instance,
   * and the synchronized second check ensures that only one ProductStoreImpl is created.
   */
  private volatile ProductStore productStore;

  private volatile PriceProvider priceProvider;

  @Override
  public ProductStore purchaseDao() {
    if (productStore != null) {
      return productStore;
    } else {
      synchronized(this) {
        if(productStore == null) {
          productStore = new ProductStoreImpl(this);
        }
        return productStore;
      }
    }
  }

  @Override
  public PriceProvider skuDetailsDao() {
    // Same lazy single-instance pattern as purchaseDao, for PriceProviderImpl.
    if (priceProvider != null) {
      return priceProvider;
    } else {
      synchronized(this) {
        if(priceProvider == null) {
          priceProvider = new PriceProviderImpl(this);
        }
        return priceProvider;
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables and no views, so both maps are empty; the tracker observes only
    // the two table names passed after them.
    HashMap<String, String> shadowTablesMap = new HashMap<>(0);
    HashMap<String, Set<String>> viewTables = new HashMap<>(0);
    return new InvalidationTracker(this, shadowTablesMap, viewTables, "pending_purchase","sku_details");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Delegate(2) sets the schema version. The two strings after the delegate are the identity
    // hash that RoomOpenHelper checks against room_master_table and a legacy hash accepted for
    // older databases.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // sku is the primary key, so each SKU has at most one row in each table, and every column
        // is NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `pending_purchase` (`sku` TEXT NOT NULL, `purchase_state` INTEGER NOT NULL, PRIMARY KEY(`sku`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sku_details` (`sku` TEXT NOT NULL, `price` TEXT NOT NULL, `price_micros` INTEGER NOT NULL, PRIMARY KEY(`sku`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must equal the first hash passed to RoomOpenHelper below. It is written with
        // INSERT OR REPLACE, so re-running replaces the row rather than failing.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9ed0d0a6049bae9cbe66103f88fe4210')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Tables are dropped before the registered callbacks in mCallbacks are notified.
        _db.execSQL("DROP TABLE IF EXISTS `pending_purchase`");
        _db.execSQL("DROP TABLE IF EXISTS `sku_details`");
        // mCallbacks holds the callbacks registered on the database and may be null when none were
        // added, hence the check here and in onCreate and onOpen.
        if (mCallbacks != null) {
          int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The assignment and internalInitInvalidationTracker(_db) come before the callbacks, so
        // callbacks run after both.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        // Runs after migrations to remove FTS sync triggers left in the database.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column takes a name, a type, a NOT NULL flag, a primary-key position (1 for sku, 0
        // for non-key columns), a default value and a source marker. The expected TableInfo is
        // then compared with what TableInfo.read finds on disk.
        final HashMap<String, TableInfo.Column> _columnsPendingPurchase = new HashMap<String, TableInfo.Column>(2);
        _columnsPendingPurchase.put("sku", new TableInfo.Column("sku", "TEXT", true, 1, null, 1));
        _columnsPendingPurchase.put("purchase_state", new TableInfo.Column("purchase_state", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPendingPurchase = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPendingPurchase = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPendingPurchase = new TableInfo("pending_purchase", _columnsPendingPurchase, _foreignKeysPendingPurchase, _indicesPendingPurchase);
        final TableInfo _existingPendingPurchase = TableInfo.read(_db, "pending_purchase");
        // A mismatch returns an invalid result whose message shows the expected and found layouts,
        // and validation stops at the first table that fails.
        if (! _infoPendingPurchase.equals(_existingPendingPurchase)) {
          return new RoomOpenHelper.ValidationResult(false, "pending_purchase(com.ixlevia.photostudio.billing.db.PendingPurchaseEntity).\n"
                  + " Expected:\n" + _infoPendingPurchase + "\n"
                  + " Found:\n" + _existingPendingPurchase);
        }
        final HashMap<String, TableInfo.Column> _columnsSkuDetails = new HashMap<String, TableInfo.Column>(3);
        _columnsSkuDetails.put("sku", new TableInfo.Column("sku", "TEXT", true, 1, null, 1));
        _columnsSkuDetails.put("price", new TableInfo.Column("price", "TEXT", true, 0, null, 1));
        _columnsSkuDetails.put("price_micros", new TableInfo.Column("price_micros", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSkuDetails = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSkuDetails = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSkuDetails = new TableInfo("sku_details", _columnsSkuDetails, _foreignKeysSkuDetails, _indicesSkuDetails);
        final TableInfo _existingSkuDetails = TableInfo.read(_db, "sku_details");
        if (! _infoSkuDetails.equals(_existingSkuDetails)) {
          return new RoomOpenHelper.ValidationResult(false, "sku_details(com.ixlevia.photostudio.billing.db.SkuDetailsEntity).\n"
                  + " Expected:\n" + _infoSkuDetails + "\n"
                  + " Found:\n" + _existingSkuDetails);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "9ed0d0a6049bae9cbe66103f88fe4210", "390bef0f63f622093f5ffcce28a7e358");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public void clearAllTables() {
    // The deletes and VACUUM block, so the call is rejected on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `pending_purchase`");
      _db.execSQL("DELETE FROM `sku_details`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This runs in finally, so it also happens when a delete throws. A full WAL checkpoint moves
      // logged changes into the main file, and VACUUM runs only outside a transaction because
      // SQLite refuses to vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the type converter classes its implementation declares it needs,
    // which Room checks against the converters provided.
    HashMap<Class<?>, List<Class<?>>> hashmap = new HashMap<>();
    hashmap.put(ProductStore.class, ProductStoreImpl.dependencies());
    hashmap.put(PriceProvider.class, PriceProviderImpl.dependencies());
    return hashmap;
  }
}
