/*
 * Tracks when the next alarm will fire, as a LiveData the UI can observe. The constructor gives
 * the alarm table the application context and starts a first refresh. Each refreshNextAlarm call
 * reads every alarm on a background executor and posts one result. The result is null when there
 * are no alarms or the read failed, 0 when alarms exist but none is enabled with a future trigger,
 * and otherwise the earliest trigger time in epoch milliseconds.
 */
package alarm;

import android.app.Application;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.hv.galsarel.proto.data.BaseEntry;

import app.cover.AlarmScheduler;
import app.cover.ThreadUtils;
import app.storage.AlarmItem;
import app.storage.AlarmsTable;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class AlarmsViewModel extends AndroidViewModel {

	private final ExecutorService executor = ThreadUtils.createCachedExecutor("AlarmsModel");
	private final MutableLiveData<Long> nextAlarmTime = new MutableLiveData<>(null);
	private final AlarmsTable alarmDao;

	public AlarmsViewModel(@NonNull Application application) {
		super(application);
		alarmDao = new AlarmsTable();
		alarmDao.setContext(application);
		refreshNextAlarm();
	}

	public MutableLiveData<Long> getNextAlarmTime() {
		return nextAlarmTime;
	}

	public void refreshNextAlarm() {
		executor.execute(() -> {
			try {
				Cursor cursor = alarmDao.rawQuery(null, null, null, "repeat ASC");
				List<AlarmItem> list = BaseEntry.fromCursorToList(cursor, AlarmItem.class);
				// A value of 0 means nothing has been found yet. For example, enabled alarms due
				// at now+5 min and now+2 h give now+5 min, and disabled alarms are skipped. The
				// query's sort order does not change the minimum.
				long closest = 0;
				if (!list.isEmpty()) {
					for (AlarmItem alarm : list) {
						long nextTime = 0;
						if (alarm.isEnabled()) {
							nextTime = AlarmScheduler.computeNextTrigger(alarm);
							// A trigger at or before the current time counts as no trigger.
							if (nextTime <= System.currentTimeMillis()) {
								nextTime = 0;
							}
						}
						if (nextTime > 0) {
							if (closest == 0 || nextTime < closest) {
								closest = nextTime;
							}
						}
					}
					if (closest > 0) {
						Long savedValue = nextAlarmTime.getValue();
						if (savedValue != null) {
							// savedValue is unboxed here, so this is a numeric comparison, and no
							// post is made when the stored value already equals closest.
							if (savedValue != closest) {
								nextAlarmTime.postValue(closest);
							}
						} else {
							nextAlarmTime.postValue(closest);
						}
					} else {
						nextAlarmTime.postValue(0L);
					}
				} else {
					nextAlarmTime.postValue(null);
				}
				cursor.close();
			} catch (Exception e) {
				nextAlarmTime.postValue(null);
			}
		});
	}

}
