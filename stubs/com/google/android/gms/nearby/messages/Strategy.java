/*
 * Stand-in for Google's Nearby Messages (the service is not here): messages published on one
 * client reach the listeners subscribed on the others within the process.
 */
package com.google.android.gms.nearby.messages;

public class Strategy {
	public static class Builder {
		public Builder setTtlSeconds(int ttlSeconds) {
			return this;
		}

		public Builder setDistanceType(int distanceType) {
			return this;
		}

		public Strategy build() {
			return new Strategy();
		}
	}
}
