/*
 * Callback pair that receives lists of IM messages from ImMessageDispatcher.
 */
package app.im.sync;

import com.zenbezo.minishare.manager.im.msg.ImMessage;

import java.util.List;

public interface ImMessageListener {

    void onMessagesReceived(List<ImMessage> messages);

    void onMessagesSent(List<ImMessage> messages);

}
