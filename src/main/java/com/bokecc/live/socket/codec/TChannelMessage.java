package com.bokecc.live.socket.codec;

/**
 * One frame of the TD channel socket, as MessageCodec encodes and decodes it: header flags, event and
 * serialization types, status, request id, device id and the payload bytes.
 */
public class TChannelMessage {
    private byte version;
    private boolean request;
    private boolean twoWay;
    private EventTypeEnum eventType;
    private SerializationTypeEnum serializationType;
    private ResponseStatusEnum status;
    private long requestId;
    private String deviceId = "";
    private byte[] data = new byte[0];

    public byte getVersion() { return version; }
    public void setVersion(byte version) { this.version = version; }
    public boolean isRequest() { return request; }
    public void setRequest(boolean request) { this.request = request; }
    public boolean isTwoWay() { return twoWay; }
    public void setTwoWay(boolean twoWay) { this.twoWay = twoWay; }
    public EventTypeEnum getEventType() { return eventType; }
    public void setEventType(EventTypeEnum eventType) { this.eventType = eventType; }
    public SerializationTypeEnum getSerializationType() { return serializationType; }
    public void setSerializationType(SerializationTypeEnum serializationType) { this.serializationType = serializationType; }
    public ResponseStatusEnum getStatus() { return status; }
    public void setStatus(ResponseStatusEnum status) { this.status = status; }
    public long getRequestId() { return requestId; }
    public void setRequestId(long requestId) { this.requestId = requestId; }
    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public byte[] getData() { return data; }
    public void setData(byte[] data) { this.data = data; }
}
