/*
 * Callback contract that reports either a successful payment's transaction string, or a failed
 * goods id with a code and a note.
 */
package com.galdelin.account.pay;

public interface IPayCallback {
	public void onSuccess(String transaction_str);
	public void onFailed(String goods_id, int failedCode, String failedNote);
}
