/*
 * Declares how contact checking is started, stopped and queried; its state is one of three
 * constants, each carrying a fixed integer code.
 */
package jp.co.oblato.monsterstrike.contacts;

public interface ContactsDispatcher
{
	enum CheckState
	{
		CHEKING(0),
		ON(1),
		OFF(2);
		
	    /**
	     * Integer code returned by getValue: 0, 1 and 2 in declaration order.
	     */
	    private final int value;
	 
	    private CheckState(int v) {
	        value = v;
	    }
	 
	    public int getValue() {
	        return value;
	    }
	}

	/**
	 * コンタクトチェックを開始する.
	 */
	void startCheck();

	/**
	 * コンタクトチェックを中断する.
	 */
	void stopCheck();

	/**
	 * コンタクトチェックの状態を取得.
	 */
	CheckState getCheckState();
}
