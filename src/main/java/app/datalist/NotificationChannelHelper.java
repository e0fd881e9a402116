/*
 * Registers the app's notification channels on API level O and later: buildChannels makes four
 * channels from NotificationChannelInfo entries, each through buildChannel, and createChannels
 * registers them with the NotificationManager. When isVivoDevice is true, createChannels also
 * registers CHANNEL_VPUSH unless one of the four built channels passes isVivoChannel. The channel
 * methods carry @RequiresApi(O), so callers must check the SDK level before calling them.
 */
package app.datalist;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;

import com.elnoren.mobile.common.NotificationChannelInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class NotificationChannelHelper {

    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void createChannels(final Context context) {
                NotificationManager notificationManager = (NotificationManager)
                        context.getSystemService(Context.NOTIFICATION_SERVICE);
                List<NotificationChannel> channels = buildChannels();
                // Registering an id that already exists only updates its name and description, so
                // repeated calls keep any user changes to sound and importance.
                for (int i = 0; i < channels.size(); i++) {
                    NotificationChannel channel = channels.get(i);
                    notificationManager.createNotificationChannel(channel);
                }

                // on vivo devices, add the vivo push channel when none of the built channels is it
                boolean hasVivoChannel = false;
                for (NotificationChannel channel : channels) {
                    if (isVivoChannel(channel)) {
                        hasVivoChannel = true;
                        break;
                    }
                }

                if (!hasVivoChannel && isVivoDevice()) {
                    notificationManager.createNotificationChannel(
                            buildChannel(NotificationChannelInfo.CHANNEL_VPUSH));
                }
    }

    public static boolean isVivoDevice() {
        String manufacturer = Build.MANUFACTURER;
        // The manufacturer string is lowercased first so the substring test matches any casing of
        // it.
        if (manufacturer != null) {
            manufacturer = manufacturer.toLowerCase();
            if (manufacturer.contains("vivo")) {
                return true;
            }
        }
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static boolean isVivoChannel(NotificationChannel channel) {
        // Returns false on any other manufacturer whatever the id, and false for a null channel
        // instead of throwing.
        return isVivoDevice() && channel != null && Objects.equals("vivo_push_channel", channel.getId());
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static List<NotificationChannel> buildChannels() {
        List<NotificationChannel> channels = new ArrayList<>();
        NotificationChannel messageChannel = buildChannel(NotificationChannelInfo.CHANNEL_MESSAGE);
        // A null sound makes this channel's notifications silent; it must be set before
        // registration, since the system ignores sound changes to a channel that already exists.
        messageChannel.setSound(null, null);

        channels.add(messageChannel);
        channels.add(buildChannel(NotificationChannelInfo.CHANNEL_VOICE_CALL));
        channels.add(buildChannel(NotificationChannelInfo.CHANNEL_TODO));
        channels.add(buildChannel(NotificationChannelInfo.CHANNEL_DEFAULT));
        return channels;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static NotificationChannel buildChannel(final NotificationChannelInfo info) {
        // Every channel built here uses IMPORTANCE_DEFAULT; the id, name and description all come
        // from the info object.
        NotificationChannel channel = new NotificationChannel(info.getChannelId(),
                info.getChannelName(), NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(info.getChannelDescription());
        return channel;
    }
}
