/*
 * Stores the signed-in user's name, password digest and token in the private "user" preferences
 * file and reads them back, and also reads a uuid from a separate "uuid" file; the user getters
 * return an empty string until saveuser has run.
 */
package com.elvono.internet.utls;

import android.content.Context;
import android.content.SharedPreferences;

public class UerMsgUtils
{
	public static void saveuser(Context context, String username, String password, String token)
	{
		// 存入名和密码的MD5
		SharedPreferences sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		// 获取编辑器
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("user_name", username);
		// The password is passed through Md5Coder.md5 before storage, so getuserpsd returns that
		// result rather than what was typed.
		editor.putString("user_psd", Md5Coder.md5(password));
		editor.putString("token", token);
		// commit writes synchronously, so the getters below see these values as soon as saveuser
		// returns.
		editor.commit();
	}

	public static String getuserpsd(Context context)
	{
		String psd = context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("user_psd", "");
		if (psd.equals("") || psd == null)
		{
			psd = "";
		}
		return psd;
	}

	public static String getusername(Context context)
	{
		String username = context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("user_name", "");
		if (username.equals("") || username == null)
		{
			username = "";
		}
		return username;
	}

	public static String getuseruuid(Context context)
	{
		// Reads a different preferences file than saveuser writes; nothing here stores this value.
		String uuid = context.getSharedPreferences("uuid", Context.MODE_PRIVATE).getString("uuid", "");
		if (uuid.equals("") || uuid == null)
		{
			uuid = "";
		}
		return uuid;
	}
	
	public static String gettoken(Context context)
	{
		String token = context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("token", "");
		if (token.equals("") || token == null)
		{
			token = "";
		}
		return token;
	}
	
	
}
