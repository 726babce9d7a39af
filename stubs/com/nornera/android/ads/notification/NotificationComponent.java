// Stand-in for the ads SDK (outside code, served by no registry): notification ads (they need the location SDK; none is shown).
package com.nornera.android.ads.notification;

public interface NotificationComponent {
}
