/*
 * Service whose onBind returns null, offering no binding interface.
 */
package com.telrara.help;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ColockService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
