/*
 * Wraps the runtime-permission flow for an Activity. requestMissingPermissions requests only the
 * permissions not yet granted, using request code 12. The caller then passes the result arrays to
 * handlePermissionResult, which calls onGranted when nothing was denied; otherwise it walks the
 * denied entries to choose onShowRationale or onDenied. showPermissionDeniedDialog shows a dialog
 * whose buttons either exit or open this app's settings screen.
 */
package app.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtils  {

	public interface PermissionCallback {
		/**
		 * 授权通过
		 */
		void onGranted ();

		/**
		 * 告诉用户为什么需要这些权限
		 */
		void onShowRationale ();

		/**
		 * 授权拒绝
		 */
		void onDenied ();
	}

	/**
	 * 跳转到应用设置页面
	 */
	public static void openAppSettings (Activity activity) {
		startAppDetailsSettings(activity);
	}

	/**
	 * 校验是否有缺失的权限，如果有则申请，没有则直接返回 true
	 */
	public static boolean requestMissingPermissions (Activity activity, String... permissions) {
		List<String> missingPermissions = new ArrayList<String>();
		boolean hasAllPermissions = true;
		for (String permission : permissions) {
			int permissionState = ContextCompat.checkSelfPermission(activity, permission);
			if (permissionState != PackageManager.PERMISSION_GRANTED) {
				hasAllPermissions = false;
				missingPermissions.add(permission);
			}
		}

		// When something is missing this returns false right after issuing the request. The
		// outcome arrives later through the activity's permission-result callback, which must be
		// forwarded to handlePermissionResult. An empty permissions argument requests nothing and
		// returns true.
		if (!hasAllPermissions) {
			requestPermissionsWithCode(activity,
					12,
					missingPermissions.toArray(new String[missingPermissions.size()]));
		}

		return hasAllPermissions;
	}

	public static void handlePermissionResult (Activity activity, String[] permissions, int[] grantResults, PermissionCallback callback) {
		// With an empty grantResults array the denied list stays empty, so onGranted is called.
		int permLength = grantResults.length;
		List<Integer> deniedIndexList = new ArrayList<>();
		if (permLength > 0) {
			for (int index = 0; index < permLength; index++) {
				if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
					// An index into grantResults is reused to index permissions, so both arrays
					// must match position by position.
					deniedIndexList.add(index);
				}
			}
		}

		if (deniedIndexList.size() == 0) {
			callback.onGranted();
		} else {
			// 收集denied列表里，有没有shouldShowRationale的
			checkPermissionRationale(activity, callback, permissions, deniedIndexList, 0);
		}
	}

	/**
	 * Precondition: deniedIndexList is non-empty and checkIndex is a valid position in it.
	 * Recurses once per denied entry and stops at the first entry for which
	 * ActivityCompat.shouldShowRequestPermissionRationale is true.
	 */
	public static void checkPermissionRationale (Activity activity, PermissionCallback callback, String[] permissions, List<Integer> deniedIndexList, int checkIndex) {
		// 被denied的权限中只要有一个是shouldShowRationale的，就回调onShowRationale，
		// 全部都不是则回调onDenied

		if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[deniedIndexList.get(checkIndex)])) {
			callback.onShowRationale();
		} else {
			// Example: with denied indices [0, 2], if index 0 shows no rationale, checkIndex
			// becomes 1 and permissions[2] is checked. If that one shows none either, onDenied
			// runs.
			if (checkIndex < deniedIndexList.size() - 1) {
				checkPermissionRationale(activity, callback, permissions,
						deniedIndexList, ++checkIndex);
			} else {
				callback.onDenied();
			}
		}
	}

	/**
	 * 开始请求权限，封装请求码
	 */
	public static void requestPermissionsWithCode (Activity activity, int requestCode,
													String... permissions) {
		ActivityCompat.requestPermissions(activity, permissions, requestCode);
	}

	/**
	 * 弹出设置对话框
	 */
	public static void showPermissionDeniedDialog (final Activity activity, final PermissionDialogListener listener) {
		try {
			final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("帮助");
			builder.setMessage("当前应用缺少必要权限。\n请点击 \"设置\" - \"权限\" - \"打开所需权限\"");
			builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
				@Override
				public void onClick (DialogInterface dialog, int which) {
					Toast.makeText(activity, "没有此权限,无法开启这个功能", Toast.LENGTH_SHORT).show();
					builder.create().dismiss();
					if (listener != null) {
						// listener may be null; the button then acts without notifying anyone.
						listener.onExit();
					}
				}
			});

			builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
				@Override
				public void onClick (DialogInterface dialog, int which) {
					openAppSettings(activity);
					builder.create().dismiss();
					if (listener != null) {
						listener.onOpenSettings();
					}

				}
			});
			// The back key and outside taps cannot close this dialog, which leaves the two buttons
			// as the only way out.
			builder.setCancelable(false);
			builder.show();

		} catch (Exception e) {
			// Any exception while building or showing the dialog is printed and swallowed, and
			// then neither listener method runs.
			e.printStackTrace();
		}
	}

	/**
	 * 跳转到权限设置界面
	 */
	public static void startAppDetailsSettings (Activity activity) {

		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// The "package:" URI aims the settings screen at this app's own details page.
		intent.setData(Uri.parse("package:" + activity.getPackageName()));
		activity.startActivity(intent);
	}

	public interface PermissionDialogListener {

		void onExit ();

		void onOpenSettings ();
	}
}
