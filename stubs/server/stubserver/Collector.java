package stubserver;

import com.google.protobuf.nano.MessageNano;
import com.jalmelio.sdk.statistics.proto.ProtoSchema;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Server stand-in for the statistics collector (stats.example, collector-a/b.example, path /collect/): decodes an
 * upload as the app's statistics SDK encodes it (proto Request, DES with the app key, XOR with the same key, deflate)
 * and keeps the events, which a test reads back with {@link #events()}.
 */
public final class Collector {

    /** One reported event: its name and values. */
    public static final class Event {
        public final String name;
        public final Map<String, String> values = new LinkedHashMap<>();

        Event(String name) {
            this.name = name;
        }
    }

    private static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());

    private Collector() {
    }

    /** The events received so far, oldest first. */
    public static List<Event> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public static StubServer.Response collect(StubServer.Request request) {
        ProtoSchema.Request decoded;
        try {
            byte[] key = request.param("key").getBytes(StandardCharsets.UTF_8);
            byte[] body = StubServer.readAll(new InflaterInputStream(new ByteArrayInputStream(request.body)));
            for (int i = 0; i < Math.min(body.length, key.length); i++) {
                body[i] ^= key[i];
            }
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
            decoded = MessageNano.mergeFrom(new ProtoSchema.Request(), cipher.doFinal(body));
        } catch (Exception e) {
            return new StubServer.Response(400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        // An event travels in a DeviceInfo2, its name in appKey (see the SDK's pb.model.Event).
        for (ProtoSchema.DeviceInfo2 device : decoded.devices) {
            Event event = new Event(device.appKey);
            for (ProtoSchema.DeviceInfo2.KeyValue pair : device.keyValues) {
                event.values.put(pair.key, pair.value);
            }
            events.add(event);
        }
        return new StubServer.Response(200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
    }
}
