package com.ixlevia.photostudio.billing.db;

import androidx.room.RoomDatabase;
import androidx.room.h0_2;
import androidx.room.i_2;
import androidx.room.o_2;

import evlaro.PriceProvider;
import evlaro.PriceProviderImpl;
import evlaro.ProductStore;
import evlaro.ProductStoreImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import o1.g_2;

/**
 * Room database implementation with two tables, pending_purchase and sku_details, each keyed by
 * sku.
 */
public final class BillingDatabase_Impl extends BillingDatabase {
  private volatile ProductStore productStore;

  private volatile PriceProvider priceProvider;

  @Override
  public ProductStore skuDetailsDao() {
    // Double-checked locking on a volatile field, so a single ProductStoreImpl is created per
    // database instance even under concurrent first calls.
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
  public PriceProvider purchaseDao() {
    // Same lazy single-instance pattern as skuDetailsDao, for PriceProviderImpl.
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
  protected o_2 g() {
    HashMap<String, String> shadowTablesMap = new HashMap<>(0);
    HashMap<String, Set<String>> viewTables = new HashMap<>(0);
    // Both table names are registered for change tracking. There are no shadow tables or views.
    return new o_2(this, shadowTablesMap, viewTables, "pending_purchase","sku_details");
  }

  @Override
  protected p1.c_2 h(i_2 config) {
    final h0_2 _openCallback = new h0_2(config, new h0_2.a_2(2) {
      @Override
      public void a(p1.b_2 _db) {
        // Column names, types and keys here must match the validation maps below. Changing one
        // without the other makes validation fail on open.
        _db.O0("CREATE TABLE IF NOT EXISTS `pending_purchase` (`sku` TEXT NOT NULL, `purchase_state` INTEGER NOT NULL, PRIMARY KEY(`sku`))");
        _db.O0("CREATE TABLE IF NOT EXISTS `sku_details` (`sku` TEXT NOT NULL, `price` TEXT NOT NULL, `price_micros` INTEGER NOT NULL, PRIMARY KEY(`sku`))");
        _db.O0("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must equal the first hash passed to h0_2 below. It is written with INSERT OR
        // REPLACE, so re-running replaces the row rather than failing.
        _db.O0("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9ed0d0a6049bae9cbe66103f88fe4210')");
      }

      @Override
      public void b(p1.b_2 _db) {
        // Tables are dropped before the registered callbacks in h_4 are notified.
        _db.O0("DROP TABLE IF EXISTS `pending_purchase`");
        _db.O0("DROP TABLE IF EXISTS `sku_details`");
        if (h_4 != null) {
          int _size = h_4.size();
          for (int _i = 0; _i < _size; _i++) {
            h_4.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void c(p1.b_2 _db) {
        if (h_4 != null) {
          int _size = h_4.size();
          for (int _i = 0; _i < _size; _i++) {
            h_4.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(p1.b_2 _db) {
        // The assignment and t(_db) come before the callbacks, so callbacks run after both.
        BillingDatabase_Impl.this.a = _db;
        t(_db);
        if (h_4 != null) {
          int _size = h_4.size();
          for (int _i = 0; _i < _size; _i++) {
            h_4.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(p1.b_2 _db) {
      }

      @Override
      public void f(p1.b_2 _db) {
        o1.c_2.a(_db);
      }

      @Override
      protected h0_2.b_2 g(p1.b_2 _db) {
        // Expected schema for pending_purchase: every column is not null, and the 1 on sku matches
        // its PRIMARY KEY. Any difference from the stored table returns false, with both versions
        // in the message.
        final HashMap<String, g_2.a_2> _columnsPendingPurchase = new HashMap<String, g_2.a_2>(2);
        _columnsPendingPurchase.put("sku", new g_2.a_2("sku", "TEXT", true, 1, null, 1));
        _columnsPendingPurchase.put("purchase_state", new g_2.a_2("purchase_state", "INTEGER", true, 0, null, 1));
        final HashSet<g_2.b_2> _foreignKeysPendingPurchase = new HashSet<g_2.b_2>(0);
        final HashSet<g_2.d_2> _indicesPendingPurchase = new HashSet<g_2.d_2>(0);
        final g_2 _infoPendingPurchase = new g_2("pending_purchase", _columnsPendingPurchase, _foreignKeysPendingPurchase, _indicesPendingPurchase);
        final g_2 _existingPendingPurchase = g_2.a(_db, "pending_purchase");
        if (! _infoPendingPurchase.equals(_existingPendingPurchase)) {
          return new h0_2.b_2(false, "pending_purchase(com.ixlevia.photostudio.billing.db.PendingPurchaseEntity).\n"
                  + " Expected:\n" + _infoPendingPurchase + "\n"
                  + " Found:\n" + _existingPendingPurchase);
        }
        // Checked only after pending_purchase passes, so the first mismatching table is the one
        // reported.
        final HashMap<String, g_2.a_2> _columnsSkuDetails = new HashMap<String, g_2.a_2>(3);
        _columnsSkuDetails.put("sku", new g_2.a_2("sku", "TEXT", true, 1, null, 1));
        _columnsSkuDetails.put("price", new g_2.a_2("price", "TEXT", true, 0, null, 1));
        _columnsSkuDetails.put("price_micros", new g_2.a_2("price_micros", "INTEGER", true, 0, null, 1));
        final HashSet<g_2.b_2> _foreignKeysSkuDetails = new HashSet<g_2.b_2>(0);
        final HashSet<g_2.d_2> _indicesSkuDetails = new HashSet<g_2.d_2>(0);
        final g_2 _infoSkuDetails = new g_2("sku_details", _columnsSkuDetails, _foreignKeysSkuDetails, _indicesSkuDetails);
        final g_2 _existingSkuDetails = g_2.a(_db, "sku_details");
        if (! _infoSkuDetails.equals(_existingSkuDetails)) {
          return new h0_2.b_2(false, "sku_details(com.ixlevia.photostudio.billing.db.SkuDetailsEntity).\n"
                  + " Expected:\n" + _infoSkuDetails + "\n"
                  + " Found:\n" + _existingSkuDetails);
        }
        return new h0_2.b_2(true, null);
      }
    }, "9ed0d0a6049bae9cbe66103f88fe4210", "390bef0f63f622093f5ffcce28a7e358");
    final p1.c_2.b_2 _sqliteConfig = p1.c_2.b_2.a(config.b)
        .c(config.c)
        .b(_openCallback)
        .a();
    return config.a.a(_sqliteConfig);
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> n() {
    HashMap<Class<?>, List<Class<?>>> hashmap = new HashMap<>();
    hashmap.put(ProductStore.class, ProductStoreImpl.dependencies());
    hashmap.put(PriceProvider.class, PriceProviderImpl.dependencies());
    return hashmap;
  }
}
