/*
 * Runs the update check off the main thread and, when the server offers a newer build, downloads
 * and installs it; every exception is swallowed and the result is always null.
 */
package cz.zaltarex.lepsitv.utils;

import android.content.Context;
import android.os.AsyncTask;

/** Automatické stáhnutí nové verze apk, pokud je dostupná */
public class SilentUpdateAppTask extends AsyncTask {

	private final Context mContext;

	public SilentUpdateAppTask(Context ctx) {
         mContext = ctx;
	}

	protected Void checkAndInstall(String... params) {
		try {
			UpdateApp updateApk = new UpdateApp(mContext);
			if (updateApk.checkNewVersion()){
				updateApk.downloadAndInstallUpdate();
			}
		} catch(Exception e) {
		}
		return null;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return checkAndInstall((String[])params);
	}
}
