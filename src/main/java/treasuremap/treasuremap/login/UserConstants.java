/*
 * Lazily created single instance that reads and writes the saved User through the application's
 * preferences, the same store the login screens save into.
 */
package treasuremap.treasuremap.login;

import treasuremap.treasuremap.common.TreasureApplication;
import treasuremap.treasuremap.login.bean.User;

public class UserConstants {
	private static UserConstants instance;
	public static UserConstants getInstance(){
		if(instance == null) instance = new UserConstants();
		return instance;
	}
	
	public User getUser(){
		return TreasureApplication.getInstance().preferences.getUserContent();
	}
	
	public void saveUser(User user){
		TreasureApplication.getInstance().preferences.saveUserContent(user);
	}
}
