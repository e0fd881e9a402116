/*
 * Guards SQLite access with one read-write lock. Guarded operations wrap their work in a Query or
 * Action callback and pass it to execute, which locks, opens the database through openDatabase,
 * runs the callback, then closes and unlocks. Overloads taking one String wrap it in a one-element
 * array, and those without one pass null, before reaching the array form. Inside each callback the
 * call goes through the instrumentation wrapper for a SQLiteDatabase handle. Inherited helpers
 * such as exist, queryForLong, query and get turn cursors into values.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

@NBSInstrumented
public abstract class LockedDatabase extends BaseDatabase {

   /**
    * One lock for every execute call on this object; many readers may hold it together, while the
    * write lock is exclusive.
    */
   public final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
   public final Lock writeLock;
   /**
    * A thread holding the read lock cannot then take the write lock, so a callback run under the
    * read lock must not call execSql on this object.
    */
   public final Lock readLock;

   public LockedDatabase() {
      this.writeLock = this.lock.writeLock();
      this.readLock = this.lock.readLock();
   }

   public long queryLong(String sql) throws SQLiteException {
      // Null arguments mean the SQL has no placeholders to bind.
      return this.queryLong(sql, (String[])null);
   }

   public int queryInt(String sql) throws SQLiteException {
      return this.queryInt(sql, (String[])null);
   }

   public long queryLong(String sql, String arg) throws SQLiteException {
      // Wraps the single argument so it binds to the one placeholder in the SQL.
      return this.queryLong(sql, new String[]{arg});
   }

   public boolean exist(String sql) throws SQLiteException {
      return this.rawExists(sql, (String[])null);
   }

   public boolean rawExists(String sql, String arg) throws SQLiteException {
      return this.rawExists(sql, new String[]{arg});
   }

   public boolean rawExists(final String sql, final String[] args) throws SQLiteException {
      LockedDatabase.Query<Boolean> query = new LockedDatabase.Query<Boolean>() {
         @Override
         public Boolean query(SQLiteDatabase database) throws SQLiteException {
            Cursor cursor;
            if(!(database instanceof SQLiteDatabase)) {
               cursor = database.rawQuery(sql, args);
            } else {
               cursor = NBSSQLiteInstrumentation.rawQuery(database, sql, args);
            }

            return Boolean.valueOf(LockedDatabase.this.exist(cursor));
         }
      };
      // Runs under the read lock; the Boolean comes from the inherited exist check on the cursor.
      return this.execute(true, query).booleanValue();
   }

   public long insert(final String table, final String nullColumnHack, final ContentValues values) {
      LockedDatabase.Query<Long> query = new LockedDatabase.Query<Long>() {
         @Override
         public Long query(SQLiteDatabase database) throws SQLiteException {
            long rowId;
            if(!(database instanceof SQLiteDatabase)) {
               rowId = database.insert(table, nullColumnHack, values);
            } else {
               rowId = NBSSQLiteInstrumentation.insert(database, table, nullColumnHack, values);
            }

            return Long.valueOf(rowId);
         }
      };
      // Insert runs under the shared read lock, as the queries do; only execSql takes the write
      // lock. The row id is returned as the insert call gave it.
      return this.execute(true, query).longValue();
   }

   public short queryShort(String sql, String arg) throws SQLiteException {
      return this.queryShort(sql, new String[]{arg});
   }

   public short queryShort(String sql) throws SQLiteException {
      return this.queryShort(sql, (String[])null);
   }

   public String queryString(String sql) throws SQLiteException {
      return this.queryString(sql, (String[])null);
   }

   public String queryString(String sql, String arg) throws SQLiteException {
      return this.queryString(sql, new String[]{arg});
   }

   public float queryFloat(String sql) throws SQLiteException {
      return this.queryFloat(sql, (String[])null);
   }

   public <T> T get(String sql, RowMapper<T> mapper) throws SQLiteException {
      // Runs the SQL with no bound arguments and maps the result through queryMapped.
      return this.queryMapped(sql, (String[])null, mapper);
   }

   public int delete(final String table, final String whereClause, final String[] whereArgs) {
      LockedDatabase.Query<Integer> query = new LockedDatabase.Query<Integer>() {
         @Override
         public Integer query(SQLiteDatabase database) throws SQLiteException {
            int count;
            if(!(database instanceof SQLiteDatabase)) {
               count = database.delete(table, whereClause, whereArgs);
            } else {
               count = NBSSQLiteInstrumentation.delete(database, table, whereClause, whereArgs);
            }

            return Integer.valueOf(count);
         }
      };
      // Returns the row count from the delete call, taken under the read lock.
      return this.execute(true, query).intValue();
   }

   public <T> List<T> queryList(String sql, String arg, RowMapper<T> mapper) throws SQLiteException {
      return this.queryList(sql, new String[]{arg}, mapper);
   }

   public void processRows(String sql, String arg, CursorCallback callback) throws SQLiteException {
      this.processRows(sql, new String[]{arg}, callback);
   }

   public void processRows(String sql, CursorCallback callback) throws SQLiteException {
      this.processRows(sql, (String[])null, callback);
   }

   public float queryFloat(String sql, String arg) throws SQLiteException {
      return this.queryFloat(sql, new String[]{arg});
   }

   public int queryInt(String sql, String arg) throws SQLiteException {
      return this.queryInt(sql, new String[]{arg});
   }

   public long queryLong(final String sql, final String[] args) throws SQLiteException {
      // Opens the database itself and runs the query directly instead of going through execute;
      // the cursor goes to the inherited queryForLong.
      SQLiteDatabase database = this.openDatabase(true);
      Cursor cursor;
      if(!(database instanceof SQLiteDatabase)) {
         cursor = database.rawQuery(sql, args);
      } else {
         cursor = NBSSQLiteInstrumentation.rawQuery(database, sql, args);
      }

      return queryForLong(cursor);
   }

   public short queryShort(final String sql, final String[] args) throws SQLiteException {
      // Same direct path as queryLong, converting through queryForShort.
      SQLiteDatabase database = this.openDatabase(true);
      Cursor cursor;
      if(!(database instanceof SQLiteDatabase)) {
         cursor = database.rawQuery(sql, args);
      } else {
         cursor = NBSSQLiteInstrumentation.rawQuery(database, sql, args);
      }

      return queryForShort(cursor);
   }

   public String queryString(final String sql, final String[] args) throws SQLiteException {
      // Same direct path as queryLong, converting through queryForString.
      SQLiteDatabase database = this.openDatabase(true);
      Cursor cursor;
      if(!(database instanceof SQLiteDatabase)) {
         cursor = database.rawQuery(sql, args);
      } else {
         cursor = NBSSQLiteInstrumentation.rawQuery(database, sql, args);
      }

      return queryForString(cursor);
   }

   public int delete(String table, String whereClause) {
      // Unless this object is itself a SQLiteDatabase, forwards to the locked three-argument
      // delete with no where arguments.
      if(!((Object)this instanceof SQLiteDatabase)) {
         return this.delete(table, whereClause, (String[])null);
      } else {
         SQLiteDatabase database = (SQLiteDatabase)(Object)this;
         return NBSSQLiteInstrumentation.delete(database, table, whereClause, (String[])null);
      }
   }

   public float queryFloat(final String sql, final String[] args) throws SQLiteException {
      // Same direct path as queryLong, converting through queryForFloat.
      SQLiteDatabase database = this.openDatabase(true);
      Cursor cursor;
      if(!(database instanceof SQLiteDatabase)) {
         cursor = database.rawQuery(sql, args);
      } else {
         cursor = NBSSQLiteInstrumentation.rawQuery(database, sql, args);
      }

      return queryForFloat(cursor);
   }

   public <T> T queryMapped(String sql, String arg, RowMapper<T> mapper) throws SQLiteException {
      return this.queryMapped(sql, new String[]{arg}, mapper);
   }

   public int queryInt(final String sql, final String[] args) throws SQLiteException {
      // Same direct path as queryLong, converting through queryForInt.
      SQLiteDatabase database = this.openDatabase(true);
      Cursor cursor;
      if(!(database instanceof SQLiteDatabase)) {
         cursor = database.rawQuery(sql, args);
      } else {
         cursor = NBSSQLiteInstrumentation.rawQuery(database, sql, args);
      }

      return queryForInt(cursor);
   }

   public int update(String table, ContentValues values, String whereClause, String whereArg) {
      // The single where argument binds to the one placeholder in whereClause.
      String[] whereArgs = new String[]{whereArg};
      if(!((Object)this instanceof SQLiteDatabase)) {
         return this.update(table, values, whereClause, whereArgs);
      } else {
         SQLiteDatabase database = (SQLiteDatabase)(Object)this;
         return NBSSQLiteInstrumentation.update(database, table, values, whereClause, whereArgs);
      }
   }

   public <T> List<T> queryList(String sql, RowMapper<T> mapper) throws SQLiteException {
      return this.queryList(sql, (String[])null, mapper);
   }

   public <T> List<T> queryList(final String sql, final String[] args, final RowMapper<T> mapper) throws SQLiteException {
      // Filled inside the callback and returned after execute has closed the database and released
      // the lock; a query with no rows yields this empty list, never null.
      final List<T> results = new ArrayList<T>();
      this.execute(true, new LockedDatabase.Action() {
         @Override
         public void run(SQLiteDatabase database) throws SQLiteException {
            Cursor cursor;
            if(!(database instanceof SQLiteDatabase)) {
               cursor = database.rawQuery(sql, args);
            } else {
               cursor = NBSSQLiteInstrumentation.rawQuery(database, sql, args);
            }

            LockedDatabase.this.query(results, cursor, mapper);
         }
      });
      return results;
   }

   public int update(String table, ContentValues values, String whereClause) {
      if(!((Object)this instanceof SQLiteDatabase)) {
         return this.update(table, values, whereClause, (String[])null);
      } else {
         SQLiteDatabase database = (SQLiteDatabase)(Object)this;
         return NBSSQLiteInstrumentation.update(database, table, values, whereClause, (String[])null);
      }
   }

   /**
    * Counts updated rows under the read lock; the overloads above that reach the locked path end
    * here.
    */
   public int update(final String table, final ContentValues values, final String whereClause, final String[] whereArgs) {
      LockedDatabase.Query<Integer> query = new LockedDatabase.Query<Integer>() {
         @Override
         public Integer query(SQLiteDatabase database) throws SQLiteException {
            int count;
            if(!(database instanceof SQLiteDatabase)) {
               count = database.update(table, values, whereClause, whereArgs);
            } else {
               count = NBSSQLiteInstrumentation.update(database, table, values, whereClause, whereArgs);
            }

            return Integer.valueOf(count);
         }
      };
      return this.execute(true, query).intValue();
   }

   public void execSql(final String sql, final String[] args) {
      // Takes the write lock, so it waits for every reader in execute to finish and keeps new ones
      // out while it runs.
      this.execute(false, new LockedDatabase.Action() {
         @Override
         public void run(SQLiteDatabase database) throws SQLiteException {
            if(!(database instanceof SQLiteDatabase)) {
               database.execSQL(sql, args);
            } else {
               NBSSQLiteInstrumentation.execSQL(database, sql, args);
            }

         }
      });
   }

   public void execSql(final String sql) {
      this.execute(false, new LockedDatabase.Action() {
         @Override
         public void run(SQLiteDatabase database) throws SQLiteException {
            if(!(database instanceof SQLiteDatabase)) {
               database.execSQL(sql);
            } else {
               NBSSQLiteInstrumentation.execSQL(database, sql);
            }

         }
      });
   }

   public <T> T queryMapped(final String sql, final String[] args, final RowMapper<T> mapper) throws SQLiteException {
      LockedDatabase.Query<T> query = new LockedDatabase.Query<T>() {
         @Override
         public T query(SQLiteDatabase database) throws SQLiteException {
            Cursor cursor;
            if(!(database instanceof SQLiteDatabase)) {
               cursor = database.rawQuery(sql, args);
            } else {
               cursor = NBSSQLiteInstrumentation.rawQuery(database, sql, args);
            }

            // The mapped value is built while the database is open and the lock held, because the
            // cursor is read inside the callback.
            return LockedDatabase.this.get(cursor, mapper);
         }
      };
      return this.execute(true, query);
   }

   public void processRows(final String sql, final String[] args, final CursorCallback callback) throws SQLiteException {
      this.execute(true, new LockedDatabase.Action() {
         @Override
         public void run(SQLiteDatabase database) throws SQLiteException {
            Cursor cursor;
            if(!(database instanceof SQLiteDatabase)) {
               cursor = database.rawQuery(sql, args);
            } else {
               cursor = NBSSQLiteInstrumentation.rawQuery(database, sql, args);
            }

            // Rows reach the callback while the database is still open; nothing is collected or
            // returned.
            LockedDatabase.this.query(cursor, callback);
         }
      });
   }

   public <T> T queryWith(String sql, ResultReader<T> reader) throws SQLiteException {
      return this.queryWith(sql, (String[])null, reader);
   }

   public <T> T queryWith(String sql, String arg, ResultReader<T> reader) throws SQLiteException {
      return this.queryWith(sql, new String[]{arg}, reader);
   }

   public <T> T queryWith(final String sql, final String[] args, final ResultReader<T> reader) throws SQLiteException {
      LockedDatabase.Query<T> query = new LockedDatabase.Query<T>() {
         @Override
         public T query(SQLiteDatabase database) throws SQLiteException {
            Cursor cursor;
            if(!(database instanceof SQLiteDatabase)) {
               cursor = database.rawQuery(sql, args);
            } else {
               cursor = NBSSQLiteInstrumentation.rawQuery(database, sql, args);
            }

            // The reader gets the whole cursor, unlike the row mappers above, and its result is
            // what execute returns.
            return LockedDatabase.this.query(cursor, reader);
         }
      };
      return this.execute(true, query);
   }

   // Runs the action under the read lock when shared, else under the write lock, and closes the database afterwards.
   public final void execute(boolean shared, LockedDatabase.Action action) {
      // true picks the shared read lock, letting several calls run at once; false picks the
      // exclusive write lock.
      Lock activeLock;
      if(shared) {
         activeLock = this.readLock;
      } else {
         activeLock = this.writeLock;
      }

      // The lock is taken before openDatabase, and the finally block closes the database before
      // unlocking, so the close happens while the lock is still held.
      activeLock.lock();
      SQLiteDatabase database = this.openDatabase(shared);

      try {
         // An exception from the callback still passes through finally, so the database is closed
         // and the lock released before it propagates.
         action.run(database);
      } finally {
         database.close();
         activeLock.unlock();
      }

   }

   public final <T> T execute(boolean shared, LockedDatabase.Query<T> query) {
      Lock activeLock;
      if(shared) {
         activeLock = this.readLock;
      } else {
         activeLock = this.writeLock;
      }

      activeLock.lock();
      SQLiteDatabase database = this.openDatabase(shared);

      try {
         // Each callback here converts its cursor to a value inside query, before finally closes
         // the database.
         return query.query(database);
      } finally {
         database.close();
         activeLock.unlock();
      }
   }

   /**
    * Receives the same shared flag that chose the lock in execute; execute closes the returned
    * handle after each call.
    */
   public abstract SQLiteDatabase openDatabase(boolean shared);

   public interface Query<T> {

      /**
       * Callback form that returns a value computed from the open database.
       */
      T query(SQLiteDatabase database) throws SQLiteException;
   }

   public interface Action {

      /**
       * Callback form for work with no result, such as filling a list or feeding rows to a
       * callback.
       */
      void run(SQLiteDatabase database) throws SQLiteException;
   }
}
