// Stand-in for ChatKit's (com.stfalcon.chatkit) user model interface, which is not served here:
// the author of a message.
package com.stfalcon.chatkit.commons.models;

public interface IUser {

    String getId();

    String getName();

    String getAvatar();
}
