package app.core.feature.note;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.note.bean.NoteRecyclebinResouceCount;
import com.gartetor.to.TData;

import app.net.Resource2;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 笔记回收站的统计接口
 */
public interface NoteRecycleApi {

    /**
     * 回收站中资源(笔记和笔记本)的数量
     */
    @GET("apis/recyclebin/getResourceCount")
    LiveData<Resource2<TData<NoteRecyclebinResouceCount>>> getRecycleCount(@Query("puid") String puid);
}
