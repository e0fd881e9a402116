/*
 * Loads the group list from GroupManager and hands it to a DataCallback, registering a change
 * listener with the manager as soon as it is built. startLoad reads the manager's current groups
 * once and delivers them to the callback. If that list is empty and no load has finished, it also
 * asks the manager to load. Keyword load and refresh notifications mark loading finished, then
 * re-read and deliver the list; loadGroups only sets the flag, and refreshGroups does nothing.
 * unregisterListener detaches the listener again.
 */
package app.group.listing;

import android.content.Context;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;

import app.callback.DataCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 完整的组加载实现
 * 1,监听组变化
 * 2,返回初始化加载,回调
 */
public class GroupListLoader  {

    public Context context;

    public boolean loading = false;

    public List<Group> groups = new ArrayList<>();

    public BaseGroupLoader changeListener;

    public DataCallback<Group> callback;

    public boolean loadFinished = false;

    public GroupListLoader(DataCallback<Group> callback, Context context){
        this.callback = callback;
        this.context = context;
        changeListener = new GroupChangeListener(context);
        GroupManager.getInstance(context).addListener(changeListener);
    }

    public class GroupChangeListener extends BaseGroupLoader{

        public GroupChangeListener(Context context){
            super(context);
        }

        @Override
        public void refreshGroups(GroupManager.LoadMode loadMode) {

        }

        @Override
        public void loadGroups(GroupManager.LoadMode loadMode) {
            loadFinished = true;

        }

        @Override
        public void refreshGroupsByKeyword(GroupManager.LoadMode loadMode, String keywords) {
            loadFinished = true;
            GroupListLoader.this.refreshGroups();
        }

        @Override
        public void loadGroupsByKeyword(GroupManager.LoadMode loadMode, String keywords) {
            loadFinished = true;
            GroupListLoader.this.refreshGroups();
        }
    }

    private void refreshGroups(){
        groups = GroupManager.getInstance(context).getGroups();
        // loadFinished stops a repeat load request: once a listener callback has set it, an empty
        // list is delivered as it is.
        if(groups.isEmpty() && !loadFinished){
            requestLoad();
        }
        callback.onDataLoaded(groups);
    }

    private void requestLoad(){
        GroupManager.getInstance(context).loadGroups(context, GroupManager.LoadMode.LOAD);
    }

    public void unregisterListener(){
        GroupManager.getInstance(context).removeListener(changeListener);
    }


    public void startLoad(){
        // Lets startLoad run only once per instance; this class never sets loading back to false.
        if(loading){
            return ;
        }
        loading = true;
        refreshGroups();


    }




}
