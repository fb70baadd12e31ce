/*
 * Holds a contact-check state in memory, starting at OFF; the constructor ignores its context.
 */
package jp.co.oblato.monsterstrike.contacts;

import android.content.Context;

public class ContactsHelper
{
	/**
	 * コンストラクタ
	 * @param activity アプリのActivity
	 */
	public ContactsHelper(Context activity)
	{
		
	}

	private ContactsDispatcher.CheckState state = ContactsDispatcher.CheckState.OFF;
	public ContactsDispatcher.CheckState getState()
	{
		return state;
	}
	
	/**
	 * No transition rules apply, so any setter may be called from any state, including the state
	 * already held.
	 */
	public void startChecking()
	{
		state = ContactsDispatcher.CheckState.CHEKING;
	}
	
	public void setStateOff()
	{
		state = ContactsDispatcher.CheckState.OFF;
	}
	
	public void setStateOn()
	{
		state = ContactsDispatcher.CheckState.ON;
	}
	
}
