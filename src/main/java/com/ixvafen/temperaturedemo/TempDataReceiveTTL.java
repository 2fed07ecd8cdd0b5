/*
 * Talks to the temperature board. open() connects to a fixed device and counts it connected only
 * if a first query returns above zero. getBodyTempData sends the query, waits up to a second and
 * validates a 10-byte reply, returning -1 on any failure.
 */
package com.ixvafen.temperaturedemo;

import android.util.Log;

import android_serialport_api.SerialPort;

import java.io.File;
import java.io.IOException;

/**
 * 测温通讯输出 板子 串口115200
 */
public class TempDataReceiveTTL extends TTLReceiveBase {

    //"CalcT\r\n"
    private byte[] queryTemp = new byte[]{0x43, 0x61, 0x6c, 0x63, 0x54, 0x0d, 0x0a};//查询温度指令
    //串口配置
    private int iBaudRate = 115200;
    private String port = "/dev/ttyS4";//根据实际情况定义

    public TempDataReceiveTTL() {
        super();
    }

    //打开串口
    public boolean open() {
        try {
            // Uses this class's own port and iBaudRate fields, which hide the base fields set by
            // setBaudRateAndPort.
            mSerialPort = new SerialPort(new File(port), iBaudRate, 0);
            input = mSerialPort.getInputStream();
            output = mSerialPort.getOutputStream();

            byte[] tempData = new byte[10];
            float temp = getBodyTempData(tempData);
            if (temp > 0) {
                return true;
            } else {
                close();
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            close();
        }
        return false;
    }
    /**
     * 获取串口受到的数据
     */
    public float getBodyTempData(byte[] backData) {
        skipCacheData();

        try {
            output.write(queryTemp);
        } catch (IOException e) {
            Log.i("TEMP", "发送 查询输出数据指令 失败");
            return -1;
        }

        long startTime = System.currentTimeMillis();

        int availableLen;

        try {
            long errTime = 1000;
            availableLen = input.available();
            // Polls available() every 10 ms until bytes arrive or 1000 ms pass; an interrupt only
            // ends the current sleep.
            while (availableLen == 0 && Math.abs(System.currentTimeMillis() - startTime) < errTime) {
                availableLen = input.available();
                if (availableLen > 0) {
                    break;
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
            }
        } catch (IOException e) {
            return -1;
        }
        if (availableLen == 0) {
            return -1;
        }

        try {
            // One read may return fewer than 10 bytes if the reply is incomplete, and that case
            // falls through to -1.
            int len = input.read(backData, 0, backData.length);
            if (len == backData.length && backData[0] == 0x43 && backData[1] == 0x54) {
                // The CRC is computed with arguments 2 and 6, the bytes between the two-byte
                // header and the two trailing CRC bytes.
                int crc16 = CRC16Util.calcCrc16(backData, 2, backData.length - 2 - 2);
                // The trailing bytes form a big-endian value; masking with 0xff prevents sign
                // extension, so 0x12 and 0xF4 give 0x12F4.
                int newcrc = (backData[backData.length - 2] & 0x0ff) << 8 | (backData[backData.length - 1] & 0x0ff);
                newcrc = newcrc & 0xFFFF;
                if (crc16 == newcrc) {
                    // Whole degrees come from byte 2 and hundredths from byte 3, so 36 and 50 give
                    // 36.5.
                    return backData[2] + backData[3] / 100f;
                } else {
                    Log.e("TEMP", "校验和错误");
                    return -1;
                }
            }
        } catch (IOException e) {
            Log.e("TEMP", "发送 读取配置回复错误", e);
            return -1;
        }
        return -1;
    }

    /**
     * 销毁资源，关闭串口
     */
    public void destroy() {
        close();
    }
}
