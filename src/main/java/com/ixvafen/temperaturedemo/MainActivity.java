/*
 * Screen that opens the temperature serial link at startup and, if the first query answers, starts
 * a background thread that queries every 200 ms. Each formatted reading goes through a main-thread
 * Handler into a TextView. The thread uses the sensor object and the handler, so onDestroy stops
 * and joins it before closing the port and clearing the handler, and that order must hold.
 */
package com.ixvafen.temperaturedemo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends AppCompatActivity {


    private TextView tv_info;

    private TempDataReceiveTTL tempDataReceiveTTL;
    /**
     * Created without a Looper, so it is bound to the thread constructing the activity; only
     * what==2 messages, carrying the formatted string, update the label.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                tv_info.setText((String) msg.obj);
            }

        }
    };
    private AutoGetTemperatureThread temperatureThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        tv_info = findViewById(R.id.tv_info);

        tempDataReceiveTTL = new TempDataReceiveTTL();//测温串口通信类
        if (tempDataReceiveTTL.open()) {//打开串口 ，成功返回true，失败返回false
            Toast.makeText(this, "测温模块连接成功", Toast.LENGTH_SHORT).show();
            //成功后，开启一个异步线程，不断发送获取温度的指令，串口会发来对应的温度，处理即可
            temperatureThread = new AutoGetTemperatureThread();
            temperatureThread.start();
        } else {
            Toast.makeText(this, "测温模块连接失败", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * 异步线程，循环获取温度数据
     */
    private class AutoGetTemperatureThread extends Thread {

        /**
         * Cleared by stopWork; the loop checks it once per cycle, so a cycle already started still
         * finishes its query.
         */
        private boolean isRun = true;

        public void stopWork() {
            isRun = false;
            // The interrupt wakes the 200 ms sleep early; the exception is caught and the loop
            // then sees isRun false.
            interrupt();
        }

        @Override
        public void run() {
            while (isRun) {
                byte[] bodyTempData = new byte[10];
                // A failed query returns -1, which is still posted and shows as "-1.00".
                float temp = tempDataReceiveTTL.getBodyTempData(bodyTempData);
                // onDestroy nulls the handler only after this thread ends; it drops queued readings.
                if (mHandler != null) {
                    mHandler.obtainMessage(2, String.format("%.2f", temp)).sendToTarget();//然后发送至UI展示即可
                }
                try {
                    Thread.sleep(200);//轮询间隔
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stop polling and wait out the current query before the port is closed and the handler
        // nulled, and drop queued messages so handleMessage never runs after destroy.
        if (temperatureThread != null) {
            temperatureThread.stopWork();
            try {
                temperatureThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            temperatureThread = null;
        }
        if (tempDataReceiveTTL != null) {
            tempDataReceiveTTL.destroy();
            tempDataReceiveTTL = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }
}
