/*
 * Stand-in for Google's Nearby Messages (the service is not here): messages published on one
 * client reach the listeners subscribed on the others within the process.
 */
package com.google.android.gms.nearby;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.nearby.messages.Messages;

public class Nearby {
	public static final Api MESSAGES_API = new Api();
	public static final Messages Messages = new Messages();
}
