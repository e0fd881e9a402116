package app.contacts.load;

import android.content.Context;
import android.text.TextUtils;

import app.async.AsyncCallback;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.contacts.ContactManager2;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Binds the friend data of the current user to the persons of a list: a person who is a friend
 * (and can be chatted with directly) gets the remark name (alias) of the friend list; a person who
 * is no friend any more loses it. The friend flags come from the loaded friend list, and are
 * changed by setChatFlag when a friend is added or removed.
 * A screen makes one for itself and releases it when it is destroyed: after that no callback is
 * called.
 */
public class ChatCallback {

    public static ChatCallback instance;

    /** uid or puid -> whether the person is a friend; set by setChatFlag. */
    public static Map<String, Boolean> chatFlags = new ConcurrentHashMap<>();

    public Context context;
    public volatile boolean released;

    public static ChatCallback getInstance(Context context) {
        if (instance == null || instance.released) {
            instance = new ChatCallback(context.getApplicationContext());
        }
        return instance;
    }

    public ChatCallback(Context context) {
        this.context = context;
    }

    /**
     * Records whether the person (by uid and puid) is a friend now.
     */
    public void setChatFlag(String uid, String puid, boolean isFriend) {
        if (!TextUtils.isEmpty(uid)) {
            chatFlags.put(uid, isFriend);
        }
        if (!TextUtils.isEmpty(puid)) {
            chatFlags.put(puid, isFriend);
        }
    }

    /**
     * Whether the person is a friend: the flag set last wins; else the loaded friend list decides.
     */
    public boolean isFriend(String uid, String puid) {
        Boolean flag = !TextUtils.isEmpty(puid) ? chatFlags.get(puid) : null;
        if (flag == null && !TextUtils.isEmpty(uid)) {
            flag = chatFlags.get(uid);
        }
        if (flag != null) {
            return flag;
        }
        return findFriend(uid, puid) != null;
    }

    /**
     * The entry of the loaded friend list with the puid (or else the uid), or null.
     */
    public ContactPersonInfo findFriend(String uid, String puid) {
        List<ContactPersonInfo> friends = new ArrayList<>(ContactManager2.friends);
        for (ContactPersonInfo friend : friends) {
            if ((!TextUtils.isEmpty(puid) && TextUtils.equals(puid, friend.getPuid()))
                    || (!TextUtils.isEmpty(uid) && TextUtils.equals(uid, friend.getUid()))) {
                return friend;
            }
        }
        return null;
    }

    /**
     * Binds the friend data to persons in the background, then gives persons to
     * callback.onPostExecute on the main thread.
     */
    public void bindPersons(final List<ContactPersonInfo> persons, final AsyncCallback callback) {
        if (persons == null) {
            return;
        }
        if (callback != null) {
            callback.onPreExecute();
        }
        final List<ContactPersonInfo> copy = new ArrayList<>(persons);
        TaskExecutor.getParallelExecutor().submit(new BackgroundTask<List<ContactPersonInfo>>() {
            @Override
            public List<ContactPersonInfo> doInBackground() {
                for (ContactPersonInfo person : copy) {
                    if (person == null) {
                        continue;
                    }
                    if (!isFriend(person.getUid(), person.getPuid())) {
                        person.setAlias(null);
                        continue;
                    }
                    ContactPersonInfo friend = findFriend(person.getUid(), person.getPuid());
                    if (friend != null && friend != person && !TextUtils.isEmpty(friend.getAlias())) {
                        person.setAlias(friend.getAlias());
                    }
                }
                return copy;
            }
        }).execute(new TaskCallback<List<ContactPersonInfo>>() {
            @Override
            public void onComplete(List<ContactPersonInfo> result) {
                if (!released && callback != null) {
                    callback.onPostExecute(persons);
                }
            }

            @Override
            public void onError(Throwable t) {
                if (!released && callback != null) {
                    callback.onPostExecute(null);
                }
            }
        });
    }

    public void updatePersons(List<ContactPersonInfo> persons, AsyncCallback callback) {
        bindPersons(persons, callback);
    }

    public void loadAvatars(List<ContactPersonInfo> persons, AsyncCallback callback) {
        bindPersons(persons, callback);
    }

    public void save(List<ContactPersonInfo> persons, AsyncCallback callback) {
        bindPersons(persons, callback);
    }

    /**
     * Called when the screen goes away: results still running are dropped.
     */
    public void release() {
        released = true;
    }

    /**
     * Binds the friend data to persons on the calling thread (as bindPersons does in the
     * background) and returns them as a new list.
     */
    public List<ContactPersonInfo> applyAlias(List<ContactPersonInfo> persons) {
        List<ContactPersonInfo> copy = new ArrayList<>();
        if (persons == null) {
            return copy;
        }
        for (ContactPersonInfo person : persons) {
            if (person == null) {
                continue;
            }
            if (!isFriend(person.getUid(), person.getPuid())) {
                person.setAlias(null);
            } else {
                ContactPersonInfo friend = findFriend(person.getUid(), person.getPuid());
                if (friend != null && friend != person && !TextUtils.isEmpty(friend.getAlias())) {
                    person.setAlias(friend.getAlias());
                }
            }
            copy.add(person);
        }
        return copy;
    }
}
