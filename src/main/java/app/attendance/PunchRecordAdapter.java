package app.attendance;

import com.elnoren.mobile.office.bean.PunchRecord;

import java.util.List;

/**
 * The day's punch slots on the punch page. Rows are drawn by PunchAdapter; this adds the index of
 * the slot to punch now (highlighted) and reports row actions as select (punch that slot again),
 * click and detail (open the abnormal punch's remark and photo).
 */
public class PunchRecordAdapter extends PunchAdapter {

    public interface PunchRecordListener {
        void onRecordSelect(int position);

        void onRecordClick(int position);

        void onRecordDetail(int position);
    }

    /**
     * -1 until the fragment has worked out the current slot.
     */
    private int currentIndex = -1;

    public PunchRecordAdapter(List<PunchRecord> records) {
        super(records);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        setHighlightIndex(currentIndex);
    }

    public void setListener(final PunchRecordListener listener) {
        setListener(new OnPunchRecordListener() {
            @Override
            public void onRecordClick(int position) {
                listener.onRecordClick(position);
            }

            @Override
            public void onUpdatePunchClick(int position) {
                listener.onRecordSelect(position);
            }

            @Override
            public void onPictureClick(int position) {
                listener.onRecordDetail(position);
            }
        });
    }
}
