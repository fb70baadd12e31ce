/*
 * Stand-in for the VAMP ad SDK's core (an ad service, not here): nothing is fetched; an ad loads,
 * or fails when a test says so, shows and completes.
 */
package jp.obnotia.vamp;

import java.util.Date;

public class VAMPTargeting {
	public enum Gender { UNKNOWN, MALE, FEMALE }

	private Gender mGender = Gender.UNKNOWN;
	private Date mBirthday = null;

	public void setGender(Gender gender) {
		mGender = gender;
	}

	public Gender getGender() {
		return mGender;
	}

	public void setBirthday(Date birthday) {
		mBirthday = birthday;
	}

	public Date getBirthday() {
		return mBirthday;
	}
}
