/*
 * Writes older-version databases to disk and opens them through the app's provideDatabase,
 * checking that Room migrations keep the rows. createDatabase builds each table from the exported
 * version 10 schema and strips the listed columns. open runs the SQL in a plain SQLite helper
 * stamped with the old version, so Room finds an old database to migrate.
 */
package com.lorvarix.connect.rapide.common.room.database

import android.content.Context
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import com.lorvarix.connect.rapide.di.provideDatabase
import com.lorvarix.connect.rapide.di.provideMoshi
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * J24: an older database, written as its schema says, opens through the app's own database
 * builder at version 10.
 */
@RunWith(RobolectricTestRunner::class)
class MigrationsTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun version8And9DatabasesKeepTheirRowsAndGetTheDefaultCustomer() {
        for (version in listOf(8, 9)) {
            // Starts from a new file each time, since the helper's onCreate only runs for a
            // database that does not exist.
            context.deleteDatabase("mconnect")
            // customerId is left out of every table, so the migration must add it.
            createDatabase(version, withoutColumns = setOf("customerId")) { db ->
                db.execSQL("INSERT INTO person (personId, token, name, emailAddress) VALUES ('p1', 't', 'Ann', 'a@x')")
                db.execSQL("INSERT INTO logged_user (personId) VALUES ('p1')")
                db.execSQL(
                    "INSERT INTO AssetModel (assetId, name, privacy, deviceType, search) " +
                        "VALUES ('a1', 'Van 1', 0, 'Smarteye', 'driving')"
                )
                db.execSQL("INSERT INTO ColdChain (coldChainId, assetId) VALUES (0, 'a1')")
            }

            val database = provideDatabase(context, provideMoshi())
            runBlocking(Dispatchers.IO) {
                // The migrated person row gets "1" as its customerId.
                assertEquals("1", database.personDao().getById("p1").customerId)
                assertEquals(listOf("p1"), database.loggedUserDao().get().map { it.personId })
                assertEquals(listOf("Van 1"), database.assetDao().getVehiclesAll().map { it.name })
                // Only 8 to 9 empties the cold chain table.
                assertEquals(version == 9, database.coldChainDao().loadColdChain().isNotEmpty())
            }
            // Closed before the next iteration deletes the file.
            database.close()
        }
    }

    @Test
    fun aVersion1DatabaseHasNoPathAndStartsEmpty() {
        context.deleteDatabase("mconnect")
        // A version 1 database holding only an unrelated table.
        open(1) { db -> db.execSQL("CREATE TABLE Old (id INTEGER PRIMARY KEY)") }

        val database = provideDatabase(context, provideMoshi())
        // Opened through the same builder, the database is expected to have no logged users.
        assertTrue(runBlocking(Dispatchers.IO) { database.loggedUserDao().get() }.isEmpty())
        database.close()
    }

    /** Creates the tables of the exported schema (7 and later differ only by the columns left out). */
    private fun createDatabase(version: Int, withoutColumns: Set<String>, rows: (SupportSQLiteDatabase) -> Unit) {
        // Read relative to the test's working directory.
        val schema = JsonParser.parseString(
            File("schemas/com.lorvarix.connect.rapide.common.room.database.AppDatabase/10.json").readText()
        ).asJsonObject.getAsJsonObject("database")
        open(version) { db ->
            schema.getAsJsonArray("entities").map { it.asJsonObject }.forEach { entity ->
                var sql = entity.get("createSql").asString.replace("\${TABLE_NAME}", entity.get("tableName").asString)
                // Removes ", `name` TYPE" with an optional NOT NULL. For example, ", `customerId`
                // TEXT NOT NULL" disappears, but a first column has no leading comma and would not
                // match.
                withoutColumns.forEach { sql = sql.replace(Regex(", `$it` [A-Z]+( NOT NULL)?"), "") }
                db.execSQL(sql)
            }
            // Rows are inserted inside the same onCreate, after all tables exist.
            rows(db)
        }
    }

    private fun open(version: Int, create: (SupportSQLiteDatabase) -> Unit) {
        val helper = FrameworkSQLiteOpenHelperFactory().create(
            SupportSQLiteOpenHelper.Configuration.builder(context).name("mconnect")
                .callback(object : SupportSQLiteOpenHelper.Callback(version) {
                    override fun onCreate(db: SupportSQLiteDatabase) = create(db)
                    // Never reached, because each database file is deleted before open and so only
                    // onCreate runs.
                    override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
                }).build()
        )
        // Opening for writing creates the file and runs onCreate, and close releases it before
        // Room opens it.
        helper.writableDatabase
        helper.close()
    }
}
