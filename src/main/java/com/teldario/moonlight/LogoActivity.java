package com.teldario.moonlight;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

/**
 * Splash screen that opens HomeActivity after 500 ms.
 */
public class LogoActivity extends AppCompatActivity {
    ImageView Logo;
    MyCountDownTimer CountDownTimerThread;

@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo2);
        //bind i/o
        initViews();
        //start thread
        StartThread();
    }


//Set i/o
private void initViews() {
        Logo = findViewById(R.id.LogoimageView);
        }

// start the splash timer, HomeActivity opens when it finishes
private void StartThread() {
        // Runs for 500 ms with a tick every 100 ms; only onFinish acts.
        CountDownTimerThread = new MyCountDownTimer(500, 100);
        CountDownTimerThread.start();
        }

@Override
public void onBackPressed() {
        // Cancelling keeps onFinish from opening HomeActivity after the user has already left.
        CountDownTimerThread.cancel();/* cancle the timer if user presed back button*/
        super.onBackPressed();
        }


@Override
protected void onStop() {
        super.onStop();
        }

@Override
protected void onDestroy() {
        super.onDestroy();
        // A splash destroyed before its time, as on rotation, opens nothing; its successor does.
        CountDownTimerThread.cancel();
        }

public  class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long startTime, long interval) {
        super(startTime, interval);
        }

        @Override
        public void onFinish() {
        Intent intent = new Intent(LogoActivity.this, HomeActivity.class);
        startActivity(intent);
        // Finishing here means back from HomeActivity does not return to the splash.
        finish();
        }

@Override
public void onTick(long millisUntilFinished) {
        }
        }
        }
