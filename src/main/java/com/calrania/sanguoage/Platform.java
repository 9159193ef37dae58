/*
 * Declares the calls a platform integration provides: login and its outcomes, logout, exit,
 * payment with a parameter string, user center, feedback and a login check.
 */
package com.calrania.sanguoage;

public interface Platform{
	
	public void login();

	public void loginSucess();

	public void loginFail();

	public void loginCancel();

	public void relogin();

	public void logout();

	public void exitPlatform();
	
	public void pay(String params);

	public void enterUserCenter();
	
	public void feedBack();

	public boolean isLogined();
}
