package app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Creates, drops and extends tables from their TableContract. Every table gets an "_id integer"
 * column, the primary key unless the contract names its own, before the contract's columns,
 * unless the contract lists _id itself.
 */
public class DbRegistry {

    /**
     * Creates the table when it does not exist yet; the contract's column types follow each name,
     * taken from getDefaults() when getColumnTypes() gives none. Primary keys given by the contract,
     * or a column typed as the primary key, replace the _id key.
     */
    public static void createTable(SQLiteDatabase db, TableContract table, String tableName) {
        String[] names = table.getColumnNames();
        String[] types = table.getColumnTypes() != null ? table.getColumnTypes() : table.getDefaults();
        String[] keys = table.getPrimaryKeys();
        boolean columnKey = false;
        for (int i = 0; types != null && i < types.length; i++) {
            columnKey |= types[i] != null && types[i].toLowerCase().contains("primary key");
        }
        String idDefinition = (keys != null && keys.length > 0) || columnKey ? " integer" : " integer primary key autoincrement";
        StringBuilder sql = new StringBuilder();
        sql.append("create table if not exists ").append(tableName).append(" (");
        boolean hasId = false;
        for (String name : names) {
            if (BaseColumns._ID.equals(name)) {
                hasId = true;
            }
        }
        if (!hasId) {
            sql.append(BaseColumns._ID).append(idDefinition);
        }
        for (int i = 0; i < names.length; i++) {
            if (i > 0 || !hasId) {
                sql.append(",");
            }
            sql.append(names[i]);
            if (BaseColumns._ID.equals(names[i])) {
                sql.append(idDefinition);
            } else if (types != null && i < types.length && types[i] != null) {
                sql.append(types[i]);
            }
        }
        if (keys != null && keys.length > 0) {
            sql.append(", primary key (").append(TextUtils.join(",", keys)).append(")");
        }
        sql.append(")");
        db.execSQL(sql.toString());
    }

    public static void dropTable(SQLiteDatabase db, String tableName) {
        db.execSQL("drop table if exists " + tableName);
    }

    public static void dropTable(SQLiteDatabase db, TableContract table, String tableName) {
        dropTable(db, tableName);
    }

    /**
     * The name is looked up as given, so a quoted name is matched without its quotes.
     */
    public static boolean tableExists(SQLiteDatabase db, String tableName) {
        if (db == null || tableName == null) {
            return false;
        }
        String name = tableName;
        if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
            name = name.substring(1, name.length() - 1);
        }
        Cursor cursor = db.rawQuery("select count(*) from sqlite_master where type = 'table' and name = ?", new String[]{name});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    public static boolean hasTable(SQLiteDatabase db, String tableName) {
        return tableExists(db, tableName);
    }

    /**
     * Names of the columns the table has in this database, in table order; empty when the table
     * is missing.
     */
    public static String[] getColumnNames(SQLiteDatabase db, String tableName) {
        List<String> columns = new ArrayList<>();
        Cursor cursor = db.rawQuery("pragma table_info(" + tableName + ")", null);
        try {
            int index = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(index));
            }
        } finally {
            cursor.close();
        }
        return columns.toArray(new String[0]);
    }

    /**
     * Adds the contract's columns that the existing table lacks. A column's definition is taken
     * from getDefaults() where it gives one, else from getColumnTypes(). Columns are never removed.
     */
    public static void updateTable(SQLiteDatabase db, TableContract table, String tableName) {
        Set<String> existing = new HashSet<>();
        for (String column : getColumnNames(db, tableName)) {
            existing.add(column.toLowerCase());
        }
        String[] names = table.getColumnNames();
        String[] types = table.getColumnTypes();
        String[] defaults = table.getDefaults();
        for (int i = 0; i < names.length; i++) {
            if (existing.contains(names[i].toLowerCase())) {
                continue;
            }
            String definition = defaults != null && i < defaults.length && defaults[i] != null ? defaults[i]
                    : types != null && i < types.length && types[i] != null ? types[i] : "";
            db.execSQL("alter table " + tableName + " add column " + names[i] + definition);
        }
    }

    public static void upgradeTable(SQLiteDatabase db, TableContract table, String tableName) {
        updateTable(db, table, tableName);
    }

    public static void migrateTable(SQLiteDatabase db, TableContract table, String tableName) {
        updateTable(db, table, tableName);
    }

    /**
     * Creates the table, or adds its missing columns when it exists already.
     */
    public static void register(SQLiteDatabase db, TableContract table, String tableName) {
        if (tableExists(db, tableName)) {
            updateTable(db, table, tableName);
        } else {
            createTable(db, table, tableName);
        }
    }

    public static void registerTable(SQLiteDatabase db, TableContract table, String tableName) {
        register(db, table, tableName);
    }
}
