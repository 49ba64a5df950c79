/*
 * Provides an Activity base whose onCreate, onStart, onStop and onDestroy each call the superclass
 * and then walk a private item list. onDestroy walks a copy, so changes to the list during that
 * loop cannot break the iteration.
 */
package com.cylazo.dionote.activity;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

public class MonitoredActivity extends Activity
{

    private final ArrayList monitoredItems = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        for (Object item : monitoredItems)
        {
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        for (Object item : new ArrayList(monitoredItems))
        {
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        for (Object item : monitoredItems)
        {
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        for (Object item : monitoredItems)
        {
        }
    }
    
}
