/*
 * Stand-in for the VAMP ad SDK's core (an ad service, not here): nothing is fetched; an ad loads,
 * or fails when a test says so, shows and completes.
 */
package jp.obnotia.vamp;

public class VAMPRequest {
	final int requestTimeout;
	final VAMPVideoConfiguration videoConfiguration;

	VAMPRequest(int requestTimeout, VAMPVideoConfiguration videoConfiguration) {
		this.requestTimeout = requestTimeout;
		this.videoConfiguration = videoConfiguration;
	}

	public static class Builder {
		private int mRequestTimeout = 0;
		private VAMPVideoConfiguration mVideoConfiguration = VAMPVideoConfiguration.getDefaultConfiguration();

		public Builder setRequestTimeout(int seconds) {
			mRequestTimeout = seconds;
			return this;
		}

		public Builder setVideoConfiguration(VAMPVideoConfiguration configuration) {
			mVideoConfiguration = configuration;
			return this;
		}

		public VAMPRequest build() {
			return new VAMPRequest(mRequestTimeout, mVideoConfiguration);
		}
	}
}
