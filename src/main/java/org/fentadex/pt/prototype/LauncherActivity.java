/*
 * Activity whose creation, resume, activity-result and permission-result callbacks are passed
 * straight to native methods bound through the Mono runtime. The static block registers the method
 * table for the named managed type before any instance exists. The constructor asks the runtime to
 * activate the managed peer. `refList` holds objects handed to `monodroidAddReference` until
 * `monodroidClearReferences` empties it.
 */
package org.fentadex.pt.prototype;

public class LauncherActivity
	extends android.app.Activity
	implements
		mono.android.IGCUserPeer
{
	/**
	 * Each newline-separated entry gives a native method name, its JNI signature and a handler
	 * name.
	 */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" +
			"n_onResume:()V:GetOnResumeHandler\n" +
			"n_onActivityResult:(IILandroid/content/Intent;)V:GetOnActivityResult_IILandroid_content_Intent_Handler\n" +
			"n_onRequestPermissionsResult:(I[Ljava/lang/String;[I)V:GetOnRequestPermissionsResult_IarrayLjava_lang_String_arrayIHandler\n" +
			"";
		mono.android.Runtime.register ("PT.AndroidLauncher.MainActivity, Launcher", LauncherActivity.class, __md_methods);
	}


	public LauncherActivity ()
	{
		super ();
		// Activation runs only for this exact class, not for subclasses.
		if (getClass () == LauncherActivity.class) {
			mono.android.TypeManager.Activate ("PT.AndroidLauncher.MainActivity, Launcher", "", this, new java.lang.Object[] {  });
		}
	}


	public void onCreate (android.os.Bundle p0)
	{
		n_onCreate (p0);
	}

	private native void n_onCreate (android.os.Bundle p0);


	public void onResume ()
	{
		n_onResume ();
	}

	private native void n_onResume ();


	public void onActivityResult (int p0, int p1, android.content.Intent p2)
	{
		n_onActivityResult (p0, p1, p2);
	}

	private native void n_onActivityResult (int p0, int p1, android.content.Intent p2);


	public void onRequestPermissionsResult (int p0, java.lang.String[] p1, int[] p2)
	{
		n_onRequestPermissionsResult (p0, p1, p2);
	}

	private native void n_onRequestPermissionsResult (int p0, java.lang.String[] p1, int[] p2);

	/**
	 * Created on first use; `monodroidClearReferences` clears it.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
