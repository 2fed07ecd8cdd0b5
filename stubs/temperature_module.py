"""Stand-in for the body-temperature module, a device that these machines lack.

python3 stubs/temperature_module.py LINK READING...
makes a raw pseudo-terminal, links LINK to it and answers each "CalcT\\r\\n" with the next reading
(the last one repeats), framed as 0x43 0x54, whole degrees, hundredths, four zero bytes and the
CRC-16/MODBUS of bytes 2 to 7, high byte first. It prints each reading it sends.
"""
import os
import pty
import sys
import tty


def crc16(data):
    crc = 0xFFFF
    for b in data:
        crc ^= b
        for _ in range(8):
            crc = (crc >> 1) ^ 0xA001 if crc & 1 else crc >> 1
    return crc


def frame(reading):
    whole, hundredths = divmod(round(float(reading) * 100), 100)
    body = bytes([whole, hundredths, 0, 0, 0, 0])
    return b"CT" + body + crc16(body).to_bytes(2, "big")


def main(link, readings):
    master, slave = pty.openpty()
    tty.setraw(slave)
    os.makedirs(os.path.dirname(os.path.abspath(link)), exist_ok=True)
    if os.path.lexists(link):
        os.remove(link)
    os.symlink(os.ttyname(slave), link)
    pending = b""
    while True:
        pending += os.read(master, 64)
        while b"CalcT\r\n" in pending:
            pending = pending.split(b"CalcT\r\n", 1)[1]
            reading = readings.pop(0) if len(readings) > 1 else readings[0]
            os.write(master, frame(reading))
            print(reading, flush=True)


if __name__ == "__main__":
    main(sys.argv[1], sys.argv[2:])
