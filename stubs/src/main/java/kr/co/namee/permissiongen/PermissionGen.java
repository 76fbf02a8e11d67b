/*
 * Stand-in for the PermissionGen library (PermissionGen): own code written from its caller
 * com.elvono.internet.WelcomeActivity. with(activity).addRequestCode(code).permissions(...)
 * .request() asks the activity for the permissions not yet granted. When none is missing it
 * calls the activity's @PermissionSuccess method of that code at once; otherwise the answer comes
 * through onRequestPermissionsResult, which calls the @PermissionSuccess or @PermissionFail
 * method of the code.
 */
package kr.co.namee.permissiongen;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PermissionGen {

	private Activity activity;
	private int requestCode;
	private String[] permissions;

	private PermissionGen(Activity activity) {
		this.activity = activity;
	}

	public static PermissionGen with(Activity activity) {
		return new PermissionGen(activity);
	}

	public PermissionGen addRequestCode(int requestCode) {
		this.requestCode = requestCode;
		return this;
	}

	public PermissionGen permissions(String... permissions) {
		this.permissions = permissions;
		return this;
	}

	public void request() {
		List<String> denied = new ArrayList<>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				denied.add(permission);
			}
		}
		if (denied.isEmpty()) {
			invoke(activity, PermissionSuccess.class, requestCode);
		} else {
			ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), requestCode);
		}
	}

	public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
			int[] grantResults) {
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				invoke(activity, PermissionFail.class, requestCode);
				return;
			}
		}
		invoke(activity, PermissionSuccess.class, requestCode);
	}

	/** Calls the activity's methods that carry the annotation with this request code. */
	private static void invoke(Activity activity, Class<? extends Annotation> type, int requestCode) {
		for (Method method : activity.getClass().getDeclaredMethods()) {
			Annotation annotation = method.getAnnotation(type);
			if (annotation == null) {
				continue;
			}
			int code = annotation instanceof PermissionSuccess
					? ((PermissionSuccess) annotation).requestCode()
					: ((PermissionFail) annotation).requestCode();
			if (code == requestCode) {
				try {
					method.setAccessible(true);
					method.invoke(activity);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
	}
}
