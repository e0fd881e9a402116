/*
 * Stores course resources in the SQLite table tb_res_course through one lazily created shared
 * instance, with rows matched by user_id, cata_id, key and personid. Before writing, each write
 * path sets personid and courseId from the resource's contents object (a Course, Clazz or
 * FolderInfo) and then flattens the resource with toContentValues; reads turn rows back into
 * Resource objects with ROW_MAPPER. Pinned rows carry top_sign 1 and get ever smaller sn values,
 * so sorting by ascending sn lists the most recently pinned row first. Several lookups use the
 * current account's uid and a fixed cata_id instead of arguments.
 */
package course.resource.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.database.AbstractRowMapper;
import app.database.DbRegistry;
import app.database.RowMapper;
import app.database2.MainDbHolder;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class CourseResourceDao extends MainDbHolder {

    /**
     * Cached instance returned by getInstance; it is created on the first call and reused after
     * that.
     */
    public static CourseResourceDao instance;

    public static CourseResourceDao getInstance(Context context) {
        if (instance == null) {
            // Uses the application context so the cached instance does not hold on to the caller's
            // Activity.
            instance = new CourseResourceDao(context.getApplicationContext());
        }
        return instance;
    }

    public CourseResourceDao(Context context) {
        super(context);
        // Hands the writable database, a CourseResourceTable and the table name to DbRegistry when
        // the object is built, before any query runs.
        DbRegistry.register(dbManager.getWritableDatabase(), new CourseResourceTable(), "tb_res_course");
    }

    public String userSelection =
            "user_id = ? ";

    /**
     * Binds four arguments in this order: user id, cata_id, key, personid; this is the full match
     * used to find, check, update and delete a single row.
     */
    public String userCataSnKeyPersonSelection =
            "user_id = ? AND " +
                    "cata_id = ? AND " +
                    "key = ? AND " +
                    "personid = ? ";

    public String cataKeySelection =
            "user_id = ? AND " +
                    "cata_id = ? AND " +
                    "key = ? ";

    /**
     * Binds user id, cata_id and key without personid, so a lookup with it takes whichever
     * matching row the cursor returns first.
     */
    public String userCataKeySelection =
            "user_id = ? AND " +
                    "cata_id = ? AND " +
                    "key = ? ";

    /**
     * Binds user id, then "1" for pinned or "0" for unpinned rows.
     */
    public String topSignSelection =
            "user_id = ? AND " +
                    "top_sign = ? ";


    /**
     * Returns all rows for one user, sorted by ascending sn so pinned rows with negative sn come
     * before the others.
     */
    public List<Resource> getResourcesByUser(String userId) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        Cursor cursor = db.query("tb_res_course",
                null,
                userSelection,
                new String[]{userId},
                null,
                null,
                "sn ASC");
        return query(cursor, ROW_MAPPER);
    }

    /**
     * Returns the first row that matches all four fields, or null if none matches; the cursor is
     * closed either way.
     */
    public Resource findResource(String userId, String cataId, String key, String personId) {
        Resource resource = null;
        SQLiteDatabase db = dbManager.getReadableDatabase();
        Cursor cursor = db.query("tb_res_course",
                null,
                userCataSnKeyPersonSelection,
                new String[]{userId, cataId, key, personId},
                null,
                null,
                null);
        if (cursor.moveToNext()) {
            resource = ROW_MAPPER.mapRow(cursor);
        }
        cursor.close();
        return resource;
    }

    /**
     * Looks up a row for the current account under the fixed cata_id "100000002"; returns null
     * without querying when the key is null or empty.
     */
    public Resource findResourceByKey(String Key) {
        if (StringUtils3.isEmpty(Key)) {
            return null;
        }
        String userId = AccountManager.getInstance().getCurrentAccount().getUid();
        Resource resource = null;
        SQLiteDatabase db = dbManager.getReadableDatabase();
        Cursor cursor = db.query("tb_res_course",
                null,
                userCataKeySelection,
                new String[]{userId, "100000002", Key},
                null,
                null,
                null);
        if (cursor.moveToNext()) {
            resource = ROW_MAPPER.mapRow(cursor);
        }
        cursor.close();
        return resource;
    }

    /**
     * Returns the stored personid for the key under the fixed cata_id, or "" when an argument is
     * empty, no row matches, or the row's personid is empty.
     */
    public String getPersonIdByKey(String userId, String Key) {
        String personId = "";
        if (StringUtils3.isEmpty(userId) || StringUtils3.isEmpty(Key)) {
            return personId;
        }
        SQLiteDatabase db = dbManager.getReadableDatabase();
        Cursor cursor = db.query("tb_res_course",
                null,
                userCataKeySelection,
                new String[]{userId, "100000002", Key},
                null,
                null,
                null);
        Resource resource = null;
        if (cursor.moveToNext()) {
            resource = ROW_MAPPER.mapRow(cursor);
        }
        cursor.close();
        if (resource != null && !StringUtils3.isEmpty(resource.getPersonId())) {
            personId = resource.getPersonId();
        }
        return personId;
    }

    /**
     * Same lookup as getPersonIdByKey, but the stored key is prefixed with "tea_": for Key "123"
     * it looks for key "tea_123".
     */
    public String getTeacherPersonIdByKey(String userId, String Key) {
        String personId = "";
        if (StringUtils3.isEmpty(userId) || StringUtils3.isEmpty(Key)) {
            return personId;
        }
        SQLiteDatabase db = dbManager.getReadableDatabase();
        Cursor cursor = db.query("tb_res_course",
                null,
                userCataKeySelection,
                new String[]{userId, "100000002", "tea_" + Key},
                null,
                null,
                null);
        Resource resource = null;
        if (cursor.moveToNext()) {
            resource = ROW_MAPPER.mapRow(cursor);
        }
        cursor.close();
        if (resource != null && !StringUtils3.isEmpty(resource.getPersonId())) {
            personId = resource.getPersonId();
        }
        return personId;
    }

    /**
     * Pinning (top_sign 1) sets sn to one below the smallest pinned sn, so pinned rows at sn 0 and
     * -1 give the new row sn -2. Unpinning sets sn back to 0. The order is read before the update,
     * so a row that is already pinned counts itself. Returns the number of rows changed.
     */
    public int updateTopSign(Resource resource) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        ContentValues values = new ContentValues();
        int order = 0;
        if (resource.getTopsign() == 1) {
            order = getLastTopOrder(resource.getOwner());
        }
        values.put("sn", order);
        values.put("top_sign", resource.getTopsign());
        return db.update("tb_res_course",
                values,
                userCataSnKeyPersonSelection,
                new String[]{resource.getOwner(), resource.getCataid(), resource.getKey(), resource.getPersonId()});
    }

    /**
     * Overwrites any personid and courseId already on the resource. A Course gives cpi and id, a
     * Clazz gives cpi and its course's id when that course is set, a FolderInfo gives only cpi,
     * and other contents leave both as "". Returns the new row id, or -1 if the insert fails.
     */
    public long insertResource(Resource resource) {
        Object object = resource.getContents();
        String personId = "";
        String courseId = "";
        if (object instanceof Course) {
            personId = ((Course) object).cpi;
            courseId = ((Course) object).id;
        } else if (object instanceof Clazz) {
            personId = ((Clazz) object).cpi;
            if (((Clazz) object).course != null) {
                courseId = ((Clazz) object).course.id;
            }
        } else if (object instanceof FolderInfo) {
            personId = ((FolderInfo) object).getCpi();
        }
        resource.setPersonId(personId);
        resource.setCourseId(courseId);
        ContentValues values = toContentValues(resource);
        SQLiteDatabase db = dbManager.getWritableDatabase();
        return db.insert("tb_res_course", null, values);
    }

    /**
     * Reports whether a row matches all four fields. Errors while counting are printed and treated
     * as not found, and the cursor is always closed.
     */
    public boolean existsResource(String userId, String cataId, String key, String personId) {
        SQLiteDatabase db = dbManager.getReadableDatabase();
        Cursor cursor = db.query("tb_res_course",
                null,
                userCataSnKeyPersonSelection,
                new String[]{userId, cataId, key, personId},
                null,
                null,
                null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    // One below the smallest order among pinned resources, or 0 if none are pinned.
    public int getLastTopOrder(String userId) {
        // Sorting by ascending sn makes the first row the one with the smallest sn; for pinned sn
        // values -3, -2 and 5 the result is -4.
        String topSql = "SELECT * FROM tb_res_course WHERE " + topSignSelection + " ORDER BY sn ASC";
        SQLiteDatabase db = dbManager.getReadableDatabase();
        Cursor cursor = db.rawQuery(topSql, new String[]{userId, "1"});
        Resource resource = null;
        if (cursor.moveToNext()) {
            resource = ROW_MAPPER.mapRow(cursor);
        }
        cursor.close();
        return resource == null ? 0 : resource.getOrder() - 1;
    }

    // One below the smallest order among unpinned resources, or 0 if there are none.
    public int getLastNormalOrder(String userId) {
        // Uses the same selection as getLastTopOrder but binds "0", so only unpinned rows are
        // scanned.
        String normalSql = "SELECT * FROM tb_res_course WHERE " + topSignSelection + " ORDER BY sn ASC";
        SQLiteDatabase db = dbManager.getReadableDatabase();
        Cursor cursor = db.rawQuery(normalSql, new String[]{userId, "0"});
        Resource resource = null;
        if (cursor.moveToNext()) {
            resource = ROW_MAPPER.mapRow(cursor);
        }
        cursor.close();
        return resource == null ? 0 : resource.getOrder() - 1;
    }

    /**
     * Matches the row by owner, cata_id, key and the derived personid. When the resource's own
     * contents give no personid, both ids are taken from the stored row that findResourceByKey
     * returns for the current account and the fixed cata_id. If no stored row is found, it returns
     * 0 and writes nothing.
     */
    public int updateResource(Resource resource) {
        String personId = "";
        String courseId = "";
        Object object = resource.getContents();
        if (object instanceof Course) {
            personId = ((Course) object).cpi;
            courseId = ((Course) object).id;
        } else if (object instanceof Clazz) {
            personId = ((Clazz) object).cpi;
            if (((Clazz) object).course != null) {
                courseId = ((Clazz) object).course.id;
            }
        } else if (object instanceof FolderInfo) {
            personId = ((FolderInfo) object).getCpi();
        }
        if (StringUtils3.isEmpty(personId)) {
            Resource mResource = findResourceByKey(resource.getKey());
            if (mResource == null) {
                return 0;
            }
            Object object1 = mResource.getContents();
            if (object1 instanceof Course) {
                personId = ((Course) object1).cpi;
                courseId = ((Course) object1).id;
            } else if (object1 instanceof Clazz) {
                personId = ((Clazz) object1).cpi;
                if (((Clazz) object1).course != null) {
                    courseId = ((Clazz) object1).course.id;
                } else {
                    courseId = "";
                }
            } else if (object1 instanceof FolderInfo) {
                personId = ((FolderInfo) object1).getCpi();
            }
        }
        resource.setPersonId(personId);
        resource.setCourseId(courseId);
        SQLiteDatabase db = dbManager.getWritableDatabase();
        ContentValues values = toContentValues(resource);
        return db.update("tb_res_course", values, userCataSnKeyPersonSelection, new String[]{resource.getOwner(), resource.getCataid(), resource.getKey(), personId});
    }

    /**
     * Builds every ContentValues first, then inserts them all in one transaction. db.insert
     * returns -1 for a failed row instead of throwing, so one failed row does not undo the rest.
     */
    public void insertResources(List<Resource> resources) {
        List<ContentValues> valueList = new ArrayList<>();
        for (Resource resource : resources) {
            Object object = resource.getContents();
            String personId = "";
            String courseId = "";
            if (object instanceof Course) {
                personId = ((Course) object).cpi;
                courseId = ((Course) object).id;
            } else if (object instanceof Clazz) {
                personId = ((Clazz) object).cpi;
                if (((Clazz) object).course != null) {
                    courseId = ((Clazz) object).course.id;
                }
            } else if (object instanceof FolderInfo) {
                personId = ((FolderInfo) object).getCpi();
            }
            resource.setPersonId(personId);
            resource.setCourseId(courseId);
            valueList.add(toContentValues(resource));
        }
        SQLiteDatabase db = dbManager.getWritableDatabase();
        db.beginTransaction();
        for (ContentValues values : valueList) {
            db.insert("tb_res_course", null, values);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }


    public List<String> getAllCourseIds() {
        List<String> courseIds = new ArrayList<>();
        Cursor c = null;
        try {
            String uId = AccountManager.getInstance().getCurrentAccount().getUid();
            SQLiteDatabase db = dbManager.getReadableDatabase();

           // Only courseId is read. The result has one entry per row for the current account, with
           // duplicates and nulls kept.
           String sql = "SELECT cata_id, courseId FROM tb_res_course WHERE user_id = ? ";
            c = db.rawQuery(sql, new String[]{uId});
            while (c != null && c.moveToNext()) {
                courseIds.add(c.getString(c.getColumnIndex("courseId")));
            }
        } catch (Exception e) {
            // Any exception, including one from the account lookup, is printed, and the ids
            // collected so far are returned.
            e.printStackTrace();
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return courseIds;
    }

    /**
     * Deletes all rows for userId and inserts the new list inside one transaction, so other
     * readers see either the old set or the new one. Each inserted row keeps its own owner value
     * rather than userId.
     */
    public void replaceResources(String userId, List<Resource> resources) {
        List<ContentValues> valueList = new ArrayList<>();
        for (Resource resource : resources) {
            Object object = resource.getContents();
            String personId = "";
            String courseId = "";
            if (object instanceof Course) {
                personId = ((Course) object).cpi;
                courseId = ((Course) object).id;
            } else if (object instanceof Clazz) {
                personId = ((Clazz) object).cpi;
                if (((Clazz) object).course != null) {
                    courseId = ((Clazz) object).course.id;
                }
            } else if (object instanceof FolderInfo) {
                personId = ((FolderInfo) object).getCpi();
            }
            resource.setPersonId(personId);
            resource.setCourseId(courseId);
            valueList.add(toContentValues(resource));
        }
        SQLiteDatabase db = dbManager.getWritableDatabase();
        db.beginTransaction();
        db.delete("tb_res_course", userSelection, new String[]{userId});
        for (ContentValues values : valueList) {
            db.insert("tb_res_course", null, values);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Removes the row that matches all four fields and returns the count deleted, which is 0 when
     * nothing matches.
     */
    public int deleteResource(String userId, String cataId, String key, String personId) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        return db.delete("tb_res_course",
                userCataSnKeyPersonSelection,
                new String[]{userId, cataId, key, personId});
    }

    /**
     * Removes every row for the user, whatever its cata_id or pin state, and returns how many were
     * deleted.
     */
    public int deleteByUser(String userId) {
        SQLiteDatabase db = dbManager.getWritableDatabase();
        return db.delete("tb_res_course",
                userSelection,
                new String[]{userId});
    }

    /**
     * Reads the same nine columns, by name, that toContentValues writes. It restores the content
     * string but does not set a contents object, so code that derives ids from a stored row
     * depends on how Resource handles that string.
     */
    public static final RowMapper<Resource> ROW_MAPPER = new AbstractRowMapper<Resource>() {

        @Override
        public Resource mapRow(Cursor c) throws SQLiteException {
            Resource resource = new Resource();
            resource.setOwner(getString(c, "user_id"));
            resource.setCataid(getString(c, "cata_id"));
            resource.setKey(getString(c, "key"));
            resource.setContent(getString(c, "content"));
            resource.setOrder(getInt(c, "sn"));
            resource.setCfid(getLong(c, "cfid"));
            resource.setTopsign(getInt(c, "top_sign"));
            resource.setPersonId(getString(c, "personid"));
            resource.setCourseId(getString(c, "courseId"));
            return resource;
        }

    };

    /**
     * Writes all nine columns. An update with these values can therefore also change the key
     * columns that were used to find the row.
     */
    private ContentValues toContentValues(Resource resource) {
        ContentValues values = new ContentValues();
        values.put("user_id", resource.getOwner());
        values.put("cata_id", resource.getCataid());
        values.put("key", resource.getKey());
        values.put("content", resource.getContent());
        values.put("sn", resource.getOrder());
        values.put("cfid", resource.getCfid());
        values.put("top_sign", resource.getTopsign());
        values.put("personid", resource.getPersonId());
        values.put("courseId", resource.getCourseId());
        return values;
    }

}
