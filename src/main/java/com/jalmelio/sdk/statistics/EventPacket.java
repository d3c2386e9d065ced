package com.jalmelio.sdk.statistics;

import com.google.protobuf.nano.MessageNano;

/**
 * The upload body of a batch: its events and the device, as one proto Request.
 */
public class EventPacket {

    private final EventBatch batch;

    public EventPacket(EventBatch batch) {
        this.batch = batch;
    }

    public byte[] toBytes() {
        return MessageNano.toByteArray(new com.jalmelio.sdk.statistics.pb.model.EventBatch(batch.getEvents()).toProto());
    }
}
