package kr.co.sysavan.sspatcher;

import android.os.AsyncTask;

/**
 * Base of the libraries' background jobs. Subclasses override doInBackground and are started with
 * executeOnExecutor(executor, params); the params array reaches doInBackground as given.
 */
public abstract class BackgroundTask extends AsyncTask<Object, Object, Object> {
}
