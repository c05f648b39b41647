package com.raltatia.datacollection.utils;

import android.content.Intent;

public final class IntentFormatter
{
    private IntentFormatter()
    {
    }

    public static String format(Intent intent)
    {
        return intent == null ? "null" : intent.toUri(0);
    }
}
