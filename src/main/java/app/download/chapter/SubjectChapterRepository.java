package app.download.chapter;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.elnoren.mobile.downloadspecial.bean.ChildrenBean;
import com.elnoren.mobile.downloadspecial.bean.SubjectChapterItem;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiUrls;
import app.download.loader.ChapterLoader;
import app.imaging.GsonProvider;
import app.net.Resource2;

/**
 * 加载专题的章节目录，按目录顺序展开成一列 SubjectChapterItem (章在前，其下的节紧随其后)，
 * 每个章节作为一个网页资源供选择。
 */
public class SubjectChapterRepository {

    /** 网页链接资源的目录 id */
    public static final String CATA_ID_WEB = "100000015";

    private static SubjectChapterRepository instance;

    public static synchronized SubjectChapterRepository getInstance() {
        if (instance == null) {
            instance = new SubjectChapterRepository();
        }
        return instance;
    }

    public LiveData<Resource2<List<SubjectChapterItem>>> loadChapters(final String specialId) {
        final MutableLiveData<Resource2<List<SubjectChapterItem>>> result = new MutableLiveData<>();
        ChapterLoader loader = new ChapterLoader(ApiUrls.specialChaptersUrl(specialId));
        loader.setCallback(new ChapterLoader.ChapterLoadCallback() {
            @Override
            public void start() {
                result.setValue(Resource2.<List<SubjectChapterItem>>loading());
            }

            @Override
            public void success(ArrayList<ChildrenBean> chapters, String type) {
                List<SubjectChapterItem> items = new ArrayList<>();
                addItems(specialId, chapters, 1, items);
                result.setValue(Resource2.success(items));
            }

            @Override
            public void error(String message) {
                result.setValue(Resource2.<List<SubjectChapterItem>>error(new Exception(message), null));
            }
        });
        loader.load();
        return result;
    }

    private void addItems(String specialId, List<ChildrenBean> chapters, int layer, List<SubjectChapterItem> items) {
        if (chapters == null) {
            return;
        }
        for (ChildrenBean chapter : chapters) {
            // The server's layer wins; a missing one is taken from the depth in the tree.
            int itemLayer = chapter.getLayer() > 0 ? chapter.getLayer() : layer;
            items.add(new SubjectChapterItem(itemLayer, toResource(specialId, chapter)));
            addItems(specialId, chapter.getChildren(), itemLayer + 1, items);
        }
    }

    private Resource toResource(String specialId, ChildrenBean chapter) {
        ResWeb resWeb = new ResWeb();
        resWeb.setResTitle(chapter.getName());
        resWeb.setResUrl(chapter.getDownUrl());
        Resource resource = new Resource();
        resource.setCataid(CATA_ID_WEB);
        resource.setKey(specialId + "_" + chapter.getId());
        resource.setContent(GsonProvider.get().toJson(resWeb));
        resource.setContents(resWeb);
        return resource;
    }
}
