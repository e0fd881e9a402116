package app.group.dynamic;

import android.arch.lifecycle.LiveData;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.personalinfo.dynamic.module.Subject;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoListData;

import app.net.Resource2;

import java.util.List;

import p.b_2;
import p.r.f_2;
import p.r.t_2;

/**
 * Retrofit-style service: f_2 marks the relative path of each call and t_2 names each query
 * parameter.
 */
public interface SubjectApi {

    @f_2("apis/data/getDataListByPuid")
    b_2<DataModel<VideoListData>> getVideoList(
            @t_2("myPuid") String myPuid,
            @t_2("puid") String puid
    );

    @f_2("service/subjectInterface/getSubjectByPuid")
    b_2<DataModel<List<Subject>>> getSubjectList(
            @t_2("puid") String puid,
            @t_2("enc") String enc,
            @t_2("published") int published
    );

    /**
     * Same endpoint as getSubjectList, with start and size added for paging; the result is
     * delivered through LiveData.
     */
    @f_2("service/subjectInterface/getSubjectByPuid")
    LiveData<Resource2<DataModel<List<Subject>>>> getSubjectsLive(
            @t_2("puid") String puid,
            @t_2("enc") String enc,
            @t_2("published") int published,
            @t_2("start") int start,
            @t_2("size") int size
    );
}
