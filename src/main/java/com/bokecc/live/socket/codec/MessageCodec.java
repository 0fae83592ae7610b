package com.bokecc.live.socket.codec;

import java.nio.charset.Charset;

/**
 * <p>
 * Frame decoder and Encoder.
 * All of the multi-byte has BigEndian.
 * </p>
 */
public class MessageCodec {

    /**
     * A null message encodes to an empty array. All multi-byte fields are big-endian.
     */
    public static byte[] encode(TChannelMessage message) {
        if (message == null) {
            return new byte[0];
        }
        // length: start flag(1 byte) + version(1 byte) + protocol flag(1 byte) + status meta(1 byte) + request id meta(8 bytes) + device id length meta(4 bytes) + device id + data length meta(4 bytes) + data
        byte[] frame = new byte[20 + message.getDeviceId().getBytes(Charset.forName("UTF-8")).length + message.getData().length];

        frame[0] = (byte) 0xdf;

        frame[1] = message.getVersion();

        // third byte = request||response(1bit) + two-way(1bit) + event type(4 bit) + serialization type(2 bit)
        byte protocolFlag = 0;
        // Bit 0x80 marks a request, 0x40 two-way, 0x3c holds the event code shifted by 2, and 0x03
        // holds the serialization code. For example, a two-way Api request using Gson gives
        // 0x80|0x40|0x0c|0x01 = 0xcd.
        protocolFlag |= message.isRequest() ? 0x80 : 0;
        protocolFlag |= message.isTwoWay() ? 0x40 : 0;
        protocolFlag |= message.getEventType().getCode() << 2 & 0x3c;
        protocolFlag |= message.getSerializationType().getCode() & 3;
        frame[2] = protocolFlag;

        // 状态
        frame[3] = message.getStatus() != null ? message.getStatus().getCode() : 0;

        // 请求id
        ByteUtils.writeLong(message.getRequestId(), frame, 4);

        // 设备id长度
        ByteUtils.writeInt(message.getDeviceId().getBytes(Charset.forName("UTF-8")).length, frame, 12);
        // 设备id
        byte[] deviceIdBytes = message.getDeviceId().getBytes(Charset.forName("UTF-8"));
        // The device id starts at offset 16. The data length follows right after it, then the
        // data.
        ByteUtils.copyInto(deviceIdBytes, frame, 16);
        // 数据长度
        ByteUtils.writeInt(message.getData().length, frame, 16 + deviceIdBytes.length);

        // With empty data, only the zero length field is written.
        if (message.getData().length > 0) {
            // 数据
            ByteUtils.copyInto(message.getData(), frame, 16 + deviceIdBytes.length + 4);
        }
        return frame;
    }


    /**
     * Returns null for any malformed frame instead of throwing. That covers a frame under 20
     * bytes, a wrong start byte, a version other than 1, an unknown event or serialization code, a
     * response without a real status, and lengths that run past the frame.
     */
    public static TChannelMessage decode(byte[] frame) {
        // 长度最小：起始字节(1 byte) + 版本(1 byte) + 协议标志(1 byte) + 状态(1 byte) + 请求id(8 bytes) + 设备id长度(4 bytes) + 数据长度(4 bytes)
        if (frame.length < 20) {
            return null;
        }

        TChannelMessage message = new TChannelMessage();

        // 起始字节
        byte firstByte = frame[0];
        if (firstByte != (byte) 0xdf) {
            return null;
        }

        // 版本
        byte version = frame[1];
        if (version != 1) {
            return null;
        }
        message.setVersion(version);

        // 协议标志：请求 or 响应 + 双向 or 单向 + 请求事件类型 + 序列化类型
        byte protocolFlag = frame[2];
        // 请求 or 响应
        boolean isRequest = (protocolFlag & 0xffffff80) == 0 ? false : true;
        // This is the top flag bit. The byte widens to int with sign extension, so the wide mask
        // still tests only that bit.
        message.setRequest(isRequest);

        // 双向 or 单向
        int twoWayMaskInt = protocolFlag & 0x40;
        boolean twoWay = (twoWayMaskInt >>> 6) == 1 ? true : false;
        message.setTwoWay(twoWay);

        // 请求事件类型
        int eventTypeByteWithZoeFlag = protocolFlag & 0x3c;
        byte eventTypeByte = (byte)(eventTypeByteWithZoeFlag >>> 2);
        EventTypeEnum eventType = EventTypeEnum.valueOfCode(eventTypeByte);
        if (eventType == null) {
            return null;
        }
        message.setEventType(eventType);

        // 序列化类型
        byte serializationTypeByte = (byte)(protocolFlag & 3);
        SerializationTypeEnum serializationType = SerializationTypeEnum.valueOfCode(serializationTypeByte);
        if (serializationType == null) {
            return null;
        }
        message.setSerializationType(serializationType);

        // 状态
        byte statusByte = frame[3];
        ResponseStatusEnum status = ResponseStatusEnum.valueOfCode(statusByte);
        // A request may carry any status or none. A response needs a known status other than NULL.
        if (isRequest == false && (status == null || ResponseStatusEnum.NULL.equals(status))) {
            return null;
        }
        message.setStatus(status);

        // 请求id
        long requestId = ByteUtils.readLong(frame, 4);
        message.setRequestId(requestId);

        // 设备id长度
        int deviceIdLength = ByteUtils.readInt(frame, 12);
        // The device id must fit alongside the 20 fixed bytes. For example, a 30-byte frame allows
        // at most 10.
        if (deviceIdLength < 0 || deviceIdLength > frame.length - 20) {
            return null;
        }
        // 设备id
        String deviceId = ByteUtils.readUtf8String(frame, 16, deviceIdLength);
        message.setDeviceId(deviceId);

        // The data length is read right after the device id.
        int dataLength = ByteUtils.readInt(frame, 16 + deviceIdLength);
        if (dataLength > 0) {
            // For example, a 30-byte frame with a 6-byte device id allows at most 4 data bytes. A
            // zero or negative length leaves the data unset.
            if (dataLength > frame.length - 20 - deviceIdLength) {
                return null;
            }
            byte[] data = ByteUtils.copyRange(frame, 16 + deviceIdLength + 4, dataLength);
            message.setData(data);
        }
        return message;
    }
}
