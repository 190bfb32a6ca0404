// Stand-in for the Umeng feedback SDK (old): how new replies are announced.
package com.umeng.fb;

public enum NotificationType {
	NotificationBar
}
