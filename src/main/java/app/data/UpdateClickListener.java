/*
 * Handles a dialog button by opening the download URL from string resources, using the context
 * reachable through the version-check task.
 */
package app.data;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dorrinix.ppmobile.R;
import com.dorrinix.ppmobile.util.UpdateHelper;

public class UpdateClickListener implements DialogInterface.OnClickListener
{
	public final UpdateHelper.VersionCheckTask task;

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		// Any button triggers this, since which is ignored; when the reference yields null, the
		// click does nothing.
		Context context = this.task.contextRef.get();
		if (context != null)
		{
			String url = context.getString(R.string.downloadurl);
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			context.startActivity(i);
		}
	}

	public UpdateClickListener(UpdateHelper.VersionCheckTask task) 
	{
		this.task = task;
	}

}
