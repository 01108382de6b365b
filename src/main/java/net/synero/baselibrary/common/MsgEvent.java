/*
 * An event with a string tag and a map of keyed values, sent through the process-wide default
 * EventBus. Senders fill it with put, then post or postSticky it. Receivers register, tell events
 * apart by getTag, and read values with get or getOrDefault. The static methods only pass on to
 * EventBus.getDefault(), so a subscriber gets events until it is unregistered.
 */
package net.synero.baselibrary.common;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息事件：按tag区分的EventBus消息，附带键值数据
 */
public class MsgEvent {

    private String tag;
    private Map<String, Object> data = new HashMap<>();

    public MsgEvent(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public void put(String key, Object value) {
        data.put(key, value);
    }

    public Object get(String key) {
        return data.get(key);
    }

    public Object getOrDefault(String key, Object defValue) {
        // Because presence is checked rather than the value, a key stored with null returns null,
        // not defValue.
        return data.containsKey(key) ? data.get(key) : defValue;
    }

    public static void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static boolean isRegistered(Object subscriber) {
        return EventBus.getDefault().isRegistered(subscriber);
    }

    public static void post(MsgEvent event) {
        EventBus.getDefault().post(event);
    }

    /**
     * EventBus keeps only the latest sticky event of this class, whatever its tag; it is replayed
     * on register only to subscribers marked sticky.
     */
    public static void postSticky(MsgEvent event) {
        EventBus.getDefault().postSticky(event);
    }
}
