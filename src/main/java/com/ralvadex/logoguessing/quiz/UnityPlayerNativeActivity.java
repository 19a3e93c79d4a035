/*
 * Adds no behaviour to UnityPlayerActivity beyond a different simple name, which changes its
 * observer key.
 */
package com.ralvadex.logoguessing.quiz;

import android.os.Bundle;

public class UnityPlayerNativeActivity extends UnityPlayerActivity
{
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
}
