/*
 * Room database holding the stored price details and purchases. getInstance builds one shared
 * instance under a lock, opening billing.db with a migration from version 1 to 2.
 */
package com.ixlevia.photostudio.billing.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import evlaro.PriceProvider
import evlaro.ProductStore

abstract class BillingDatabase : RoomDatabase() {

    abstract fun skuDetailsDao(): PriceProvider
    abstract fun purchaseDao(): ProductStore

    companion object {

        /**
         * Volatile so a thread that sees a non-null instance also sees it fully built.
         */
        @Volatile
        private var instance: BillingDatabase? = null
        private val lock = Any()

        val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing rows get 0 for the new column, and the NOT NULL constraint is met by
                // that default.
                database.execSQL("ALTER TABLE sku_details ADD COLUMN price_micros INTEGER DEFAULT 0 not null")
            }
        }

        @JvmStatic
        fun getInstance(context: Context): BillingDatabase {
            // Double-checked, so only the first callers take the lock and only one of them builds
            // the database.
            if (instance == null) {
                synchronized(lock) {
                    if (instance == null) {
                        instance = buildDatabase(context)
                    }
                }
            }
            return instance!!
        }

        private fun buildDatabase(context: Context): BillingDatabase {
            return Room.databaseBuilder(
                    context.applicationContext,
                    BillingDatabase::class.java, "billing.db")
                    .addMigrations(MIGRATION_1_2)
                    .build()
        }
    }
}
