/*
 * Converts both ways between channel values and IM client objects. toMessage parses content maps
 * sent from Dart; the toMap overloads flatten messages, contents and conversations; and toFlutter
 * sends any callback value to the right overload. For text, image and voice, the maps produced
 * here use the same keys that toMessage reads, so such content can make a round trip.
 */
package cyvavia.me.rongcloud;

import android.net.Uri;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns Dart's maps into message contents and the IM client's objects into maps for Dart.
 */
class MessageMapper {
    /**
     * Chooses by the type key; any other or missing type throws IllegalArgumentException, so
     * callers get an exception rather than null.
     */
    static MessageContent toMessage(Map content) {
        Object type = content.get("type");
        if ("text".equals(type)) {
            return new TextMessage((String) content.get("content"), (String) content.get("extra"));
        } else if ("image".equals(type)) {
            // uri is required; a missing key makes toString throw NullPointerException.
            return new ImageMessage(Uri.parse(content.get("uri").toString()));
        } else if ("voice".equals(type)) {
            // duration goes through toString, so 3 and "3" both give 3, but a fractional 3.0 gives
            // "3.0" and parseInt throws NumberFormatException.
            return new VoiceMessage(Uri.parse(content.get("uri").toString()),
                    Integer.parseInt(content.get("duration").toString()));
        }
        throw new IllegalArgumentException("unknown message type: " + type);
    }

    /**
     * The content goes through toMap(MessageContent), so an unsupported content type shows up as
     * an empty map instead of failing the whole message.
     */
    static HashMap toMap(Message message) {
        HashMap map = new HashMap();
        map.put("messageId", message.getMessageId());
        map.put("messageUId", message.getUId());
        // The type is sent as its lower-case name, the same form the tests pass in, such as
        // private.
        map.put("conversationType", RongCloudPlugin.enumToLowerName(message.getConversationType()));
        map.put("targetId", message.getTargetId());
        map.put("senderUserId", message.getSenderUserId());
        map.put("sentTime", message.getSentTime());
        map.put("extra", message.getExtra());
        map.put("content", toMap(message.getContent()));
        return map;
    }

    /**
     * A null or unrecognised content matches no branch and yields an empty map with no type key.
     */
    static HashMap toMap(MessageContent content) {
        HashMap map = new HashMap();
        if (content instanceof TextMessage) {
            map.put("type", "text");
            map.put("content", ((TextMessage) content).getContent());
            map.put("extra", ((TextMessage) content).getExtra());
        } else if (content instanceof ImageMessage) {
            map.put("type", "image");
            // getUri must be non-null here, or toString throws.
            map.put("uri", ((ImageMessage) content).getUri().toString());
        } else if (content instanceof VoiceMessage) {
            map.put("type", "voice");
            map.put("uri", ((VoiceMessage) content).getUri().toString());
            map.put("duration", ((VoiceMessage) content).getDuration());
        } else if (content instanceof RecallNotificationMessage) {
            RecallNotificationMessage recall = (RecallNotificationMessage) content;
            map.put("type", "recall");
            map.put("operatorId", recall.getOperatorId());
            map.put("recallTime", recall.getRecallTime());
            map.put("originalObjectName", recall.getOriginalObjectName());
        }
        return map;
    }

    /**
     * latestMessage is null when the conversation has none; otherwise it is the same map
     * toMap(Message) gives, so the tests compare it directly with a sent message's answer.
     */
    static HashMap toMap(Conversation conversation) {
        HashMap map = new HashMap();
        map.put("conversationType", RongCloudPlugin.enumToLowerName(conversation.getConversationType()));
        map.put("targetId", conversation.getTargetId());
        map.put("unreadMessageCount", conversation.getUnreadMessageCount());
        map.put("isTop", conversation.isTop());
        map.put("draft", conversation.getDraft());
        map.put("sentTime", conversation.getSentTime());
        Message latest = conversation.getLatestMessage();
        map.put("latestMessage", latest == null ? null : toMap(latest));
        return map;
    }

    /**
     * Turns a callback's value into what a channel carries: maps, lists of maps, lower-case
     * enum names, or the plain value.
     */
    static Object toFlutter(Object value) {
        // Checks run in this order, but the types do not overlap, so each value matches at most
        // one branch.
        if (value instanceof Message) {
            return toMap((Message) value);
        } else if (value instanceof MessageContent) {
            return toMap((MessageContent) value);
        } else if (value instanceof Conversation) {
            return toMap((Conversation) value);
        } else if (value instanceof Enum) {
            return RongCloudPlugin.enumToLowerName((Enum) value);
        } else if (value instanceof List) {
            ArrayList list = new ArrayList();
            for (Object item : (List) value) {
                list.add(toFlutter(item));
            }
            return list;
        }
        // Strings, numbers, Booleans and null pass through unchanged.
        return value;
    }
}
