/*
 * Supplies the app widget's list views by passing each request's intent, with the application
 * context, to WidgetListFactory.
 */
package com.cylazo.dionote.util;

import android.content.Intent;
import android.widget.RemoteViewsService;

import unnamed.WidgetListFactory;

public class DioNoteWidgetService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {

		return new WidgetListFactory(getApplicationContext(), intent);
	}

}
