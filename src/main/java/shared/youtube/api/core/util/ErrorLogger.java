package shared.youtube.api.core.util;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;

/**
 * Logs a failed YouTube call under the caller's tag and shows its message in a toast. Callers
 * run it from background threads, so the toast is posted to the activity's UI thread.
 */
public class ErrorLogger {

	private ErrorLogger() {
	}

	public static void log(final Activity activity, String tag, Throwable t) {
		Log.e(tag, "Error", t);

		String message = t.getMessage();
		// A Google JSON error carries the server's own message in its details.
		if (t instanceof GoogleJsonResponseException) {
			GoogleJsonError details = ((GoogleJsonResponseException) t).getDetails();
			if (details != null && details.getMessage() != null) {
				message = details.getMessage();
			}
		}
		if (message == null) {
			message = t.getClass().getSimpleName();
		}

		// The fragment may already be detached, in which case only the log entry is left.
		if (activity == null || activity.isFinishing()) {
			return;
		}

		final String text = message;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
			}
		});
	}
}
