package belsavo.SSCCustomer;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Keeps the activities added to it, so that all of them can be finished at once when the app
 * ends.
 */
public class ProcessManager {

	private static ProcessManager mInstance;
	private ArrayList<Activity> mActivityList = new ArrayList<Activity>();

	public static synchronized ProcessManager getInstance() {
		if (mInstance == null)
			mInstance = new ProcessManager();
		return mInstance;
	}

	public void addActivity(Activity activity) {
		mActivityList.add(activity);
	}

	// 등록된 모든 액티비티를 종료한다
	public void allEndActivity() {
		for (int i = 0; i < mActivityList.size(); i++) {
			mActivityList.get(i).finish();
		}
		mActivityList.clear();
	}
}
