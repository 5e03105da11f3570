package com.cylerex.dailytunes.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shows nothing: started with CLEAR_TASK it closes the ringing alarm's task, then finishes at once.
 */
public class BlankActivity extends Activity {

    public static void start(Context context) {
        Intent intent = new Intent(context, BlankActivity.class);
        // NEW_TASK lets any context start it; CLEAR_TASK empties the task it starts into.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No content is ever set, so nothing is drawn before it closes.
        finish();
    }
}
