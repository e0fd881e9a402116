package app.attachment.videoupload;

import android.content.Context;

import com.elnoren.mobile.chat.MessageSpecies;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.google.gson.reflect.TypeToken;

import app.api.ApiUrls;
import app.base2.AppBaseConfig;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.imaging.GsonProvider;
import app.net.http.HttpHelper;
import app.notice.db.NoticeDao2;

import java.util.ArrayList;
import java.util.List;

/**
 * The message categories of the messages tab and their unread counts. The list is loaded from
 * the server; every instance works on the same loaded list, so a count changed through one
 * instance is seen through all.
 */
public class MessageSpeciesManager {
    /**
     * Category type of the inbox (notices).
     */
    public static final int TYPE_INBOX = 3;

    public static MessageSpeciesManager instance;
    public static List<MessageSpecies> speciesList = new ArrayList<>();
    public static MessageSpecies inboxSpecies = newInbox();
    public static boolean loaded;
    public static boolean loading;
    public Context context;

    public MessageSpeciesManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MessageSpeciesManager getInstance(Context context) {
        if (instance == null) {
            instance = new MessageSpeciesManager(context);
        }
        return instance;
    }

    private static MessageSpecies newInbox() {
        MessageSpecies inbox = new MessageSpecies();
        inbox.setType(TYPE_INBOX);
        return inbox;
    }

    /**
     * Loads the category list of the current user. Without force, a list that is already loaded
     * is kept; a load already running is never started twice.
     */
    public void loadSpecies(boolean force) {
        synchronized (MessageSpeciesManager.class) {
            if (loading || (loaded && !force)) {
                return;
            }
            loading = true;
        }
        TaskExecutor.getInstance()
                .submit(new BackgroundTask<TData<List<MessageSpecies>>>() {
                    @Override
                    public TData<List<MessageSpecies>> doInBackground() throws Exception {
                        String url = ApiUrls.getMessageSpeciesUrl(AccountManager.getInstance().getCurrentAccount().getPuid());
                        String text = HttpHelper.getText(url, new AppBaseConfig().getRequestHeader());
                        return GsonProvider.getGson().fromJson(text, new TypeToken<TData<List<MessageSpecies>>>() {
                        }.getType());
                    }
                }).start(new TaskCallback<TData<List<MessageSpecies>>>() {
            @Override
            public void onComplete(TData<List<MessageSpecies>> data) {
                loading = false;
                if (data != null && data.getResult() == 1 && data.getData() != null) {
                    setSpecies(data.getData());
                }
            }

            @Override
            public void onError(Throwable e) {
                loading = false;
            }
        });
    }

    /**
     * The inbox entry is kept apart from the other categories; a list without one keeps an empty
     * inbox.
     */
    public static synchronized void setSpecies(List<MessageSpecies> list) {
        List<MessageSpecies> others = new ArrayList<>();
        MessageSpecies inbox = null;
        for (MessageSpecies species : list) {
            if (species == null) {
                continue;
            }
            if (species.getType() == TYPE_INBOX && inbox == null) {
                inbox = species;
            } else {
                others.add(species);
            }
        }
        inboxSpecies = inbox != null ? inbox : newInbox();
        speciesList = others;
        loaded = true;
    }

    public List<MessageSpecies> getSpeciesList() {
        return speciesList;
    }

    public MessageSpecies getInboxSpecies() {
        return inboxSpecies;
    }

    /**
     * The loaded category of the given type, or null.
     */
    public static synchronized MessageSpecies findByType(int type) {
        if (type == TYPE_INBOX) {
            return inboxSpecies;
        }
        for (MessageSpecies species : speciesList) {
            if (species.getType() == type) {
                return species;
            }
        }
        return null;
    }

    /**
     * One message of the category was read.
     */
    public void decrementUnreadByType(int type) {
        decrementUnreadByAmount(type, 1);
    }

    /**
     * The unread count never goes below 0.
     */
    public void decrementUnreadByAmount(int type, int amount) {
        synchronized (MessageSpeciesManager.class) {
            MessageSpecies species = findByType(type);
            if (species != null) {
                species.setNoRead(Math.max(0, species.getNoRead() - amount));
            }
        }
    }

    /**
     * Raises or lowers the inbox unread count by count.
     */
    public void adjustDefaultUnread(int count, boolean increase) {
        synchronized (MessageSpeciesManager.class) {
            if (increase) {
                inboxSpecies.setNoRead(inboxSpecies.getNoRead() + count);
            } else {
                inboxSpecies.setNoRead(Math.max(0, inboxSpecies.getNoRead() - count));
            }
        }
    }

    /**
     * Category type of the reminders.
     */
    public static final int TYPE_REMIND = 13;

    /**
     * The unread count of all categories, inbox included.
     */
    public int getUnreadCount() {
        synchronized (MessageSpeciesManager.class) {
            int count = inboxSpecies.getNoRead();
            for (MessageSpecies species : speciesList) {
                count += species.getNoRead();
            }
            return count;
        }
    }

    /**
     * The unread count of the reminder category, 0 when it is not loaded.
     */
    public int getRemindCount() {
        MessageSpecies species = findByType(TYPE_REMIND);
        return species != null ? species.getNoRead() : 0;
    }

    /**
     * Sets the inbox unread count from the notices stored locally that still show a red dot.
     */
    public void refreshUnreadCount() {
        int count = NoticeDao2.getInstance(context).countUnreadRedDot();
        synchronized (MessageSpeciesManager.class) {
            inboxSpecies.setNoRead(count);
        }
    }

    /**
     * Marks every category read, inbox included.
     */
    public void clearAllUnread() {
        synchronized (MessageSpeciesManager.class) {
            inboxSpecies.setNoRead(0);
            for (MessageSpecies species : speciesList) {
                species.setNoRead(0);
            }
        }
    }

    /**
     * Marks every category read except the inbox, whose notices are read one by one.
     */
    public void clearUnread() {
        synchronized (MessageSpeciesManager.class) {
            for (MessageSpecies species : speciesList) {
                species.setNoRead(0);
            }
        }
    }

    /**
     * Marks the category of the given type read.
     */
    public void clearSpeciesUnread(int type) {
        synchronized (MessageSpeciesManager.class) {
            MessageSpecies species = findByType(type);
            if (species != null) {
                species.setNoRead(0);
            }
        }
    }

    /**
     * Marks every notice of the inbox read, the stored red dots as well.
     */
    public void clearNoticeUnread() {
        NoticeDao2.getInstance(context).markAllRedDotRead();
        clearSpeciesUnread(TYPE_INBOX);
    }

    /**
     * Marks read the category whose unique id is id.
     */
    public void clearUnreadById(String id) {
        synchronized (MessageSpeciesManager.class) {
            for (MessageSpecies species : speciesList) {
                if (id != null && id.equals(species.getUniqueId())) {
                    species.setNoRead(0);
                }
            }
        }
    }

    public void clearUnreadByIds(List<String> ids) {
        for (String id : ids) {
            clearUnreadById(id);
        }
    }

    /**
     * Marks a load as running (or not), so loadSpecies does not start a second one meanwhile.
     */
    public void setLoading(boolean loading) {
        synchronized (MessageSpeciesManager.class) {
            MessageSpeciesManager.loading = loading;
        }
    }

    /**
     * Loads the category list again from the server.
     */
    public void refresh() {
        setLoading(false);
        loadSpecies(true);
    }
}
