/*
 * Hand-written schema steps, each an object that Room runs when it upgrades a database from that
 * object's start version.
 */
package com.lorvarix.connect.rapide.common.room.database

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migrations {
    object MIGRATION_1_2 : Migration(1, 2) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL(
                "CREATE TABLE `logged_user` (" +
                        "`personId` TEXT NOT NULL, " +
                        "`environment` TEXT NOT NULL, " +
                        " PRIMARY KEY(`personId`))"
            )
        }
    }

    object MIGRATION_7_8 : Migration(7, 8) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL(
                "ALTER TABLE Asset ADD COLUMN locationName TEXT"
            )
        }
    }

    /**
     * Upgrading to version 9 empties the ColdChain table and changes no columns, so every stored
     * cold chain row is lost.
     */
    object MIGRATION_8_9 : Migration(8, 9) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("DELETE FROM ColdChain")
        }
    }

    object MIGRATION_9_10 : Migration(9, 10) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // SQLite accepts a NOT NULL column added to an existing table only when it has a
            // default, so every existing person row gets customerId 1.
            database.execSQL("ALTER TABLE person ADD COLUMN customerId TEXT DEFAULT 1 NOT NULL")
        }
    }

}
