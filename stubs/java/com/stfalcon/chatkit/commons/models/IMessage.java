// Stand-in for ChatKit's (com.stfalcon.chatkit) message model interface, which is not served here:
// what a message list shows for one message.
package com.stfalcon.chatkit.commons.models;

import java.util.Date;

public interface IMessage {

    String getId();

    String getText();

    IUser getUser();

    Date getCreatedAt();
}
