/*
 * Base for serial-port readers, holding the port path, baud rate, the opened SerialPort and its
 * streams, which subclasses use directly. openSerialPort and close manage that shared state, and
 * skipCacheData drains stale input before a new request.
 */
package com.ixvafen.temperaturedemo;

import android_serialport_api.SerialPort;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 串口 接收类基类
 * 1、设置波特率，接收数据
 */
public class TTLReceiveBase implements TTLInterface {

    public TTLReceiveBase() {
    }

    protected OutputStream output;
    protected InputStream input;

    protected String sPort = "";
    protected int iBaudRate = 115200;
    protected SerialPort mSerialPort;

    protected boolean isOpened = false;


    /**
     * 设置波特率和串口名称
     * @param port     串口号
     * @param iBaudRate 波特率
     */
    @Override
    public void setBaudRateAndPort(String port, int iBaudRate) {
        this.sPort = port;
        this.iBaudRate = iBaudRate;
    }


    public boolean openSerialPort() {
        // Releases any previously opened port first, so reopening does not keep the old streams.
        close();
        try {
            mSerialPort = new SerialPort(new File(sPort), iBaudRate, 0);
            input = mSerialPort.getInputStream();
            output = mSerialPort.getOutputStream();
            isOpened = true;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Clears whatever was partly set up, leaving all fields null and isOpened false.
            close();
            return false;
        }

    }

    /**
     * Each resource is nulled after closing, so a repeated call or a call on an unopened instance
     * only resets isOpened.
     */
    protected void close() {
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            input = null;
        }
        if (output != null) {
            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            output = null;
        }
        if (mSerialPort != null) {
            mSerialPort.close();
            mSerialPort = null;
        }
        isOpened = false;
    }

    //读掉串口中已缓存的数据，避免与本次通信的回复混在一起
    protected void skipCacheData() {
        try {
            int availableLen;
            // Reads until available() reports zero; input must be non-null, so the port has to be
            // open.
            while ((availableLen = input.available()) > 0) {
                byte[] buffer = new byte[availableLen];
                input.read(buffer);//读那些缓存数据，释放缓存
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
