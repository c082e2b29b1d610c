/*
 * Process-wide singleton that saves push messages through PushPreferences and reads them back by
 * walking the keys of the "msgsequence" preferences file. saveMessage builds a Message2 from its
 * four fields and passes it to PushPreferences under its id. getAllMessages treats every key of
 * that file as a message id, looks each one up and skips ids with no stored message. The instance
 * methods synchronize on the single instance.
 */
package com.ralsadex.push.android.service.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralsadex.push.android.service.PushPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class MessageStore {
    private Context context;
    private static MessageStore instance;

    private MessageStore(Context context) {
        this.context = context;
    }
    /**
     * The first caller's Context is kept for the life of the process, and later calls ignore their
     * argument.
     */
    public static synchronized MessageStore getInstance(Context context) {
        if (instance == null) {
            instance = new MessageStore(context);
        }
        return instance;
    }

    public final synchronized void saveMessage(String msgId, String msgTime, String msgTitle, String msgContent) {
        Message2 messageInfo = new Message2();
        messageInfo.setTitle(msgTitle);
        messageInfo.setContent(msgContent);
        messageInfo.setMsgId(msgId);
        messageInfo.setTime(msgTime);
        PushPreferences.putMessage(context, msgId, messageInfo);
    }

    private synchronized Message2 getMessage(String messageId) {
        return PushPreferences.getMessage(context, messageId);
    }

    public final synchronized List<Message2> getAllMessages() {
        List<Message2> messageList = new ArrayList<Message2>();
        SharedPreferences sp = context.getSharedPreferences("msgsequence", Context.MODE_PRIVATE);
        Map<String, ?> kv = sp.getAll();

        // Only the keys are used, never their values, and the list comes out in whatever order the
        // map's keys iterate.
        for (String key : kv.keySet()) {
            String id = key;
            Message2 mi = getMessage(id);
            if (mi != null) {
                messageList.add(mi);
            }
        }
        return messageList;
    }

}
