/*
 * Stores Edy card records in the SQLite table TRN_EDY_INFO, one row per Edy number, with card IDm,
 * design id and an Osaifu flag. The Column enum is the schema: createTableSql builds the table
 * from it, and readEntry and insert rely on its declaration order to map CardIdentity fields by
 * position. Lookups and deletes key on the card IDm, falling back to the Edy number when the IDm
 * is empty or a fixed literal, while updates always key on the Edy number. Each operation that
 * takes the helper opens the database, does its work and closes it before returning.
 */
package edy.transaction.store;

import app.charge.AppUtils;
import app.database.AppDatabaseHelper;
import app.edy.account.CardIdentity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public final class EdyInfoDao {
    /**
     * EdyInfoDao has no instance fields, so every create call returns an interchangeable object.
     */
    public static final class DaoFactoryImpl implements DaoFactory {
        @Override
        public final EdyInfoDao create() {
            return new EdyInfoDao();
        }
    }

    private static final String TABLE_NAME = "TRN_EDY_INFO";

    public static enum Column {

        /**
         * Declaration order is the table's column order; reordering would break readEntry's
         * positional reads and insert's positional values.
         */
        CARD_IDM("CARD_IDM", "TEXT"), EDY_NO("EDY_NO", "TEXT primary key "), DESIGN_ID("DESIGN_ID", "TEXT"), IS_OSAIFU("IS_OSAIFU", "INTEGER NOT NULL default 0 ");
        private final String name;
        private final String type;

        private Column(String s, String s1) {
            name = s;
            type = s1;
        }

        public final String getName() {
            return name;
        }

        public final String getType() {
            return type;
        }
    }
    public EdyInfoDao(){

    }
    /**
     * Example output: create table TRN_EDY_INFO(CARD_IDM TEXT,EDY_NO TEXT primary key ,DESIGN_ID
     * TEXT,IS_OSAIFU INTEGER NOT NULL default 0 ).
     */
    public final String createTableSql(){
        StringBuilder stringbuilder = new StringBuilder(1024);
        stringbuilder.append("create table ").append(TABLE_NAME).append("(");
        Column acolumn[] = Column.values();
        for(Column column : acolumn){
            stringbuilder.append(column.getName());
            stringbuilder.append(" ");
            stringbuilder.append(column.getType());
            stringbuilder.append(",");
        }
        // Removes the comma after the last column; Column has four entries, so there is always one
        // to remove.
        stringbuilder.deleteCharAt(stringbuilder.length() - 1);
        stringbuilder.append(')');
        return stringbuilder.toString();
    }

    /**
     * Builds exactly the same statement as createTableSql.
     */
    public final String createTableStatement(){
        StringBuilder stringbuilder = new StringBuilder(1024);
        stringbuilder.append("create table ").append(TABLE_NAME).append("(");
        Column acolumn[] = Column.values();

        for(Column column : acolumn){
            stringbuilder.append(column.getName());
            stringbuilder.append(" ");
            stringbuilder.append(column.getType());
            stringbuilder.append(",");
        }

        stringbuilder.deleteCharAt(stringbuilder.length() - 1);
        stringbuilder.append(')');
        return stringbuilder.toString();
    }

    /**
     * Reads columns 0 to 3 as IDm, Edy number, design id and Osaifu flag, matching select * on the
     * table built from Column; any nonzero flag is true.
     */
    public static CardIdentity readEntry(Cursor cursor){
        String idm = cursor.getString(0);
        String no = cursor.getString(1);
        String name = cursor.getString(2);
        boolean flag = cursor.getInt(3) != 0;
        return new CardIdentity(idm, no, name, flag);
    }

    /**
     * Any exception from deleteRow, including its IllegalStateException, is caught here, so the
     * transaction ends unmarked and rolls back while the method returns normally.
     */
    public static void deleteInTransaction(AppDatabaseHelper databasehelper, String edyno, String idm){
        SQLiteDatabase sqlitedatabase = databasehelper.getWritableDatabase();
        sqlitedatabase.beginTransaction();
        try{
            deleteRow(sqlitedatabase, edyno, idm);
            sqlitedatabase.setTransactionSuccessful();
        }catch(Exception exception){
        }finally{
            sqlitedatabase.endTransaction();
            sqlitedatabase.close();
        }
    }

    /**
     * Requires an open, writable database, otherwise throws IllegalStateException.
     */
    public static void deleteRow(SQLiteDatabase sqlitedatabase, String edyno, String idm){
        if(sqlitedatabase.isOpen() && !sqlitedatabase.isReadOnly()){
            // An empty IDm or this literal deletes the row with the given Edy number; any other
            // IDm deletes every row with that IDm and ignores edyno.
            if(AppUtils.isEmpty(idm) || "9999999999999999".equals(idm)){
                sqlitedatabase.delete("TRN_EDY_INFO", (new StringBuilder()).append(Column.EDY_NO.getName()).append(" = ?").toString(), new String[] {edyno});
            }else{
                sqlitedatabase.delete("TRN_EDY_INFO", (new StringBuilder()).append(Column.CARD_IDM.getName()).append(" = ?").toString(), new String[] {idm});
            }
        }else{
            throw new IllegalStateException("db is wrong. can not delete data");
        }
    }

    /**
     * Unlike update and deleteInTransaction, a failure here, such as a duplicate Edy number
     * hitting the primary key, reaches the caller after rollback and close.
     */
    public static void insert(AppDatabaseHelper databasehelper, CardIdentity device){
        SQLiteDatabase sqlitedatabase = databasehelper.getWritableDatabase();
        sqlitedatabase.beginTransaction();
        try{
            // Values bind by position in table column order: IDm, Edy number, design id, then the
            // Osaifu flag as 1 or 0.
            String s = (new StringBuilder(1024)).append("insert into TRN_EDY_INFO values(?, ?, ?, ?); ").toString();
            Object aobj[] = new Object[4];
            aobj[0] = device.idm;
            aobj[1] = device.edyNo;
            aobj[2] = device.extraInfo;
            aobj[3] = Integer.valueOf(device.enabled ? 1 : 0);
            sqlitedatabase.execSQL(s, aobj);
            sqlitedatabase.setTransactionSuccessful();
        }finally{
            sqlitedatabase.endTransaction();
            sqlitedatabase.close();
        }
    }

    /**
     * Exceptions from updateRow are caught and the transaction rolls back; the method still
     * returns normally.
     */
    public static void update(AppDatabaseHelper databasehelper, CardIdentity device){
        SQLiteDatabase sqlitedatabase = databasehelper.getWritableDatabase();
        sqlitedatabase.beginTransaction();
        try{
            updateRow(sqlitedatabase, device);
            sqlitedatabase.setTransactionSuccessful();
        }catch(Exception exception){
        }finally{
            sqlitedatabase.endTransaction();
            sqlitedatabase.close();
        }
    }

    /**
     * Rewrites IDm, design id and Osaifu flag of the row whose Edy number matches; the Edy number
     * never changes, and no match updates nothing.
     */
    public static void updateRow(SQLiteDatabase sqlitedatabase, CardIdentity idm){
        ContentValues contentvalues = new ContentValues();
        contentvalues.put(Column.CARD_IDM.getName(), idm.idm);
        contentvalues.put(Column.DESIGN_ID.getName(), idm.extraInfo);
        contentvalues.put(Column.IS_OSAIFU.getName(), Integer.valueOf(idm.enabled ? 1 : 0));
        // Appending the enum constant uses its name, EDY_NO, the same text getName returns.
        sqlitedatabase.update("TRN_EDY_INFO", contentvalues, (new StringBuilder()).append(Column.EDY_NO).append(" = ?").toString(), new String[] {
                idm.edyNo
        });
    }
    /**
     * Enabled rows are inserted at the front and others appended, so rows A enabled, B not, C
     * enabled come back as C, A, B.
     */
    public static ArrayList findAll(AppDatabaseHelper databasehelper) {
        SQLiteDatabase sqlitedatabase = databasehelper.getReadableDatabase();
        Cursor cursor = sqlitedatabase.rawQuery((new StringBuilder(1024)).append("select * from TRN_EDY_INFO").toString(), null);
        ArrayList arraylist = new ArrayList();
        while(cursor.moveToNext()){
            CardIdentity device = readEntry(cursor);
            if(device.enabled){
                arraylist.add(0, device);
            }else{
                arraylist.add(device);
            }
        }

        cursor.close();
        sqlitedatabase.close();
        return arraylist;
    }
    public static CardIdentity findOne(AppDatabaseHelper databasehelper, String edyno, String idm){
        SQLiteDatabase sqlitedatabase = databasehelper.getReadableDatabase();
        // Unlike the other readers, this one checks the database before querying.
        if(sqlitedatabase == null || !sqlitedatabase.isOpen()){
            throw new IllegalStateException("can not read db");
        }
        CardIdentity device;
        Cursor cursor;
        // Same key choice as deleteRow; only the first matching row is returned, or null when none
        // matches.
        if(AppUtils.isEmpty(idm) || "9999999999999999".equals(idm)){
            cursor = sqlitedatabase.rawQuery((new StringBuilder(1024)).append("select * from TRN_EDY_INFO where ").append(Column.EDY_NO.getName()).append(" = ?").toString(), new String[] {edyno});
        } else {
            cursor = sqlitedatabase.rawQuery((new StringBuilder(1024)).append("select * from TRN_EDY_INFO where ").append(Column.CARD_IDM.getName()).append(" = ?").toString(), new String[] {
                    idm
            });
        }
        if(cursor.moveToNext()){
            device = readEntry(cursor);
        }else{
            device = null;
        }
        cursor.close();
        sqlitedatabase.close();
        return device;
    }

    /**
     * flag true selects rows with any nonzero IS_OSAIFU and false selects rows with 0; results
     * keep cursor order.
     */
    public static ArrayList findByOsaifu(AppDatabaseHelper databasehelper, boolean flag){
        SQLiteDatabase sqlitedatabase = databasehelper.getReadableDatabase();
        Cursor cursor = sqlitedatabase.rawQuery((new StringBuilder(1024)).append("select * from TRN_EDY_INFO where ").append(Column.IS_OSAIFU.getName()).append(flag ? " <> 0" : " = 0").toString(), null);
        ArrayList arraylist = new ArrayList();
        do{if(!cursor.moveToNext()){
                break;
            }
            CardIdentity device = readEntry(cursor);
            arraylist.add(device);
        } while(true);
        cursor.close();
        sqlitedatabase.close();
        return arraylist;
    }
}
