/*
 * Declares the getters for the ads services built at startup, next to the core components they
 * were built from; AdsServiceLocator casts the registered object to this type to reach them.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.ads.core.AdsCoreComponent;
import com.nornera.android.ads.core.RequestHandler;
import com.nornera.android.ads.notification.NotificationComponent;
import com.nornera.android.core.private_.Components;
import com.nornera.android.core.private_.CoreComponents;

public interface AdsComponents extends Components
{
	CoreComponents getCoreComponents();

	AdsController getController();

	AdWrapper getConfigHandler();

	NotificationComponent getNotificationComponent();

	AdsCoreComponent getAdsCoreComponent();

	RequestHandler getRequestHandler();

}
