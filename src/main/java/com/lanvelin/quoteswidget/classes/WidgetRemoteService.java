/*
 * Hands each widget adapter intent to a new WidgetRemoteFactory that uses the application context.
 */
package com.lanvelin.quoteswidget.classes;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetRemoteService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {

        return new WidgetRemoteFactory(getApplicationContext(), intent);
    }
}
