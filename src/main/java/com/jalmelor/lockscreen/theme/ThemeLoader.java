/*
 * Loads theme material from other installed packages: layouts inflated through the plugin
 * package's own context, a wallpaper image read from a package's assets, and reflective calls into
 * plugin objects. Layout inflation requires the plugin to be signed with the host's certificate;
 * wallpaper loading has no such check. The reflection helpers look up public methods by name so
 * the host can call plugin classes it has no compile-time type for. They print and swallow
 * reflection errors and return null.
 */
package com.jalmelor.lockscreen.theme;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalmelor.lockscreen.util.BitmapUtils;
import com.tormerio.app.framework.AppContextHolder;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ThemeLoader {
	public static View inflatePluginLayout(String pluginPackageName, String id, ViewGroup rootView) {
		View v = null;
		Context themeContext = null;
		Context hostContext = AppContextHolder.getContext();
		// A package whose signature does not match the host's gets no layout.
		if (!hasHostSignature(hostContext, pluginPackageName)) {
			return null;
		}
		try {
			// CONTEXT_INCLUDE_CODE loads the plugin's classes so custom views named in its layout
			// can be instantiated by the inflater.
			themeContext = hostContext.createPackageContext(pluginPackageName, 
					Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (themeContext == null) {
			return null;
		}

		Resources themeRes = themeContext.getResources();
		// Looks the layout up by resource name; getIdentifier returns 0 when no such layout
		// exists, and inflating id 0 throws.
		int resLayoutId = themeRes.getIdentifier(id, "layout", pluginPackageName);

		LayoutInflater themInflater = LayoutInflater.from(themeContext);
		// attachToRoot is false, so rootView only supplies layout params and the caller adds the
		// view itself.
		v = themInflater.inflate(resLayoutId, rootView, false);
		return v;
	}
	
	public static Bitmap loadPluginWallpaper(String themeName) {
		Bitmap bitmap = null;
		Context themeContext = null;
		try {
            // Flags 0 give a context for resources and assets only; themeName is used as a package
            // name.
            themeContext = AppContextHolder.getContext().createPackageContext(themeName, 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		if (themeContext != null) {
			try {
				InputStream is = themeContext.getAssets().open("wallpaper.jpg");
				if (is != null) {
					Drawable drawable = Drawable.createFromStream(is, null);
					is.close();
					// A missing wallpaper.jpg asset throws IOException, which is printed, and the
					// method returns null.
					bitmap = BitmapUtils.drawableToBitmap(drawable);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		return bitmap;
	}
	
	private static boolean hasHostSignature(Context hostContext, String packageName) {
		// Only an exact SIGNATURE_MATCH passes; an unknown package or a mismatch yields another
		// code and false.
		return hostContext.getPackageManager().checkSignatures(hostContext.getPackageName(), packageName)
				== PackageManager.SIGNATURE_MATCH;
	}

	/**
	 * If the plugin has no public setReportHandler(Handler), the failure is only printed.
	 */
	public static void setPluginReportHandler(Object plugin, Handler reportHandler) {
		invokeMethod(plugin, "setReportHandler", new Class[]{Handler.class}, new Object[]{reportHandler});
	}
	
	public static Object invokeNoArgMethod(Object plugin, String methodName) {
		if (plugin == null) {
			return null;
		}
		Object val = null;
		try {
			Class<?> clazz = plugin.getClass();
			// getMethod finds only public methods, including inherited ones.
			Method handlerSetter = clazz.getMethod(methodName);
			val = handlerSetter.invoke(plugin);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		// null comes back both on failure and when the method itself returns null or is void.
		return val;
	}
	
	public static Object invokeMethod(Object plugin, String methodName, Class[] paramTypes, Object[] params) {
		try {
			// There is no null check here, so plugin must not be null.
			Class<?> clazz = plugin.getClass();
			Method handlerSetter = clazz.getMethod(methodName, paramTypes);
			return handlerSetter.invoke(plugin, params);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return null;
	}
}
