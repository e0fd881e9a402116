/*
 * Extends MutableLiveData so that an observer added through observe receives only values set after
 * it registers, not the value already held. observe sets LiveData's private mDispatchingValue flag
 * by reflection, so any dispatch that super.observe starts for an already active owner returns
 * early. syncLastVersion then copies mVersion into the new wrapper's mLastVersion, and a finally
 * block restores both dispatch flags to their saved values. If the reflective steps fail, the
 * error is logged and registration goes ahead as in plain LiveData.
 */
package app.punch.quick;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.util.Log;

import app.cache.store.Logger2;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * 注册观察者时通过反射同步 mLastVersion，使新观察者不会收到注册前的数据
 */
public class BusMutableLiveData<T> extends MutableLiveData<T> {
    /**
     * Invokes get on the private mObservers map, which returns a Map.Entry, to find the wrapper
     * that super.observe stored for this observer. It then writes the current mVersion into that
     * wrapper's mLastVersion. LiveData skips an observer whose last version already equals
     * mVersion, so the held value is not delivered. It throws if the observer has no entry, so it
     * must run after registration.
     */
    private void syncLastVersion(Observer<? super T> observer) throws Exception {
        // 通过 mObservers 获取 LifecycleBoundObserver
        Field mObserversField = LiveData.class.getDeclaredField("mObservers");
        mObserversField.setAccessible(true);
        // 获取到这个成员变量的对象
        Object mObserversObject = mObserversField.get(this);
        // 得到map对象的class对象
        Class<?> mObserversClass = mObserversObject.getClass();
        // 获取到mObservers对象的get方法
        Method get = mObserversClass.getDeclaredMethod("get", Object.class);
        get.setAccessible(true);
        // 执行get方法
        Object invokeEntry = get.invoke(mObserversObject, observer);
        Object objectWrapper = null;
        if (invokeEntry instanceof Map.Entry) {
            objectWrapper = ((Map.Entry<?, ?>) invokeEntry).getValue();
        }
        if (objectWrapper == null) {
            throw new RuntimeException("objectWrapper is null");
        }
        // 这个是LifecycleBoundObserver的基类，获取mLastVersion
        Class<?> objectWrapperClass = objectWrapper.getClass();
        // getDeclaredField does not search superclasses, so the field is looked up on the
        // wrapper's direct parent class.
        Class<?> superclass = objectWrapperClass.getSuperclass();
        Field mLastVersionField = superclass.getDeclaredField("mLastVersion");
        mLastVersionField.setAccessible(true);
        // 获取liveData的父类的mVersion字段值
        Field mVersionField = LiveData.class.getDeclaredField("mVersion");
        mVersionField.setAccessible(true);
        // 获取mVersion字段的值
        Object mVersion = mVersionField.get(this);
        // 赋值给mLastVersion字段
        mLastVersionField.set(objectWrapper, mVersion);
    }

    /**
     * 注册观察者后同步版本号，避免收到注册前的数据
     */
    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<T> observer) {
        // These stay null if the reflective setup fails, which tells the finally block there is
        // nothing to restore.
        Field dispatchingField = null;
        Field invalidatedField = null;
        Object wasDispatching = null;
        Object wasInvalidated = null;
        try {
            // Holds back the synchronous dispatch inside super.observe until the version is synced.
            Field dField = LiveData.class.getDeclaredField("mDispatchingValue");
            Field iField = LiveData.class.getDeclaredField("mDispatchInvalidated");
            dField.setAccessible(true);
            iField.setAccessible(true);
            // Saved so that a dispatch already running when observe is called sees its own flags
            // again afterwards.
            wasDispatching = dField.get(this);
            wasInvalidated = iField.get(this);
            dField.set(this, true);
            dispatchingField = dField;
            invalidatedField = iField;
        } catch (Exception e) {
            Logger2.getLogger().e("BusMutableLiveData", Log.getStackTraceString(e));
        }
        try {
            super.observe(owner, observer);
            try {
                syncLastVersion(observer);
            } catch (Exception e) {
                Logger2.getLogger().e("BusMutableLiveData", Log.getStackTraceString(e));
            }
        } finally {
            if (dispatchingField != null) {
                try {
                    dispatchingField.set(this, wasDispatching);
                    invalidatedField.set(this, wasInvalidated);
                } catch (Exception e) {
                    Logger2.getLogger().e("BusMutableLiveData", Log.getStackTraceString(e));
                }
            }
        }
    }
}
