package com.letv.lepaysdk.utils;

import android.content.Context;

import com.letv.lepaysdk.BuildConfig;

/**
 * Looks resources up by name in the package of the given context, so the SDK needs no R of its
 * own. A name that is not found gives 0.
 */
public class ResourceUtil {

	/**
	 * getIdentifier searches the host package's merged resources by name. A renamed or removed
	 * resource shows up only at run time, as 0. Passing that 0 on to inflate or getDrawable throws
	 * Resources.NotFoundException.
	 */
	public static int getLayoutResource(Context context, String name) {
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}

	public static int getIdResource(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	public static int getStringResource(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}

	public static int getDrawableResource(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	public static int getColorResource(Context context, String name) {
		return context.getResources().getIdentifier(name, "color", context.getPackageName());
	}

	public static int getDimenResource(Context context, String name) {
		return context.getResources().getIdentifier(name, "dimen", context.getPackageName());
	}

	public static int getStyleResource(Context context, String name) {
		return context.getResources().getIdentifier(name, "style", context.getPackageName());
	}

	public static int getAnimResource(Context context, String name) {
		return context.getResources().getIdentifier(name, "anim", context.getPackageName());
	}

	/**
	 * The "array" type covers string-array and integer-array entries alike.
	 */
	public static int getArrayIdResouce(Context context, String name) {
		return context.getResources().getIdentifier(name, "array", context.getPackageName());
	}

	/**
	 * The index of one attribute in its styleable array, e.g. "PasswordView_circle_radius", as
	 * TypedArray.getIndex returns it. Styleables have no resource type, so the SDK's generated
	 * R$styleable is read.
	 */
	public static int getStyleable(Context context, String name) {
		try {
			// Unlike the methods above, this ignores the context. The R class is found through the
			// SDK's BuildConfig package name, so it must be generated in that package.
			Class<?> styleable = Class.forName(BuildConfig.APPLICATION_ID + ".R$styleable");
			return styleable.getField(name).getInt(null);
		} catch (Exception e) {
			// A missing class or field, or a field of another type, becomes an unchecked exception
			// that keeps the cause, rather than 0.
			throw new IllegalArgumentException("no styleable " + name, e);
		}
	}

	/**
	 * The attribute array of a styleable, e.g. "PasswordView", for obtainStyledAttributes; read
	 * from the SDK's generated R$styleable.
	 */
	public static int[] getStyleableArray(Context context, String name) {
		try {
			Class<?> styleable = Class.forName(BuildConfig.APPLICATION_ID + ".R$styleable");
			// The cast fails for a name that holds a single index rather than an array, and ends
			// in the same exception.
			return (int[]) styleable.getField(name).get(null);
		} catch (Exception e) {
			throw new IllegalArgumentException("no styleable " + name, e);
		}
	}

}
