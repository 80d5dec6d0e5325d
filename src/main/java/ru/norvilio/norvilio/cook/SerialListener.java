package ru.norvilio.norvilio.cook;

/**
 * Events of the BLE serial link to the scale (SerialSocket), relayed by SerialService.
 */
interface SerialListener {
    void onSerialConnect();
    void onSerialConnectError(Exception e);
    void onSerialRead(byte[] data);
    void onSerialIoError(Exception e);
}
