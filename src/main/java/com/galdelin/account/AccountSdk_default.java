/*
 * Adds nothing to IAccountSdk, so every call gets the base class's logging no-ops.
 */
package com.galdelin.account;

public class AccountSdk_default extends IAccountSdk{
}
