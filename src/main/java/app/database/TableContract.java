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

   /**
    * Column definitions used when a column is added to an existing table; null uses the types.
    */
   public String[] getDefaults() {
      return null;
   }

   /**
    * Columns of a composite primary key; null leaves the key to the _id column.
    */
   public String[] getPrimaryKeys() {
      return null;
   }
}
