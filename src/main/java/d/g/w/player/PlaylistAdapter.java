/*
 * Shows a playlist of Audio items as rows with a title and a duration. It highlights the row whose
 * index the CurrentAudioProvider reports as current. The playing flag picks an animated or a
 * static marker for that row. Neither setPlaying nor setAudioProvider refreshes the list, so the
 * caller must notify the adapter after changing them.
 */
package d.g.w.player;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.image3.TimeFormatter2;
import com.elnoren.mobile.R;
import com.elnoren.mobile.audioplayer.Audio;

import java.util.List;

public class PlaylistAdapter extends ArrayAdapter<Audio> {

    public boolean playing;
    public CurrentAudioProvider provider;

    public PlaylistAdapter(@NonNull Context context, List<Audio> data) {
        super(context, R.layout.item_playlist, data);
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows keep their ViewHolder in the view tag, so view lookups by id happen once
        // per inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_playlist, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Audio item = getItem(position);

        holder.titleView.setText(item.getTitle());
        String durationStr = item.getDurationStr();
        // A preset duration string wins; otherwise a positive duration is formatted, and zero or
        // less leaves null, which the TextView shows as empty.
        if (durationStr == null) {
            long duration = item.getDuration();
            if (duration > 0) {
                durationStr = TimeFormatter2.format(duration, TimeFormatter2.Format.TT, 2);
            }
        }
        holder.durationView.setText(durationStr);

        // With no provider set, no row is highlighted.
        if (provider != null && provider.getCurrentIndex() == position) {
            holder.titleView.setTextColor(0xFF5ABCFE);
            if (playing) {
                holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.frame_audio_playing, 0);
                Drawable[] drawables = holder.titleView.getCompoundDrawables();
                // The right-hand drawable sits at index 2 of the left, top, right, bottom array;
                // it is cast to AnimationDrawable and started so the marker animates.
                if (drawables != null && drawables.length == 4) {
                    AnimationDrawable animation = (AnimationDrawable) drawables[2];
                    if (animation != null) {
                        animation.start();
                    }
                }
            } else {
                holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_frame_audio_playing_2, 0);
            }
            holder.durationView.setTextColor(0xFF5ABCFE);
        } else {
            // Other rows reset color and remove the marker because a recycled view may still carry
            // the highlight from another position.
            holder.titleView.setTextColor(0xFFE5E5E5);
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.durationView.setTextColor(0xFFE5E5E5);
        }
        return convertView;
    }

    public static class ViewHolder {
        public View itemView;
        public TextView titleView;
        public TextView durationView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            durationView = (TextView) itemView.findViewById(com.gartetor.R.id.tv_duration);
        }
    }

    public interface CurrentAudioProvider {
        Audio getCurrentAudio();

        int getCurrentIndex();
    }

    public void setAudioProvider(CurrentAudioProvider provider) {
        this.provider = provider;
    }
}
