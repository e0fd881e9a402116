/*
 * Loads the current account's channel list from the recommend repository, keeps it in channels and
 * channelTypes, and publishes a display list through channelResult. The display list is a copy of
 * channels with a sort entry appended once there are at least two channels. Both loadChannels and
 * updateChannels post to the same LiveData. updateChannels lets a caller replace the order
 * locally, and it keeps channelTypes in step without a new request.
 */
package com.elnoren.mobile.study.home.mainpage2.microread.channel.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelTypes;
import com.elnoren.mobile.study.home.mainpage.bean.ResponseData;
import com.elnoren.study.account.AccountManager;

import errors.ErrorMessages;
import app.net.Resource2;
import app.home.recommend2.RecommendRepository;

import java.util.ArrayList;
import java.util.List;

public class MicroReadChannelViewModel extends AndroidViewModel {
    public MediatorLiveData<DataModel<List<ChannelItem>>> channelResult = new MediatorLiveData<>();
    public ArrayList<ChannelItem> channels = new ArrayList<>();
    public ChannelTypes channelTypes;

    public MicroReadChannelViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Built anew for each display list and never put into channels, so the stored list holds only
     * real channels.
     */
    private ChannelItem createSortItem() {
        return new ChannelItem(Integer.MAX_VALUE, getApplication().getString(R.string.sort));
    }

    public void loadChannels() {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        LiveData<Resource2<ResponseData<ChannelTypes>>> dataResource = RecommendRepository.getInstance().fetchChannelTypes(puid);
        channelResult.addSource(dataResource, new Observer<Resource2<ResponseData<ChannelTypes>>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseData<ChannelTypes>> resourceData) {
                // Loading updates are ignored; the source stays attached until a success or error
                // arrives.
                if (resourceData.isLoading()) {
                    return;
                }
                channelResult.removeSource(dataResource);
                // This model is posted for every non-loading update. A success with null data
                // posts it with nothing set.
                DataModel<List<ChannelItem>> dataModel = new DataModel<>();
                if (resourceData.isSuccess()) {
                    if (resourceData.data != null) {
                        if (resourceData.data.isStatus()) {
                            channelTypes = resourceData.data.getData();
                            // Clearing first makes a reload replace the old list rather than
                            // append to it. A null ChannelTypes or channel list leaves channels
                            // empty.
                            channels.clear();
                            if (channelTypes != null && channelTypes.getChannels() != null) {
                                channels.addAll(channelTypes.getChannels());
                            }
                            dataModel.setResult(1);

                            // The copy keeps the sort entry out of channels. With 3 channels the
                            // posted list has 4 items, the last being the sort entry. With 1
                            // channel it has just that one item and no sort entry.
                            List<ChannelItem> channelItems = new ArrayList<>(channels);
                            if (channelItems.size() >= 2) {
                                channelItems.add(createSortItem());
                            }
                            dataModel.setData(channelItems);

                        } else {
                            // The server answered but flagged failure, so its own message is
                            // passed on instead of data.
                            dataModel.setErrorMsg(resourceData.data.getMsg());
                        }
                    }
                } else if (resourceData.isError()) {
                    dataModel.setErrorMsg(ErrorMessages.toUserMessage(resourceData.error));
                }
                channelResult.postValue(dataModel);
            }
        });

    }

    public List<ChannelItem> getChannels() {
        return channels;
    }

    public LiveData<DataModel<List<ChannelItem>>> getChannelResult() {
        return channelResult;
    }

    public ChannelTypes getChannelTypes(){
        return channelTypes;
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }

    /**
     * A null list is ignored, and nothing is posted.
     */
    public void updateChannels(List<ChannelItem> channelItems) {
        if (channelItems != null) {
            channels.clear();
            channels.addAll(channelItems);
            if (channelTypes != null) {
                // Passes the caller's list on, so getChannelTypes reflects the new order as well.
                channelTypes.setChannels(channelItems);
            }
            DataModel<List<ChannelItem>> dataModel = new DataModel<>();
            dataModel.setResult(1);

            List<ChannelItem> listItems = new ArrayList<>(channels);
            if (listItems.size() >= 2) {
                listItems.add(createSortItem());
            }
            dataModel.setData(listItems);

            // Uses the same result code and sort-entry rule as loadChannels, so observers treat
            // both paths alike.
            channelResult.postValue(dataModel);
        }
    }
}
