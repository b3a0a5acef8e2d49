/*
 * Opens the app's SQLite database through one shared helper. onCreate runs each DaoFactory's
 * create-table SQL. onUpgrade drops TRN_EDY_INFO and recreates it for each factory, which discards
 * stored rows. A failure for one factory is reported and the loop moves on to the next.
 */
package app.database

import edy.transaction.store.DaoFactory
import edy.transaction.store.EdyInfoDao

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import app.crash.ErrorReporter

class AppDatabaseHelper(context: Context, name: String, factory: SQLiteDatabase.CursorFactory?, version: Int) : SQLiteOpenHelper(context, name, factory, version) {

    override fun onCreate(sqLiteDatabase: SQLiteDatabase) {
        // DBを作成する
        for (daoFactory in migrations) {
            try {
                // Because the exception is caught, the remaining factories still run and the
                // database is still created, possibly without this table.
                sqLiteDatabase.execSQL(daoFactory.create().createTableSql())
            } catch (e: Exception) {
                ErrorReporter.getInstance().report(e)
            }

        }
    }

    override fun onUpgrade(sqLiteDatabase: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // バージョン変更時処理

        for (daoFactory in migrations) {
            try {
                val edyInfoDao = daoFactory.create()
                // The drop always names TRN_EDY_INFO whichever factory is in the loop. With the
                // single factory in migrations, that is one drop followed by one create.
                val edyInfoDropSql = StringBuilder(1024)
                        .append("drop table if exists TRN_EDY_INFO")
                        .toString()
                sqLiteDatabase.execSQL(edyInfoDropSql)
                sqLiteDatabase.execSQL(edyInfoDao.createTableStatement())
            } catch (e: Exception) {
                ErrorReporter.getInstance().report(e)
            }

        }
    }

    companion object {
        private val DB_NAME = "app_sqlite.db"
        /**
         * Raising this number makes existing databases go through onUpgrade on next open.
         */
        private val DB_VERSION = 3

        var instance: AppDatabaseHelper? = null
        val migrations: List<DaoFactory> = listOf(EdyInfoDao.DaoFactoryImpl())

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): AppDatabaseHelper {
            // @Synchronized ensures concurrent first calls create only one helper.
            if (instance == null) {
                instance = AppDatabaseHelper(context, DB_NAME, null, DB_VERSION)
            }
            return instance!!
        }
    }
}
