/*
 * Shows a paged list of the people who have read a topic, built on DataListFragment. Each page URL
 * comes from the topicId and uuid fragment arguments, and rows are drawn by a FriendListAdapter
 * that calls back here for friend validation and uses a shared ChatCallback. The read count from
 * the arguments is written into the header text. Later changes are re-posted on EventBus as a
 * ReadCountEvent. While the fragment is started, follow and friend-update events only redraw the
 * list.
 */
package group.topic.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.BaseAdapter;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;

import app.api.ApiUrls;
import app.contacts.FriendFlowerLoader;
import app.contacts.event.FollowStatusEvent;
import app.contacts.event.FriendUpdateEvent;
import app.contacts.load.ChatCallback;
import app.contacts.person.ContactAdapter;
import app.core.mobile.datalist.DataListFragment;
import app.util2.StringUtils3;
import note.detail.FriendListAdapter;
import note.event.ReadCountEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ContactFlowerFragment extends DataListFragment<ContactPersonInfo> implements ContactAdapter.ContactActionListener {
    /**
     * Request code sent to ValidateFriendActivity; onActivityResult redraws the list only when
     * this code comes back with RESULT_OK.
     */
    public static final int REQUEST_VALIDATE = 0xfe33;

    /**
     * Filled from the "topicId" and "uuid" arguments in onActivityCreated; buildUrl adds only
     * these two values to the page parameters.
     */
    public String topicId;
    public String uuid;
    /**
     * Starts as the "readCount" argument (0 if that key is missing) and is overwritten with
     * totalCount in onReadCountChanged.
     */
    public int readCount;
    public FriendFlowerLoader topicHelper;
    /**
     * Handed to the adapter in createAdapter and released in onDestroy, so it must be created
     * before the adapter is built.
     */
    public ChatCallback flowerHelper;

    /**
     * Walks a snapshot copy of dataList and keeps the people whose flower data is still null, in
     * list order.
     */
    private List<ContactPersonInfo> getPersonsWithoutFlower() {
        List<ContactPersonInfo> persons = new ArrayList<ContactPersonInfo>();
        List<ContactPersonInfo> myDatas = new ArrayList<ContactPersonInfo>(dataList);
        for (ContactPersonInfo item : myDatas) {
            if (item.getUserFlowerData() == null) {
                persons.add(item);
            }
        }
        return persons;
    }

    @Override
    public void requestFriendValidation(ContactPersonInfo person, boolean addFriend) {
        // ValidateFriendActivity receives the negation of addFriend as its last argument; its
        // answer comes back through onActivityResult under REQUEST_VALIDATE.
        ValidateFriendActivity.startForResult(activity, REQUEST_VALIDATE, person.getUid(), !addFriend);
    }

    @Override
    public String buildUrl(String url, int page, int pageSize) {
        // page and pageSize come from the base class and go straight into the read-person URL.
        return ApiUrls.topicReadPersonUrl(topicId, uuid, url, page, pageSize);
    }

    @Override
    public BaseAdapter createAdapter() {
        ContactAdapter mAdapter = new FriendListAdapter(activity, dataList);
        // The listener and the ChatCallback are attached here, so flowerHelper must already exist
        // when the base class asks for the adapter.
        mAdapter.setActionListener(this);
        mAdapter.setChatCallback(flowerHelper);
        return mAdapter;
    }

    @Override
    public Class<ContactPersonInfo> getItemClass() {
        return ContactPersonInfo.class;
    }

    /**
     * 刷新 adapter
     */
    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        topicId = getArguments().getString("topicId");
        uuid = getArguments().getString("uuid");
        readCount = getArguments().getInt("readCount");
        // setReadCount writes into header, so the header must already be built when this line
        // runs.
        setReadCount(readCount);
        topicHelper = new FriendFlowerLoader(activity);
        flowerHelper = new ChatCallback(activity);
        // Arguments and helpers are set before the base call, because createAdapter and buildUrl
        // read them if the base class calls them from there.
        super.onActivityCreated(savedInstanceState);
        // Uses adapter, so super.onActivityCreated must have created it first.
        refreshAdapter();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_VALIDATE && resultCode == Activity.RESULT_OK) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // The ChatCallback is released before the base teardown runs.
        flowerHelper.release();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration in onStart is paired with unregistration in onStop, so the @Subscribe
        // handlers run only while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * state不为0时为新的已读数，用于刷新已读数
     */
    @Override
    public void onReadCountChanged(int state) {
        // readCount always takes totalCount, and a nonzero state changes only the header. Example:
        // with totalCount 12 and state 0, the header is unchanged and the event carries 12. With
        // state 15, the header shows 15 and the event still carries 12.
        readCount = totalCount;
        if (state != 0) {
            setReadCount(state);
        }
        EventBus.getDefault().post(new ReadCountEvent(topicId, readCount, 1));
        refreshAdapter();
    }

    /**
     * 关注时改变状态
     */
    @Subscribe
    public void updateFollowState(FollowStatusEvent event) {
        // Events can arrive before the adapter exists, so a null adapter is skipped.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 好友信息变化时刷新
     */
    @Subscribe
    public void updateFriendInfo(FriendUpdateEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置已读数
     */
    public void setReadCount(int readCount) {
        // For 8 this gives "8 " followed by the readcount string resource.
        String readRemind = readCount + " " + getString(R.string.topiclist_code_readcount);
        header.infoView.setText(readRemind);
    }

    /**
     * For each flower, only the first person whose puid matches by StringUtils3.isEqual gets the
     * flower count; the break skips any later duplicates in the list.
     */
    private void applyFlowers(List<UserFlower> datas) {
        List<ContactPersonInfo> myDatas = new ArrayList<ContactPersonInfo>(dataList);
        for (UserFlower flower : datas) {
            for (ContactPersonInfo itemInfo : myDatas) {
                if (StringUtils3.isEqual(itemInfo.getPuid(), flower.getPuid())) {
                    if (StringUtils3.isEmpty(itemInfo.getPuid())) {
                        itemInfo.setPuid(flower.getPuid());
                    }
                    itemInfo.setUserFlowerData(flower.getCount());
                    break;
                }
            }
        }
    }
}
