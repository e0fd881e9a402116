package app.course;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.mobile.rklive.RkCourseInfoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the courses whose live chapters are downloaded for offline replay, one row per account and
 * course; the chapters themselves are in {@link ChapterDbHelper}.
 */
public class CourseDbHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "rk_course.db";
    public static final int DATABASE_VERSION = 1;
    public static final String TABLE_NAME = "rk_course";

    private static CourseDbHelper instance;

    public static synchronized CourseDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CourseDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    private CourseDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + "id INTEGER, "
                + "puid TEXT, "
                + "course_name TEXT, "
                + "classify TEXT, "
                + "share TEXT, "
                + "expiry_time TEXT, "
                + "time_stamp TEXT, "
                + "PRIMARY KEY (puid, id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * The courses matching the selection (a where clause over the column names), in stored order.
     */
    public synchronized List<RkCourseInfoEntity> query(String selection, String... selectionArgs) {
        List<RkCourseInfoEntity> courses = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_NAME, null, selection, selectionArgs, null, null, null);
        try {
            while (cursor.moveToNext()) {
                RkCourseInfoEntity course = new RkCourseInfoEntity();
                course.setId(cursor.getInt(cursor.getColumnIndex("id")));
                course.setPuid(cursor.getString(cursor.getColumnIndex("puid")));
                course.setCourseName(cursor.getString(cursor.getColumnIndex("course_name")));
                course.setClassify(cursor.getString(cursor.getColumnIndex("classify")));
                course.setShare(cursor.getString(cursor.getColumnIndex("share")));
                course.setExpiryTime(cursor.getString(cursor.getColumnIndex("expiry_time")));
                course.setTimeStamp(cursor.getString(cursor.getColumnIndex("time_stamp")));
                courses.add(course);
            }
        } finally {
            cursor.close();
        }
        return courses;
    }

    /**
     * Writes the course over any row of the same account and course.
     */
    public synchronized void save(RkCourseInfoEntity course) {
        ContentValues values = new ContentValues();
        values.put("id", course.getId());
        values.put("puid", course.getPuid());
        values.put("course_name", course.getCourseName());
        values.put("classify", course.getClassify());
        values.put("share", course.getShare());
        values.put("expiry_time", course.getExpiryTime());
        values.put("time_stamp", course.getTimeStamp());
        getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void delete(String puid, String courseId) {
        getWritableDatabase().delete(TABLE_NAME, "puid=? and id=?", new String[]{puid, courseId});
    }

    /**
     * Same as {@link #delete(String, String)}; the caller removes the chapter rows first.
     */
    public void deleteCourse(String puid, String courseId) {
        delete(puid, courseId);
    }
}
