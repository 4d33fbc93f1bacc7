/*
 * Supplies the widget list views: each bind creates a CheckListWidgetFactory from the application
 * context and the binding intent, which carries the widget id and note id.
 */
package com.selverel.zaldero.objects;

import android.content.Intent;
import android.widget.RemoteViewsService;

import app.notes.adapter.CheckListWidgetFactory;

public class NotesService extends RemoteViewsService{

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new CheckListWidgetFactory(this.getApplicationContext(),intent);
    }
}
