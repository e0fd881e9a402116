/*
 * Connects the course manager's resource loading to the contacts search feature. register wraps
 * the SearchCallback in a ResourceListener, starts loading and subscribes the listener to updates.
 * The listener then forwards load start and the manager's full resource list to the callback until
 * unregister removes it.
 */
package app.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.attachment.videoupload.ClazzRepository;
import app.contacts.search.SearchCallback;
import app.contacts.search.SearchFeature;
import app.launch.MyCourseManager;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.chat.ui.ConversationSearchActivity;
import com.elnoren.mobile.resource.Resource;

import java.util.List;

public class ChatSearchBridge implements SearchFeature {
    /**
     * Holds only the most recent listener, so unregister removes just the one created by the
     * latest register call.
     */
    public ResourceListener listener;

    @Override
    public void register(Context context, SearchCallback callback) {
        listener = new ResourceListener(callback);
        MyCourseManager.getInstance().loadResources(context);
        MyCourseManager.getInstance().addUpdateListener(listener);
    }

    @Override
    public List<Clazz> getClazzes(Context context) {
        return ClazzRepository.getInstance(context).getClazzList();
    }

    @Override
    public void prepare(Context context) {
        MyCourseManager.getInstance().loadResources(context);
    }

    @Override
    public void unregister() {
        // Calling unregister before any register is a no-op. The field is not cleared, so a second
        // call removes the same listener again.
        if (listener != null) {
            MyCourseManager.getInstance().removeUpdateListener(listener);
        }
    }

    @Override
    public void openSearch(Activity activity) {
        // Starts the conversation search screen as a plain launch with no result expected.
        activity.startActivity(new Intent(activity, ConversationSearchActivity.class));
    }

    public class ResourceListener implements MyCourseManager.ResourceUpdateListener {
        public SearchCallback delegate;

        public ResourceListener(SearchCallback callback) {
            delegate = callback;
        }

        @Override
        public void onListUpdated(List<Resource> resources) {
            // The resources argument is ignored; the callback always receives the manager's
            // current list from getResources.
            if (delegate != null) {
                delegate.onResult(MyCourseManager.getInstance().getResources());
            }
        }

        @Override
        public void onStart() {
            if (delegate != null) {
                delegate.onStart();
            }
        }
    }
}
