/*
 * Stand-in for the VAMP ad SDK's core (an ad service, not here): nothing is fetched; an ad loads,
 * or fails when a test says so, shows and completes.
 */
package jp.obnotia.vamp;

public enum VAMPError {
	UNKNOWN,
	NOT_SUPPORTED_OS_VERSION,
	SERVER_ERROR,
	NO_ADSTOCK,
	NO_ADNETWORK,
	NEED_CONNECTION,
	MEDIATION_TIMEOUT,
	USER_CANCEL,
	INVALID_PARAMETER,
	NOT_LOADED_AD,
	ADNETWORK_ERROR,
}
