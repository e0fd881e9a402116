/*
 * Caches cloud-drive file lists in the Room database and serves them back, and also makes one
 * network lookup of question counts for a file. Callers get a process-wide instance from
 * getInstance. cacheFiles stamps each file with its user, cloud type and cfid, wipes the matching
 * rows and inserts the new ones on an IO thread, while observeFiles reads that same key once.
 * replaceFiles does the same wipe and insert, but on the caller's thread and without stamping.
 */
package cloud.belrafen.repo;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.dalnetia.QuestionInfo;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.persistence.db.CloudListDatabase;

import app.dalnetia.api.DalneTiaApi;
import app.dalnetia.mirror.PanConfig;
import app.config.ApiHosts;
import app.net.ApiClient;
import app.net.Resource2;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.Nullable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.List;

/**
 * 云盘数据仓库
 */
public class DalneTiaRepository {

    private CloudListDatabase database;
    public static volatile DalneTiaRepository instance;

    public DalneTiaRepository(Context context) {
        database = CloudListDatabase.getInstance(context);
    }

    /**
     * Uses double-checked locking on the volatile field; the context only matters on the first
     * call, and later calls return the instance built from it.
     */
    public static DalneTiaRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (DalneTiaRepository.class) {
                if (instance == null) {
                    instance = new DalneTiaRepository(context);
                }
            }
        }

        return instance;
    }

    public void cacheFiles(final String userId, final int cloudType,
                           final String cfid, final List<DalneTiaFile1> files) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // Stamping the keys makes the inserted rows match the WHERE clause used by
                // queryFiles and deleteFiles.
                for (DalneTiaFile1 file : files) {
                    file.setCfid(cfid);
                    file.setCloudUserId(userId);
                    file.setCloudType(cloudType);
                }
                // Deleting first drops files that are no longer in the new list, so the cache
                // mirrors the latest listing.
                database.dalneTiaFileDao()
                        .deleteFiles(userId, cloudType, cfid);
                database.dalneTiaFileDao()
                        .insertFiles(files);
                emitter.onNext(true);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        // 不用处理
                    }
                });
    }

    /**
     * 获取文件列表
     */
    synchronized public LiveData<List<DalneTiaFile1>> observeFiles(
            String userId, int cloudType, String cfid) {
        final MediatorLiveData<List<DalneTiaFile1>> result = new MediatorLiveData<>();

        final LiveData<List<DalneTiaFile1>> source = database
                .dalneTiaFileDao()
                .queryFiles(userId, cloudType, cfid);
        result.addSource(source, new Observer<List<DalneTiaFile1>>() {
            @Override
            public void onChanged(@Nullable List<DalneTiaFile1> data) {
                // Detaching after the first value makes the result a one-shot snapshot, so later
                // writes such as a following cacheFiles do not reach its observers.
                result.removeSource(source);
                result.postValue(data);
            }
        });

        return result;
    }

    /**
     * Runs on the calling thread and stores files as given, so they must already carry a matching
     * user id, cloud type and cfid to be found by observeFiles.
     */
    synchronized public void replaceFiles(final String userId,
                                          final int cloudType,
                                          final String cfid,
                                          final List<DalneTiaFile1> files) {
        database.dalneTiaFileDao()
                .deleteFiles(userId, cloudType, cfid);
        database.dalneTiaFileDao()
                .insertFiles(files);
    }

    public LiveData<Resource2<DataModel<QuestionInfo>>> fetchQuestionNum(
            final DalneTiaFile1 file
    ) {
        // The path is appended straight to questionHost, so that host must end with a slash.
        String url = ApiHosts.questionHost + "que/question-num";
        return ApiClient
                .getInstance()
                .baseUrl(PanConfig.panUrl)
                .create(DalneTiaApi.class)
                .getQuestionInfo(
                        url,
                        file.getPuid(),
                        file.getResid(),
                        file.getObjectId()
                );
    }

}
