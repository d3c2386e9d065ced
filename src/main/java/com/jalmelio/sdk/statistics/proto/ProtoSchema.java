/*
 * Hand-written protobuf nano messages for the statistics upload. A Request carries an app key, a
 * device id, repeated DeviceInfo2 entries and one optional Event2, and each DeviceInfo2 carries
 * repeated KeyValue pairs. Every message follows the same cycle: reset fills defaults,
 * computeSerializedSize and writeTo emit only non-default fields in ascending field-number order,
 * and mergeFields reads tags until end of input. The size and write checks must stay identical,
 * because the size computed here is what MessageNano caches and uses as the length prefix when a
 * message is nested.
 */
package com.jalmelio.sdk.statistics.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public interface ProtoSchema {
    /**
     * Device description with field numbers appKey 1, keyValues 2, osVersion 3, model 4, brand 5,
     * imei 6, mac 7 and sdkVersion 8. These numbers come from the write and parse code, not from
     * the order of the declarations below.
     */
    public static final class DeviceInfo2 extends MessageNano {
        /**
         * Shared zero-length array handed out by emptyArray. It is volatile so that a thread
         * seeing it non-null also sees the fully constructed array.
         */
        private static volatile DeviceInfo2[] emptyCache;
        public String appKey;
        public KeyValue[] keyValues;
        public String brand;
        public String imei;
        public String mac;
        public String model;
        public String osVersion;
        public String sdkVersion;

        /**
         * A string pair, with key as field 1 and value as field 2, carried as repeated field 2 of
         * DeviceInfo2.
         */
        public static final class KeyValue extends MessageNano {
            private static volatile KeyValue[] emptyCache;
            public String key;
            public String value;

            public KeyValue() {
                reset();
            }

            /**
             * Double-checked lazy initialisation under the library-wide
             * InternalNano.LAZY_INIT_LOCK. Every caller gets the same empty instance, so reset in
             * DeviceInfo2 can assign it without allocating.
             */
            public static KeyValue[] emptyArray() {
                if (emptyCache == null) {
                    synchronized (InternalNano.LAZY_INIT_LOCK) {
                        if (emptyCache == null) {
                            emptyCache = new KeyValue[0];
                        }
                    }
                }
                return emptyCache;
            }

            /**
             * Restores proto3 defaults. Strings become empty, which writeTo treats as absent, and
             * cachedSize becomes -1, which marks the serialized size as not yet computed.
             */
            public KeyValue reset() {
                this.key = "";
                this.value = "";
                this.cachedSize = -1;
                return this;
            }

            @Override
            protected int computeSerializedSize() {
                // Starts from the base size, then adds each non-empty field's tag, length varint
                // and string bytes. For example, key "ab" as field 1 costs 1 tag byte + 1 length
                // byte + 2 bytes = 4, and an all-empty KeyValue adds nothing.
                int size = super.computeSerializedSize();
                if (!this.key.equals("")) {
                    size += CodedOutputByteBufferNano.computeStringSize(1, this.key);
                }
                if (this.value.equals("")) {
                    return size;
                }
                return size + CodedOutputByteBufferNano.computeStringSize(2, this.value);
            }

            @Override
            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                // Skips empty strings exactly as computeSerializedSize does, so the bytes written
                // match the size used for this message's length prefix.
                if (!this.key.equals("")) {
                    output.writeString(1, this.key);
                }
                if (!this.value.equals("")) {
                    output.writeString(2, this.value);
                }
                super.writeTo(output);
            }

            @Override
            public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
                return mergeFields(input);
            }

            /**
             * Reads tags until readTag returns 0 at end of input. Each tag is field number × 8 +
             * wire type 2 (length-delimited): 1×8+2 = 10 for key and 2×8+2 = 18 for value. A field
             * that appears twice keeps its last value.
             */
            public KeyValue mergeFields(CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        case 10:
                            this.key = input.readString();
                            break;
                        case 18:
                            this.value = input.readString();
                            break;
                        default:
                            // Unknown fields are skipped and discarded. If parseUnknownField
                            // returns false, as it does for an end-group tag, parsing stops and
                            // the message filled so far is returned.
                            if (WireFormatNano.parseUnknownField(input, tag)) {
                                break;
                            }
                            return this;
                    }
                }
            }
        }

        public DeviceInfo2() {
            reset();
        }

        public static DeviceInfo2[] emptyArray() {
            if (emptyCache == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (emptyCache == null) {
                        emptyCache = new DeviceInfo2[0];
                    }
                }
            }
            return emptyCache;
        }

        /**
         * Like KeyValue.reset, but it also points keyValues at the shared empty array. After
         * reset, the array is non-empty only once entries are merged in.
         */
        public DeviceInfo2 reset() {
            this.appKey = "";
            this.keyValues = KeyValue.emptyArray();
            this.osVersion = "";
            this.model = "";
            this.brand = "";
            this.imei = "";
            this.mac = "";
            this.sdkVersion = "";
            this.cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.appKey.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.appKey);
            }
            // Each non-null element adds its own tag, length prefix and body. Null slots are
            // skipped here and in writeTo alike, so a sparse array serializes as only its present
            // entries.
            if (this.keyValues != null && this.keyValues.length > 0) {
                for (int i = 0; i < this.keyValues.length; i++) {
                    KeyValue element = this.keyValues[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(2, element);
                    }
                }
            }
            if (!this.osVersion.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.osVersion);
            }
            if (!this.model.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, this.model);
            }
            if (!this.brand.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, this.brand);
            }
            if (!this.imei.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(6, this.imei);
            }
            if (!this.mac.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(7, this.mac);
            }
            // The last field uses an inverted test with an early return, but it adds the same
            // amount as the checks above.
            if (this.sdkVersion.equals("")) {
                return size;
            }
            return size + CodedOutputByteBufferNano.computeStringSize(8, this.sdkVersion);
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!this.appKey.equals("")) {
                output.writeString(1, this.appKey);
            }
            if (this.keyValues != null && this.keyValues.length > 0) {
                for (KeyValue element : this.keyValues) {
                    if (element != null) {
                        // writeMessage writes the tag, then the element's size as a length prefix,
                        // then the element itself. This is why each element's
                        // computeSerializedSize must agree with what its writeTo emits.
                        output.writeMessage(2, element);
                    }
                }
            }
            if (!this.osVersion.equals("")) {
                output.writeString(3, this.osVersion);
            }
            if (!this.model.equals("")) {
                output.writeString(4, this.model);
            }
            if (!this.brand.equals("")) {
                output.writeString(5, this.brand);
            }
            if (!this.imei.equals("")) {
                output.writeString(6, this.imei);
            }
            if (!this.mac.equals("")) {
                output.writeString(7, this.mac);
            }
            if (!this.sdkVersion.equals("")) {
                output.writeString(8, this.sdkVersion);
            }
            super.writeTo(output);
        }

        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            return mergeFields(input);
        }

        /**
         * Tags are field × 8 + 2 for every field here: 10, 18, 26 through 66 for fields 1 to 8.
         */
        public DeviceInfo2 mergeFields(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        this.appKey = input.readString();
                        break;
                    case 18: {
                        int i;
                        // getRepeatedFieldArrayLength counts how many tag-18 entries follow back
                        // to back, including the one just read, and leaves the input position
                        // where it was. New entries are appended after any already present rather
                        // than replacing them.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                        KeyValue[] newArray = new KeyValue[(this.keyValues == null ? 0 : this.keyValues.length) + arrayLength];
                        if (this.keyValues != null) {
                            System.arraycopy(this.keyValues, 0, newArray, 0, this.keyValues.length);
                        }
                        if (this.keyValues == null) {
                            i = 0;
                        } else {
                            i = this.keyValues.length;
                        }
                        // Every entry but the last is read, then its following tag, already known
                        // to be 18, is consumed. The last entry is read without consuming the next
                        // tag, so the outer loop's readTag sees it. For example, with 2 existing
                        // entries and 3 consecutive tags, newArray has 5 slots: indices 2 and 3
                        // fill in the loop and index 4 after it.
                        while (i < newArray.length - 1) {
                            newArray[i] = new KeyValue();
                            input.readMessage(newArray[i]);
                            input.readTag();
                            i++;
                        }
                        newArray[newArray.length - 1] = new KeyValue();
                        input.readMessage(newArray[newArray.length - 1]);
                        this.keyValues = newArray;
                        break;
                    }
                    case 26:
                        this.osVersion = input.readString();
                        break;
                    case 34:
                        this.model = input.readString();
                        break;
                    case 42:
                        this.brand = input.readString();
                        break;
                    case 50:
                        this.imei = input.readString();
                        break;
                    case 58:
                        this.mac = input.readString();
                        break;
                    case 66:
                        this.sdkVersion = input.readString();
                        break;
                    default:
                        if (WireFormatNano.parseUnknownField(input, tag)) {
                            break;
                        }
                        return this;
                }
            }
        }

        /**
         * Parses a complete byte array into a new DeviceInfo2 through the library's static
         * mergeFrom, which throws on malformed input.
         */
        public static DeviceInfo2 parseFrom(byte[] data) throws IOException {
            return MessageNano.mergeFrom(new DeviceInfo2(), data);
        }
    }

    /**
     * A single event record with ten string fields numbered 1 to 10: eventName, eventValue,
     * category, action, label, sessionId, userId, networkType, appVersion and channel. It is
     * nested in Request as field 4 and, unlike DeviceInfo2, has no emptyArray or parseFrom.
     */
    public static final class Event2 extends MessageNano {
        public String action;
        public String appVersion;
        public String category;
        public String channel;
        public String eventName;
        public String eventValue;
        public String label;
        public String networkType;
        public String sessionId;
        public String userId;

        public Event2() {
            reset();
        }

        /**
         * Every field is reset to the empty string, which writeTo omits, so a freshly reset Event2
         * serializes to zero bytes of its own.
         */
        public Event2 reset() {
            this.eventName = "";
            this.eventValue = "";
            this.category = "";
            this.action = "";
            this.label = "";
            this.sessionId = "";
            this.userId = "";
            this.networkType = "";
            this.appVersion = "";
            this.channel = "";
            this.cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            // Each non-empty string adds its tag, length and bytes, in the same order and under
            // the same conditions as writeTo.
            int size = super.computeSerializedSize();
            if (!this.eventName.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.eventName);
            }
            if (!this.eventValue.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.eventValue);
            }
            if (!this.category.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.category);
            }
            if (!this.action.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, this.action);
            }
            if (!this.label.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, this.label);
            }
            if (!this.sessionId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(6, this.sessionId);
            }
            if (!this.userId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(7, this.userId);
            }
            if (!this.networkType.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(8, this.networkType);
            }
            if (!this.appVersion.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(9, this.appVersion);
            }
            // The last field uses an inverted test with an early return, but it adds the same
            // amount as the checks above.
            if (this.channel.equals("")) {
                return size;
            }
            return size + CodedOutputByteBufferNano.computeStringSize(10, this.channel);
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!this.eventName.equals("")) {
                output.writeString(1, this.eventName);
            }
            if (!this.eventValue.equals("")) {
                output.writeString(2, this.eventValue);
            }
            if (!this.category.equals("")) {
                output.writeString(3, this.category);
            }
            if (!this.action.equals("")) {
                output.writeString(4, this.action);
            }
            if (!this.label.equals("")) {
                output.writeString(5, this.label);
            }
            if (!this.sessionId.equals("")) {
                output.writeString(6, this.sessionId);
            }
            if (!this.userId.equals("")) {
                output.writeString(7, this.userId);
            }
            if (!this.networkType.equals("")) {
                output.writeString(8, this.networkType);
            }
            if (!this.appVersion.equals("")) {
                output.writeString(9, this.appVersion);
            }
            if (!this.channel.equals("")) {
                output.writeString(10, this.channel);
            }
            super.writeTo(output);
        }

        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            return mergeFields(input);
        }

        /**
         * Tags run from 10 (eventName, 1×8+2) to 82 (channel, 10×8+2). A field repeated in the
         * input keeps only its last value.
         */
        public Event2 mergeFields(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        this.eventName = input.readString();
                        break;
                    case 18:
                        this.eventValue = input.readString();
                        break;
                    case 26:
                        this.category = input.readString();
                        break;
                    case 34:
                        this.action = input.readString();
                        break;
                    case 42:
                        this.label = input.readString();
                        break;
                    case 50:
                        this.sessionId = input.readString();
                        break;
                    case 58:
                        this.userId = input.readString();
                        break;
                    case 66:
                        this.networkType = input.readString();
                        break;
                    case 74:
                        this.appVersion = input.readString();
                        break;
                    case 82:
                        this.channel = input.readString();
                        break;
                    default:
                        if (WireFormatNano.parseUnknownField(input, tag)) {
                            break;
                        }
                        return this;
                }
            }
        }
    }

    /**
     * Top-level upload message with appKey as field 1, deviceId as 2, repeated devices as 3 and an
     * optional event as 4.
     */
    public static final class Request extends MessageNano {
        public String appKey;
        public Event2 event;
        public DeviceInfo2[] devices;
        public String deviceId;

        public Request() {
            reset();
        }

        public Request reset() {
            this.appKey = "";
            this.deviceId = "";
            this.devices = DeviceInfo2.emptyArray();
            // event has no empty default: null means absent, and both the size and write code skip
            // field 4 in that case.
            this.event = null;
            this.cachedSize = -1;
            return this;
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!this.appKey.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.appKey);
            }
            if (!this.deviceId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.deviceId);
            }
            // Null device slots are skipped, matching writeTo, so they add neither size nor bytes.
            if (this.devices != null && this.devices.length > 0) {
                for (int i = 0; i < this.devices.length; i++) {
                    DeviceInfo2 element = this.devices[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(3, element);
                    }
                }
            }
            if (this.event != null) {
                return size + CodedOutputByteBufferNano.computeMessageSize(4, this.event);
            }
            return size;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (!this.appKey.equals("")) {
                output.writeString(1, this.appKey);
            }
            if (!this.deviceId.equals("")) {
                output.writeString(2, this.deviceId);
            }
            if (this.devices != null && this.devices.length > 0) {
                for (DeviceInfo2 element : this.devices) {
                    if (element != null) {
                        output.writeMessage(3, element);
                    }
                }
            }
            if (this.event != null) {
                output.writeMessage(4, this.event);
            }
            super.writeTo(output);
        }

        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            return mergeFields(input);
        }

        public Request mergeFields(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        this.appKey = input.readString();
                        break;
                    case 18:
                        this.deviceId = input.readString();
                        break;
                    case 26: {
                        int i;
                        // Same append scheme as keyValues in DeviceInfo2, counting back-to-back
                        // tag-26 entries and extending any existing devices array.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                        DeviceInfo2[] newArray = new DeviceInfo2[(this.devices == null ? 0 : this.devices.length) + arrayLength];
                        if (this.devices != null) {
                            System.arraycopy(this.devices, 0, newArray, 0, this.devices.length);
                        }
                        if (this.devices == null) {
                            i = 0;
                        } else {
                            i = this.devices.length;
                        }
                        // All but the last device consume the tag that follows them; the last
                        // leaves its following tag for the outer loop's readTag.
                        while (i < newArray.length - 1) {
                            newArray[i] = new DeviceInfo2();
                            input.readMessage(newArray[i]);
                            input.readTag();
                            i++;
                        }
                        newArray[newArray.length - 1] = new DeviceInfo2();
                        input.readMessage(newArray[newArray.length - 1]);
                        this.devices = newArray;
                        break;
                    }
                    case 34:
                        // If event already exists, readMessage merges into it instead of replacing
                        // it. Fields present in a later occurrence overwrite earlier values, and
                        // the other fields keep theirs.
                        if (this.event == null) {
                            this.event = new Event2();
                        }
                        input.readMessage(this.event);
                        break;
                    default:
                        if (WireFormatNano.parseUnknownField(input, tag)) {
                            break;
                        }
                        return this;
                }
            }
        }
    }
}
