package com.elnoren.mobile.course.persistence.db;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Transformations;
import android.content.Context;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.study.account.AccountManager;

import app.datalist.ThreadPools;
import course.remote.db.ClazzCacheDao;

/**
 * Reads and writes the current user's cached classes (ClazzCache rows) as Clazz objects that
 * carry their course.
 */
public class ClazzCacheRepository {

    public static ClazzCacheRepository instance;
    public ClazzCacheDao dao;

    public ClazzCacheRepository(Context context) {
        dao = ClazzCacheDatabase.getInstance(context.getApplicationContext()).getClazzCacheDao();
    }

    public static synchronized ClazzCacheRepository getInstance(Context context) {
        if (instance == null) {
            instance = new ClazzCacheRepository(context);
        }
        return instance;
    }

    /**
     * The cached class clazzId of the current user; null while none is cached.
     */
    public LiveData<Clazz> load(String clazzId) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        return Transformations.map(dao.queryLiveByClazz(puid, clazzId), ClazzCacheRepository::toClazz);
    }

    /**
     * Caches clazz with its course for the current user, in the background. A class without a
     * course id is not cached.
     */
    public void save(Clazz clazz) {
        if (clazz == null || clazz.course == null || clazz.course.id == null || clazz.id == null) {
            return;
        }
        final ClazzCache entry = fromClazz(clazz, AccountManager.getInstance().getAccount().getPuid());
        ThreadPools.get().execute(new Runnable() {
            @Override
            public void run() {
                dao.insert(entry);
            }
        });
    }

    public static Clazz toClazz(ClazzCache cache) {
        if (cache == null) {
            return null;
        }
        Course course = new Course();
        course.id = cache.courseId;
        course.name = cache.courseName;
        course.teacherfactor = cache.teacherfactor;
        course.imageurl = cache.imgUrl;
        course.role = cache.role;
        course.fid = cache.fid;
        course.personid = cache.personid;
        course.isMirror = cache.isMirror ? 1 : 0;
        Clazz clazz = new Clazz();
        clazz.id = cache.classId;
        clazz.name = cache.clazzName;
        clazz.chatid = cache.chatid;
        clazz.bbsid = cache.bbsid;
        clazz.courseid = cache.courseId;
        clazz.course = course;
        return clazz;
    }

    public static ClazzCache fromClazz(Clazz clazz, String puid) {
        Course course = clazz.course;
        ClazzCache cache = new ClazzCache();
        cache.puid = puid == null ? "" : puid;
        cache.classId = clazz.id;
        cache.courseId = course.id;
        cache.clazzName = clazz.name;
        cache.chatid = clazz.chatid;
        cache.bbsid = clazz.bbsid;
        cache.courseName = course.name;
        cache.teacherfactor = course.teacherfactor;
        cache.imgUrl = course.imageurl;
        cache.role = course.role;
        cache.fid = course.fid;
        cache.personid = course.personid;
        cache.isMirror = course.isMirror == 1;
        cache.updateTime = System.currentTimeMillis();
        return cache;
    }
}
