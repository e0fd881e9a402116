package app.database;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public abstract class TableContract implements BaseColumns {

   public static final String TYPE_BLOB = " blob";
   public static final String TYPE_INTEGER = " integer";
   public static final String TYPE_TEXT = " text";


   public boolean canUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
      return false;
   }

   public abstract String[] getColumnNames();

   public abstract String[] getColumnTypes();

   public abstract String getTableName();

   public abstract String[] getDefaults();
}
