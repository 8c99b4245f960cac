/*
 * Holds one pattern's name, id, category keywords and thumbnail URL in package-private fields.
 * download reports a download of this pattern by posting its id as a form field to the patterns
 * server's add_download endpoint on a background task. The response is not read, and failures are
 * only logged.
 */
package app.garbetro;

import android.content.Context;

import com.weltenix.smsshare2.App;
import com.weltenix.smsshare2.util.AppLog;
import com.weltenix.smsshare2.util.AsyncTasks;
import com.weltenix.smsshare2.util.ServerUrls;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class PatternInfo {
	String patternName;
	String patternId;
	String keywords;
	String thumbnailUrl;

	public void download(final Context context) {
		AsyncTasks.execute(new AsyncTasks.TaskCallback() {
			@Override
			public Object doInBackground() throws Exception {

				OkHttpClient client = App.getHttpClient(context);

				FormBody formBody = new FormBody.Builder()
						.add("patternId", patternId)
						.build();

				Request request = new Request.Builder()
						.url(ServerUrls.patternsUrl + "/add_download")
						.post(formBody)
						.build();

				client.newCall(request).execute();

				return null;
			}

			@Override
			public void onError(Exception e, AsyncTasks.TaskResult result) {
				AppLog.logException(e);
				super.onError(e, result);
			}
		});
	}
}
