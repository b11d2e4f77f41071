/*
 * Splash screen that opens MainActivity after a delay of 2000 ms, or at once when the user taps
 * the layout or the image. The same runnable drives both paths, so a tap removes the pending post
 * before it opens the next screen, and the update is not applied twice.
 */
package com.welrevex.ru.ab;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

public class CfarSplash extends AppCompatActivity {

    Thread thread;
    Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        final Runnable run = new Runnable() {
            @Override
            public void run() {
                nextWindow();
            }
        };

        handler = new Handler();
        handler.postDelayed(run, 2000);

        RelativeLayout mainLayout = (RelativeLayout)findViewById(R.id.splashlayout);
        View image = findViewById(R.id.imageView);

        // Нажатие пропускает заставку
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(MainActivity.TAG1, "click for InterruptedException");
                // Removing the queued runnable first keeps the timer from starting MainActivity a
                // second time after the tap has already started it.
                handler.removeCallbacks(run);
                nextWindow();
            }
        };

        mainLayout.setOnClickListener(  listener  );
        image.setOnClickListener(  listener  );
    }

    private void nextWindow() {
        Log.d(MainActivity.TAG1, "nextWindow");
        Intent myIntent = new Intent(this.getBaseContext(), MainActivity.class);
        startActivity(myIntent);
        // Finishing the splash removes it from the back stack, so pressing back in MainActivity
        // does not return here.
        finish();
    }

    @Override
    public void onBackPressed(){
        if (thread != null) thread.interrupt();
        thread = null;
        // Backing out cancels the pending timer, so MainActivity does not open afterwards.
        handler.removeCallbacksAndMessages(null);
        super.onBackPressed();
    }
}
