/*
 * Declares the Room database at schema version 10 over four entity tables, with the type
 * converters and one accessor per DAO. Room generates the version steps listed as auto-migrations,
 * and the remaining steps rely on migrations registered when the database is built.
 */
package com.lorvarix.connect.rapide.common.room.database

import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.lorvarix.connect.rapide.common.room.dao.AssetDao
import com.lorvarix.connect.rapide.common.room.dao.ColdChainDao
import com.lorvarix.connect.rapide.common.room.dao.LoggedUserDao
import com.lorvarix.connect.rapide.common.room.dao.PersonDao
import com.lorvarix.connect.rapide.common.room.entity.Asset
import com.lorvarix.connect.rapide.common.room.entity.ColdChain
import com.lorvarix.connect.rapide.common.room.entity.LoggedUser
import com.lorvarix.connect.rapide.common.room.entity.Person
import com.squareup.moshi.Moshi

/**
 * Auto-migrations are derived from exported schema files, so exportSchema has to stay true.
 */
@Database(
    entities = arrayOf(Asset::class, LoggedUser::class, Person::class, ColdChain::class),
    version = 10,
    exportSchema = true,
    autoMigrations = [
        AutoMigration(from = 3, to = 4),
        AutoMigration(from = 4, to = 5),
        AutoMigration(from = 5, to = 6),
        AutoMigration(from = 6, to = 7)
    ]
)
/**
 * The converters let Room store fields that have no column type, such as the List<Channels> in
 * ColdChain.
 */
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {

    abstract fun assetDao(): AssetDao
    abstract fun loggedUserDao(): LoggedUserDao
    abstract fun personDao(): PersonDao
    abstract fun coldChainDao(): ColdChainDao

    companion object {
        /**
         * Must be assigned before it is first read, or the access throws
         * UninitializedPropertyAccessException.
         */
        lateinit var moshi: Moshi

    }
}
