package app.fragments;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ViewTreeObserver;

import com.dorrinix.ppmobile.ui.TableActivity;

/**
 * Listener that turns on fast scrolling after the first layout pass, then removes itself.
 */
public class OperatorFastScrollLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	public final TableActivity.OperatorTableFragment fragment;

	/**
	 * Constructor for the <code>OperatorFastScrollLayoutListener</code> class to grab
	 * the local ref of the fragment whose list gets fast scrolling.
	 * 
	 * @param fragment
	 *            Must be of type <code>OperatorTableFragment</code>
	 */
	public OperatorFastScrollLayoutListener (TableActivity.OperatorTableFragment fragment) {
		this.fragment = fragment;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onGlobalLayout () {
		fragment.getListView().setFastScrollEnabled(true);
		ViewTreeObserver observer = fragment.getListView().getViewTreeObserver();
		// Removing the listener makes this run only once. removeOnGlobalLayoutListener needs API
		// 16, hence the TargetApi.
		observer.removeOnGlobalLayoutListener(this);
	}
}
