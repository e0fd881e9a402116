package chat.conversation.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elnoren.mobile.chat.MessageSpecies;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

import app.attachment.videoupload.MessageSpeciesManager;

/**
 * The message list of one message category (messages tab rows of type 10). The caller passes the
 * row's id as "messageSpeciesId" (the category's uniqueId, or its id) and its "title"; the page is
 * the category's messageListUrl, with the category's toolbar type, as for rows of type 20.
 */
public class MessageSpeciesFragment extends WebAppViewerFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        String title = args != null ? args.getString("title") : null;
        MessageSpecies species = findSpecies(args);
        if (species != null && !TextUtils.isEmpty(species.getMessageListUrl())) {
            params = new WebViewerParams();
            params.setUrl(species.getMessageListUrl());
            params.setTitle(title != null ? title : species.getName());
            params.setUseClientTool(species.getToolbarType());
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * The loaded category whose uniqueId or id is the "messageSpeciesId" argument, or null.
     */
    public MessageSpecies findSpecies(@Nullable Bundle args) {
        String speciesId = args != null ? args.getString("messageSpeciesId") : null;
        if (TextUtils.isEmpty(speciesId)) {
            return null;
        }
        for (MessageSpecies species : MessageSpeciesManager.getInstance(getContext()).getSpeciesList()) {
            if (speciesId.equals(species.getUniqueId()) || speciesId.equals(String.valueOf(species.getId()))) {
                return species;
            }
        }
        return null;
    }
}
