// Stand-in for OneSignal 4.x: com.onesignal.OSNotificationAction (a tap on the notification is
// Opened; a tap on one of its buttons is ActionTaken with the button's id).
package com.onesignal;

public class OSNotificationAction {
    public enum ActionType {Opened, ActionTaken}

    private final ActionType type;
    private final String actionId;

    OSNotificationAction(ActionType type, String actionId) {
        this.type = type;
        this.actionId = actionId;
    }

    public ActionType getType() {
        return type;
    }

    public String getActionId() {
        return actionId;
    }
}
